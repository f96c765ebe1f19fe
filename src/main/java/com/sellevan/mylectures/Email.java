package com.sellevan.mylectures;

/**
 * Model for one saved email address and the name it is saved under.
 */
public class Email {

    String name;
    String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
