package com.dortano.app.beans;

/**
 * Holder for one resource (PDF or video) as sent by the server.
 */
public class ResourcesBean {

    public String resource_title = "";
    public String resource_type = "";
    public String resource_image = "";
    public String resource_url = "";
    public String resource_share_url = "";


}
