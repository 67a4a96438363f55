package com.dortano.app.adapter;

/**
 * One stored account of MainActivityNew.userList: its e-mail and API token.
 */
public class Movie {

    private String user_email = "";
    private String user_token = "";

    public String getUser_email() {
        return user_email;
    }

    public String getUser_token() {
        return user_token;
    }
}
