package com.loovee.common.xmpp.packet;

/**
 * Stand-in for the com.loovee.common IM client's message packet (not served by any registry),
 * with only what engine/IMEngine sets. The IM part (the message issue) completes it.
 */
public class Message {

    public enum Type {
        chat, system
    }

    private Type type;
    private String newsId;
    private String to;
    private String from;
    private String groupId;
    private String custom;
    private String newstype;

    public Message() {
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setNewstype(String newstype) {
        this.newstype = newstype;
    }

    public String toXML() {
        StringBuilder xml = new StringBuilder("<message");
        attr(xml, "id", newsId);
        attr(xml, "to", to);
        attr(xml, "from", from);
        attr(xml, "type", type == null ? null : type.toString());
        attr(xml, "groupid", groupId);
        attr(xml, "newstype", newstype);
        xml.append(">");
        if (custom != null) {
            xml.append("<custom>").append(custom).append("</custom>");
        }
        return xml.append("</message>").toString();
    }

    private static void attr(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append(' ').append(name).append("=\"").append(value).append('"');
        }
    }
}
