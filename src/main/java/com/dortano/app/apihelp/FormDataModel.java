/*
 * Key/value pair that OkHttpHelper sends as a request parameter or header.
 */
package com.dortano.app.apihelp;

public class FormDataModel {
    public String key="";
    public String value="";

    public FormDataModel(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
