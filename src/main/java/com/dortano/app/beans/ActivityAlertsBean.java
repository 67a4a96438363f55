package com.dortano.app.beans;

/**
 * Holder for one activity alert row of tbl_activity_alerts. Every field starts as "" rather than
 * null; the image is kept base64-encoded as stored.
 */
public class ActivityAlertsBean {

    public String AgentID = "";
    public String AgentName = "";
    public String AgentPhone = "";
    public String AgentEmail = "";
    public String AgentDateReferred = "";
    public String AgentLastLogin = "";
    public String AgentLogins = "";
    public String LoginStatus = "";
    public String AgentImageurl = "";
    public String AgentActivityID = "";
    public String AgentActivity = "";
    public String AgentActivityDate = "";
    public String AgentActivityImage = "";


}
