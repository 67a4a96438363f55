/*
 * Plain holder for one content item's text fields, each starting as an empty string.
 */
package com.dortano.app.beans;

public class ContentCenterBean {

    public String Contentid = "";
    public String ContentHeader = "";
    public String ContentDescription = "";
    public String ContentImage = "";
    public String ContentToShare = "";
    public String ContentModified = "";
    public String ContentUrl = "";


}
