package com.dortano.app.interfaces;

/**
 * Taps in the reminders list: on a task row, or on "create task" in a header row.
 */
public interface ReminderOnItemClickInterface {
    void OnItemClick(int itemPosition);

    void OnHeaderClick(int itemPosition);
}
