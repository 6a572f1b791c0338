package npc.sdk.crasher.proto;

import npc.sdk.crasher.CrashExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有的app sdk需要收集的crash的信息的类
 * 
 */
public class RecordSubmit
{

	// node for activity
	private String activity = "";
	// node for stack trace
	private String stackTrace = "";
	// node for error log
	private String log = "";
	// node for type
	private String type = "";
	// node for message
	private String message = "";
	// node for time
	private String time = "";
	// node for count
	private int count = 0;
	private String uuid = "";
	// a JSONArray, or JSONObject.NULL when none was given
	private Object breadcrumbs = null;
	/**
	 * Stays Java null until setOtherInfo is called, and org.json's put then omits "oti". After
	 * setOtherInfo(null) it is written as JSON null.
	 */
	private Object otherInfo = null;

	// transform the object to JSON
	public JSONObject toNormal()
	{

		// Unlike toExcption, this carries "uuid" and "oti" but no "msg".
		JSONObject localJSONObject = new JSONObject();
		try
		{
			localJSONObject.put("act", activity);
			localJSONObject.put("et", stackTrace);
			localJSONObject.put("log", log);
			localJSONObject.put("uuid", uuid);
			localJSONObject.put("ty", type);
			localJSONObject.put("oti", otherInfo);
			localJSONObject.put("csc", breadcrumbs);
			localJSONObject.put("tm", time);
			localJSONObject.put("ct", count);
		} catch (JSONException e)
		{
			CrashExceptionHandler.reportException(e);
		}
		return localJSONObject;
	}

	/**
	 * Carries "msg" instead of "uuid" and "oti". "csc" is left out if setBreadcrumbs was never
	 * called.
	 */
	public JSONObject toExcption()
	{

		JSONObject localJSONObject = new JSONObject();
		try
		{
			localJSONObject.put("act", activity);
			localJSONObject.put("et", stackTrace);
			localJSONObject.put("log", log);
			localJSONObject.put("ty", type);
			localJSONObject.put("msg", message);
			localJSONObject.put("csc", breadcrumbs);
			localJSONObject.put("tm", time);
			localJSONObject.put("ct", count);

		} catch (JSONException e)
		{
			CrashExceptionHandler.reportException(e);
		}
		return localJSONObject;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public void setActivity(String paramString)
	{
		this.activity = paramString;
	}

	public void setStackTrace(String paramString)
	{
		this.stackTrace = paramString;
	}

	public void setMessage(String paramString)
	{
		this.message = paramString;
	}

	public void setLog(String paramString)
	{
		this.log = paramString;
	}

	public void setType(String paramString)
	{
		this.type = paramString;
	}

	public void setTime(String paramString)
	{
		this.time = paramString;
	}

	public void setBreadcrumbs(JSONArray paramJSONArray)
	{

		// JSONObject.NULL keeps "csc" in the output as an explicit null, where a Java null would
		// drop the key.
		if (paramJSONArray != null)
		{
			this.breadcrumbs = paramJSONArray;
		} else
		{
			this.breadcrumbs = JSONObject.NULL;
		}

	}

	public void setOtherInfo(JSONArray paramJSONArray)
	{

		if (paramJSONArray != null)
		{
			this.otherInfo = paramJSONArray;
		} else
		{
			this.otherInfo = JSONObject.NULL;
		}

	}

	public void setCount(int paramInt)
	{
		this.count = paramInt;
	}

}
