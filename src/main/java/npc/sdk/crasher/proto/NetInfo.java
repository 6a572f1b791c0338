/*
 * Holds the carrier name and network type and serializes them into a JSONObject under "isp" and
 * "nt". Both start as "", so unset values are sent as empty strings, and on a JSONException the
 * partly built object is returned.
 */
package npc.sdk.crasher.proto;

import npc.sdk.crasher.CrashExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class NetInfo
{
	private String isp = "";
	private String networkType = "";

	public JSONObject toJson()
	{
		JSONObject localJSONObject = new JSONObject();
		try
		{
			//Node for isp
			localJSONObject.put("isp", this.isp);
			//Node for network type
			localJSONObject.put("nt", this.networkType);

		} catch (JSONException localJSONException)
		{
			CrashExceptionHandler.reportException(localJSONException);
		}
		return localJSONObject;
	}

	public void setIsp(String paramString)
	{
		this.isp = paramString;
	}

	public void setNetworkType(String paramString)
	{
		this.networkType = paramString;
	}
}
