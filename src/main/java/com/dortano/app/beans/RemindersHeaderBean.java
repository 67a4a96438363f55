package com.dortano.app.beans;

/**
 * Section header of the reminder list. type is "overdue", "upcoming" or "completed".
 */
public class RemindersHeaderBean extends ReminderMainBean {

    public String Header = "";
    public String type = "";
    public String Header_Count = "";


}
