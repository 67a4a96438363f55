package com.dortano.app.beans;

/**
 * Holder for one saved voice message of tbl_record_list. show is 1 while the list is in delete
 * mode, and check is 1 for a row ticked for deletion.
 */
public class RecordBean {

    public String recordId = "";
    public String recordName = "";
    public String recordDuration = "";
    public String recordDate = "";
    public String recordDisplay = "";
    public String recordurl = "";
    public int show = 0;
    public int check = 0;


}
