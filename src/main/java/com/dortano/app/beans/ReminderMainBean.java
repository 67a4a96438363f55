package com.dortano.app.beans;

/**
 * Common type of the reminder list entries: a RemindersHeaderBean or a RemindersChildBean.
 */
public class ReminderMainBean {


}
