/*
 * Holds an action name and a raw JSON text for one request. toJSONObject parses the stored text
 * again on each call and returns null when parsing throws JSONException, after reporting it to
 * CrashExceptionHandler.
 */
package npc.sdk.crasher.proto;

import npc.sdk.crasher.CrashExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSubmit
{
	public static final String SubmitAct = "submit";
	public static final String ExceptionAct = "exception";

	private String action_;
	private String post_data_;

	public JSONObject toJSONObject()
	{
		JSONObject localJSONObject = null;
		try
		{
			localJSONObject = new JSONObject(this.post_data_);
		} catch (JSONException e)
		{
			CrashExceptionHandler.reportException(e);
		}
		return localJSONObject;
	}

	public void setAction(String paramString)
	{
		this.action_ = paramString;
	}

	public void setPostData(String paramString)
	{
		this.post_data_ = paramString;
	}
}
