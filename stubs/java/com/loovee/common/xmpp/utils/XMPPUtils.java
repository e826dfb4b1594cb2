package com.loovee.common.xmpp.utils;

import com.loovee.common.xmpp.packet.Message;

/**
 * Stand-in for the com.loovee.common IM client's send helper (not served by any registry). No IM
 * connection is made in this part, so a message is not delivered; the IM part (the message issue)
 * sends it to the stand-in server.
 */
public class XMPPUtils {

    public static void sendMessage(Message message) {
    }
}
