package com.zenravio.agent;

/**
 * Single result hook. The state is a HelperCode value, and what param holds depends on the action.
 */
public interface HelperCallback{
	  void callback(int state, Object param);
}
