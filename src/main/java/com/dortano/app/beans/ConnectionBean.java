package com.dortano.app.beans;

/**
 * Holder for one connection of tbl_connections. show marks the usage sort (status dot shown) and
 * showdate the date sort.
 */
public class ConnectionBean {

    public String agentid = "";
    public String agentname = "";
    public String agentfirstname = "";
    public String agentlastname = "";
    public String agentphone = "";
    public String agenttitle = "";
    public String email = "";
    public String datereferred = "";
    public String lastlogin = "";
    public String logins = "";
    public String loginstatus = "";
    public String imageurl = "";
    public int show = 0;
    public int showdate = 0;


}
