package com.loovee.common.xmpp.packet;

/**
 * Stand-in for the com.loovee.common IM client's message (not served by any registry), with only
 * what IMEngine sets and reads. Minimal, so that IMEngine builds; the IM client stand-in of the
 * message part (which talks to the stand-in server) takes its place.
 */
public class Message {

    public enum Type {
        chat
    }

    private Type type;
    private String newsId;
    private String from;
    private String to;
    private String groupId;
    private String custom;
    private String newstype;

    public void setType(Type type) {
        this.type = type;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setNewstype(String newstype) {
        this.newstype = newstype;
    }

    /** the message stanza; custom is already escaped by the sender */
    public String toXML() {
        StringBuilder xml = new StringBuilder("<message");
        attr(xml, "id", newsId);
        attr(xml, "from", from);
        attr(xml, "to", to);
        attr(xml, "type", type == null ? null : type.toString());
        attr(xml, "groupId", groupId);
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
