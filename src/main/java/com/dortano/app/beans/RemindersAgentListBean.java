package com.dortano.app.beans;

/**
 * Holder for one agent suggested while typing the agent name of a reminder.
 */
public class RemindersAgentListBean {

    public String AgentID = "";
    public String AgentName = "";
    public String AgentDateReferred = "";
    public String AgentLoginStatus = "";
    public String AgentImageURL = "";


}
