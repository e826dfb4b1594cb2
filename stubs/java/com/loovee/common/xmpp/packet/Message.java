/*
 * Holds one IM message as plain fields with getters and setters, with type starting as normal.
 * isDelay is true exactly when a stamp is set. toXML writes each non-null field as an escaped
 * attribute or child element, except custom, which is appended as given.
 */
package com.loovee.common.xmpp.packet;

/**
 * Stand-in for the message packet of the com.loovee.common IM library (not served by any
 * registry): a plain holder of the fields the app reads and writes. XMPPUtils carries it to and
 * from the stand-in IM server as one JSON line.
 */
public class Message {

    public enum Type {
        normal, chat, system
    }

    private Type type = Type.normal;
    private String newsId;
    private String to;
    private String from;
    private String groupId;
    private String myType;
    private String custom;
    private String newstype;
    private String body;
    /** server delay stamp of an offline message, yyyy-MM-dd'T'HH:mm:ss'Z' (UTC); null when live */
    private String stamp;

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

    public String getMyType() {
        return myType;
    }

    public void setMyType(String myType) {
        this.myType = myType;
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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isDelay() {
        return stamp != null;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String toXML() {
        StringBuilder sb = new StringBuilder("<message");
        attr(sb, "type", type == null ? null : type.toString());
        attr(sb, "id", newsId);
        attr(sb, "from", from);
        attr(sb, "to", to);
        attr(sb, "groupid", groupId);
        attr(sb, "newstype", newstype);
        sb.append(">");
        if (body != null) {
            sb.append("<body>").append(escape(body)).append("</body>");
        }
        if (myType != null) {
            sb.append("<mytype>").append(escape(myType)).append("</mytype>");
        }
        if (custom != null) {
            // the sender has escaped custom already
            sb.append("<custom>").append(custom).append("</custom>");
        }
        if (stamp != null) {
            sb.append("<delay stamp=\"").append(stamp).append("\"/>");
        }
        return sb.append("</message>").toString();
    }

    private static void attr(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
