package com.dortano.app.beans;

/**
 * Holder for one device contact of tbl_local_contacts.
 */
public class LocalContactsBean {

    public String FirstName = "";
    public String LastName = "";
    public String PhoneNumber = "";
    public String Email = "";
    public String PostCode = "";


}
