/*
 * Checks JsonParse.getEntity on replies shaped as code, msg and res_data, including replies whose
 * res_data does not fit the entity. It also checks the JSON that StudyParams.toString writes, read
 * back both as BaseMessage and as StudyParams.
 */
package com.dralevo.squaredance.paiwu.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralevo.squaredance.paiwu.bean.BaseMessage;
import com.dralevo.squaredance.paiwu.entity.BaseEntity;
import com.dralevo.squaredance.paiwu.entity.MapEntity;
import com.dralevo.squaredance.paiwu.entity.VideoHomeEntity;
import com.dralevo.squaredance.paiwu.params.StudyParams;
import com.google.gson.Gson;

import org.junit.Test;

/** Replies and IM payloads as the engines and MessageParse read them. */
public class JsonParseTest {

    @Test
    public void successReplyFillsNestedListsAndIsSuccess() {
        // The code is built from BaseEntity.SUCCESS_CODE, so the test follows whatever value that
        // constant holds.
        VideoHomeEntity e = JsonParse.getEntity("{\"code\":\"" + BaseEntity.SUCCESS_CODE + "\",\"msg\":\"ok\",\"res_data\":"
                + "{\"hot_reco_list\":[{\"video_id\":\"7\",\"video_name\":\"广场舞\",\"pic_path\":\"p\"}],"
                + "\"hot_rank_list\":[],\"new_list\":[],\"banner_list\":[]}}", VideoHomeEntity.class);
        assertTrue(e.isSuccess());
        assertEquals("广场舞", e.res_data.hot_reco_list.get(0).video_name);
    }

    @Test
    public void failureWhoseResDataDoesNotFitStillGivesCodeAndMsg() {
        // A numeric code 6 and a string res_data that cannot fill the object: code still reads as
        // "6", msg is kept and res_data stays null.
        VideoHomeEntity e = JsonParse.getEntity("{\"code\":6,\"msg\":\"已加入\",\"res_data\":\"\"}", VideoHomeEntity.class);
        assertFalse(e.isSuccess());
        assertEquals("6", e.code);
        assertEquals("已加入", e.msg);
        assertNull(e.res_data);
        // A nested map as res_data must not stop msg from being read into MapEntity.
        MapEntity m = JsonParse.getEntity("{\"code\":\"1\",\"msg\":\"x\",\"res_data\":{\"a\":{\"b\":1}}}", MapEntity.class);
        assertEquals("x", m.msg);
    }

    @Test
    public void studyParamsSerializeWithOneUserAndReadBackAsGroupMessage() {
        String json = new StudyParams("舞蹈", "studyvideo", new StudyParams.StudyUser("coash", "小王", "u1")).toString();
        assertTrue(json.contains("\"identity\":\"coash\""));
        // The same JSON is read as BaseMessage, so StudyParams' user fields must keep the names
        // BaseMessage reads for uid and nick.
        BaseMessage asGroupChat = new Gson().fromJson(json, BaseMessage.class);
        assertEquals("u1", asGroupChat.user.uid);
        assertEquals("小王", asGroupChat.user.nick);
        assertEquals("studyvideo", new Gson().fromJson(json, StudyParams.class).newstype);
    }
}
