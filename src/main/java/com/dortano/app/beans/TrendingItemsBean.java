package com.dortano.app.beans;

/**
 * Holder for one trending content item. Header, description, image, share text and URL are
 * already decoded.
 */
public class TrendingItemsBean {

    public String contentid = "";
    public String content_header = "";
    public String content_description = "";
    public String content_image = "";
    public String content_to_share = "";
    public String content_modified = "";
    public String content_url = "";


}
