/*
 * Serializable record of a message sender's uid, nickname and avatar.
 */
package com.dralevo.squaredance.paiwu.params;

import java.io.Serializable;

/**
 * 消息发送者
 */
public class UserParams implements Serializable {
    public String uid;
    public String nick;
    public String avatar;
}
