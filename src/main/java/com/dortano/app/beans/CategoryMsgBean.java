package com.dortano.app.beans;

/**
 * Holder for one predefined message of tbl_category_msg_list. choosepos is 1 for the selected row.
 */
public class CategoryMsgBean {

    public String SubMessageID = "";
    public String SubCategoryID = "";
    public String SubCategoryMessage = "";
    public String SubModified = "";
    public int choosepos = 0;


}
