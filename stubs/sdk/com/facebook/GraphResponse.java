// Stand-in for the Facebook SDK's GraphResponse (facebook-core): the reply of one graph request (no member is read).
package com.facebook;

public class GraphResponse {
	GraphResponse() {
	}
}
