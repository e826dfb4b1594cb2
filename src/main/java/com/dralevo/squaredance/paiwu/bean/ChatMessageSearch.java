/*
 * Plain holder for one chat search hit: id, time, text, nick and avatar.
 */
package com.dralevo.squaredance.paiwu.bean;

public class ChatMessageSearch {
    public long id;
    public long time;
    public String faceContent;
    public String nick;
    public String avatar;
}
