package com.dortano.app.beans;

/**
 * Holder for one recent activity of a connection. Message and image URL are already decoded.
 */
public class ConnectionDetailsBean {

    public String ActivityID = "";
    public String ActivityMSG = "";
    public String ActivityDate = "";
    public String ActivityImage = "";


}
