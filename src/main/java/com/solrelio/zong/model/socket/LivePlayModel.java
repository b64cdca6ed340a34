/*
 * Serializable request naming the user, account and channel number of a live stream to play.
 */
package com.solrelio.zong.model.socket;

import java.io.Serializable;

public class LivePlayModel implements Serializable{
    /**
     * 来源用户
     */
    public int UserID;

    public String Account;

    /**
     * 流名称
     */
    public String ChannelNumber;

}
