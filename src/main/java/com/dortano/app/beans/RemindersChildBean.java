package com.dortano.app.beans;

/**
 * One task of the reminder list. TaskStatus is "1" upcoming, "2" completed, "3" overdue.
 */
public class RemindersChildBean extends ReminderMainBean {

    public String AgentID = "";
    public String TaskID = "";
    public String TaskDescription = "";
    public String TaskStatus = "";
    public String Duedate = "";
    public String CompletedDate = "";
    public String AgentName = "";
    public String Agentfirstname = "";
    public String Agentlastname = "";
    public int type = 0;


}
