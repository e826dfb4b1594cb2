/*
 * Builds a message holding a body, news type and identified user, and turns it into JSON text when
 * converted to a string.
 */
package com.dralevo.squaredance.paiwu.params;

import com.dralevo.squaredance.paiwu.bean.BaseMessage;
import com.google.gson.Gson;

public class StudyParams extends BaseMessage{
    public StudyParams(String body, String newstype, StudyUser user) {
        this.body = body;
        this.newstype = newstype;
        this.user = user;
    }

    @Override
    public String toString() {
        // Gson reflects over fields, inherited ones included, so the nested user becomes a JSON
        // object.
        return new Gson().toJson(this);
    }

    public static class StudyUser extends UserParams {
        public String identity;

        public StudyUser(String identity, String nick, String uid) {
            this.identity = identity;
            this.nick = nick;
            this.uid = uid;
        }
    }
}
