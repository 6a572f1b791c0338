/*
 * Keeps a bounded, insertion-ordered list of log breadcrumbs and renders it as one JSON object
 * keyed by each entry's timestamp string.
 */
package npc.sdk.crasher;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BreadList extends ArrayList<Breadcrumb> 
{
    private static final long serialVersionUID = 1L;

    public boolean put(String log)
    {
        if(log != null) {
            LogUtil.Log("Breadcrumb: "+log);
        } else {
            // A null message is stored as the text "null", so an entry is added for every call.
            log = "null";
            LogUtil.Log("Breadcrumb: "+log);
        }
        // The key is wall-clock milliseconds times 1,000,000 plus nanoTime minus
        // GlobalValue.lastSelfCpu; e.g. 1000 ms and a 500 difference give 1000000000500.
        long ts = System.currentTimeMillis() * 1000000 + (System.nanoTime() - GlobalValue.lastSelfCpu);
        add(new Breadcrumb(String.valueOf(ts), log));
        // This caps the list at 100: the 101st add drops index 0, the oldest entry.
        if(size() > 100) {
            LogUtil.Log("Breacrumbs list is bigger than 100 items remove the oldes one");
            remove(0);
        }
        return true;
    }    
    
    public JSONObject toJSONObject()
    {
        JSONObject jobj = new JSONObject();
        try {
            Iterator<Breadcrumb> iter = iterator();
            while(iter.hasNext()) {
                Breadcrumb b = iter.next();
                // Equal keys overwrite, so breadcrumbs with the same timestamp keep only the later
                // one.
                jobj.put(b.uid(), b.log());
            }    
            return jobj;
        } catch (JSONException e) {
            LogUtil.Err("BreadcrumbsLimited", e.toString());
        }
        return jobj; 
    }
}
