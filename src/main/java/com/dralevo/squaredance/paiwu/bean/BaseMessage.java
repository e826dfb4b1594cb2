/*
 * Carries a chat message's type, media URL, text, audio length and a UserParams user.
 */
package com.dralevo.squaredance.paiwu.bean;

import com.google.gson.Gson;
import com.dralevo.squaredance.paiwu.params.UserParams;

import java.io.Serializable;

public class BaseMessage implements Serializable {
    public String newstype;
    public String url;
    public String body;
    public String audiotime;
    public UserParams user;

    /**
     * Builds a new Gson on each call and serializes the nested user too; Gson leaves null fields
     * out by default.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
