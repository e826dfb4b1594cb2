/*
 * Response whose res_data lists search keywords, each a KeywordItem with a single key_word string.
 */
package com.dralevo.squaredance.paiwu.entity;

import java.util.List;

public class VideoKeywordEntity extends BaseEntity {

    public VideoKeywordData res_data;

    public VideoKeywordEntity() {
    }

    public static class VideoKeywordData {
        public List<KeywordItem> list;
    }

    public static class KeywordItem {
        public String key_word;
    }
}
