/*
 * Mutable holder for one crashtable row: CrashDB.readRecord fills it from a cursor and
 * CrashDB.toSaveCV turns it into column values. String fields start as empty text and counters as
 * 0, except ct, which starts at 1. recordId can be set but has no getter. setCsc and
 * setBreadcrumbs write the same field, so whichever runs last wins.
 */
package npc.sdk.crasher.db;

/**
 * 被存储到数据库的实体,需要手动和数据库进行交换
 */
public class Record {
    /**
     * Filled from _id on read; toSaveCV does not write it, so SQLite assigns the id on insert.
     */
    private int recordId;
    private String type = "";
    private String time = "";
    /**
     * Stored in the tag column, which CrashDB filters by the values 11 and 10.
     */
    private String tag_ = "";
    /**
     * Stored in the dei column.
     */
    private String appInfo = "";
    private String pro = "";
    /**
     * Stored in the mach column.
     */
    private String deviceStatu = "";
    private String oti = "";
    /**
     * Together with et, decides in storeException whether an exception is already stored.
     */
    private String msg = "";
    private String nwt = "";
    private String act = "";
    private String et = "";
    private String log = "";
    private String csc = "";
    private String cpun = "";
    private String uuid = "";
    private int crashedNum = 0;
    /**
     * CrashDB raises this in the table with UPDATE statements; this field only carries the value
     * in and out.
     */
    private int maxUploadNum = 0;//上传次数,达到上限后在数据库中删除
    /**
     * toSaveCV ignores this value and writes 1; readRecord fills it from the ct column.
     */
    private int ct = 1;// 同一异常的统计总和

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTAG() {
        return tag_;
    }

    public void setTAG(String tag) {
        tag_ = tag;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public String getDeviceStatu() {
        return deviceStatu;
    }

    public void setDeviceStatu(String deviceStatu) {
        this.deviceStatu = deviceStatu;
    }

    public String getOti() {
        return oti;
    }

    public void setOti(String oti) {
        this.oti = oti;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getNwt() {
        return nwt;
    }

    public void setNwt(String nwt) {
        this.nwt = nwt;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getEt() {
        return et;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getCsc() {
        return csc;
    }

    public void setCsc(String csc) {
        this.csc = csc;
    }

    /**
     * The breadcrumb JSON array, kept in csc.
     */
    public void setBreadcrumbs(String breadcrumbs) {
        // Replaces any value set through setCsc; getCsc returns what this stored.
        this.csc = breadcrumbs;
    }

    public String getCpun() {
        return cpun;
    }

    public void setCpun(String cpun) {
        this.cpun = cpun;
    }

    public int getCrashedNum() {
        return crashedNum;
    }

    public void setCrashedNum(int crashedNum) {
        this.crashedNum = crashedNum;
    }

    public int getMaxUploadNum() {
        return maxUploadNum;
    }

    public void setMaxUploadNum(int maxUploadNum) {
        this.maxUploadNum = maxUploadNum;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getCt() {
        return ct;
    }

    public void setCt(int ct) {
        this.ct = ct;
    }

}
