/*
 * Carries one chat message, built either by Gson from the keyed JSON fields or in code through the
 * constructor. The constructor fills only the sender, receiver, body, id and ownership flag; the
 * date and time fields stay null until Gson or the two timestamp setters fill them. setMsgID makes
 * the id more distinct by adding a random suffix.
 */
package com.almelio.Chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Random;

public class ChatMessage implements Serializable{
    @SerializedName("sender")
    public String sender;

    @SerializedName("senderName")
    public String senderName;

    @SerializedName("isMine")
    public boolean isMine;

    @SerializedName("body")
    public String body;
    @SerializedName("Time")
    public String Time;
    @SerializedName("msgid")
    public String msgid;
    @SerializedName("Date")
    public String Date;
    @SerializedName("receiver")
    public String receiver;
    @SerializedName("msg_timestamp")
    public String msg_timestamp;
    @SerializedName("msg_datetime")
    public String msg_datetime;
    /**
     * senderName starts as the raw sender value, because no separate display name is passed in.
     * Time, Date, msg_timestamp and msg_datetime are left null here.
     */
    public ChatMessage(String sender, String receiver, String body, String id, boolean isMine) {
        this.body = body;
        this.isMine = isMine;
        this.sender = sender;
        this.msgid = id;
        this.receiver = receiver;
        this.senderName = sender;
    }
    public String getReceiver() {
        return receiver;
    }
    /**
     * Adds "-" and a two-digit random number from 00 to 99, so "abc" becomes, for example,
     * "abc-07". Each call adds another suffix ("abc-07-42"), so call it once per message. A new
     * Random is created on every call.
     */
    public void setMsgID(){
        this.msgid += "-" + String.format("%02d", new Random().nextInt(100));
    }


    public boolean isMine() {
        return isMine;
    }

    public String getBody() {
        return body;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSender() {
        return sender;
    }
    public String getMsgid() {
        return msgid;
    }
    public String getDate() {
        return Date;
    }
    public String getTime() {
        return Time;
    }
    public String getMsg_timestamp() {
        return msg_timestamp;
    }
    public String getMsg_datetime() {
        return msg_datetime;
    }
    public void setMsg_timestamp(String msg_timestamp) {
        this.msg_timestamp = msg_timestamp;
    }
    public void setMsg_datetime(String msg_datetime) {
        this.msg_datetime = msg_datetime;
    }
}
