package com.dortano.app.beans;

/**
 * Holder for one message category of tbl_category_list. choosepos is 1 for the selected row.
 */
public class CategoryListBean {

    public String CategoryID = "";
    public String CategoryName = "";
    public String CategoryModified = "";
    public String CategorySubID = "";
    public int choosepos = 0;


}
