package com.dralevo.squaredance.paiwu.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class StudyParams extends BaseMessage{
    /**
     * Hides BaseMessage.user; the constructor fills only this field, so the inherited user stays
     * null.
     */
    public StudyUser user;

    public StudyParams(String body, String newstype, StudyUser user) {
        this.body = body;
        this.newstype = newstype;
        this.user = user;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class StudyUser implements Serializable {
        public String identity;
        public String nick;
        public String uid;

        public StudyUser(String identity, String nick, String uid) {
            this.identity = identity;
            this.nick = nick;
            this.uid = uid;
        }
    }
}
