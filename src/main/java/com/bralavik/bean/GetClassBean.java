/*
 * Holder for one category, filled by Gson: its cid and class_name, read through getters.
 */
package com.bralavik.bean;

/**
 * A category of api/classv2.
 */
public class GetClassBean {
    private String cid;
    private String class_name;

    public String getCid() {
        return cid;
    }

    public String getClass_name() {
        return class_name;
    }
}
