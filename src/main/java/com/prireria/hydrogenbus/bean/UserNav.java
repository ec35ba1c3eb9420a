package com.prireria.hydrogenbus.bean;

import java.io.Serializable;

/**
 * One entry of the user menu in the side drawer: icon, title and subtitle.
 */
public class UserNav implements Serializable {
    private int resource;
    private String title;
    private String subject;

    public UserNav(int resource, String title, String subject) {
        this.resource = resource;
        this.title = title;
        this.subject = subject;
    }

    public int getResource() {
        return resource;
    }

    public String getTitle() {
        return title;
    }

    public String getSubject() {
        return subject;
    }
}
