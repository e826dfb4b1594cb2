package com.loovee.common.xmpp.utils;

import com.loovee.common.xmpp.packet.Message;

/**
 * Stand-in for the com.loovee.common IM client's sender (not served by any registry). Minimal, so
 * that IMEngine builds: with no IM connection here it sends nothing; the IM client stand-in of
 * the message part (which talks to the stand-in server) takes its place.
 */
public class XMPPUtils {

    public static void sendMessage(Message message) {
    }
}
