/*
 * Holds one breadcrumb's timestamp key and log message; with no setters, both stay fixed after
 * construction.
 */
package npc.sdk.crasher;

public class Breadcrumb
{
    private String uid_;
    private String log_;

    public Breadcrumb(String uid, String log)
    {
        this.uid_ = uid;
        this.log_ = log;
    }
    
    public String uid()
    {
        return uid_;
    }
    
    public String log()
    {
        return log_;
    }
}
