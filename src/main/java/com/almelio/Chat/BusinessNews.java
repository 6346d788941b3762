/*
 * Holds one chat-list entry as mapped by Gson: an ad (id, title, price, currency, image name)
 * together with the other party's nick, picture, online flag, count, status, last chat, R_email
 * and type. Every field is a String, so numbers and flags arrive as text and any parsing is left
 * to the caller. The getters and setters only read and write the fields and check nothing. The
 * class is Serializable, so an entry can be put in an Intent or Bundle as a whole.
 */
package com.almelio.Chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BusinessNews implements Serializable {

    @SerializedName("nick")
    String nick;


    @SerializedName("ad_id")
    String ad_id;
    @SerializedName("image_name")
    String image_name;
    @SerializedName("AdTitle")
    String AdTitle;
    @SerializedName("AdPrice")
    String AdPrice;
    @SerializedName("count")
    String count;
    @SerializedName("u_image")
    String u_image;
    @SerializedName("isonline")
    String isonline;
    @SerializedName("status")
    String status;
    @SerializedName("lastChat")
    String lastChat;
    @SerializedName("AdCurrency")
    String AdCurrency;
    @SerializedName("R_email")
    String R_email;
    @SerializedName("type")
    String type;

    public String getNick() {
        return nick;
    }
    public String getIsonline() {
        return isonline;
    }
    public String getU_image() {
        return u_image;
    }
    public String getCount() {
        return count;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getAdCurrency() {
        return AdCurrency;
    }

    public String getAdPrice() {
        return AdPrice;
    }

    public String getAdTitle() {
        return AdTitle;
    }

    public String getAd_id() {
        return ad_id;
    }

    public String getLastChat() {
        return lastChat;
    }

    public String getR_email() {
        return R_email;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
    public void setAdCurrency(String adCurrency) {
        AdCurrency = adCurrency;
    }
    public void setAdPrice(String adPrice) {
        AdPrice = adPrice;
    }
    public void setAdTitle(String adTitle) {
        AdTitle = adTitle;
    }
    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }
    public void setCount(String count) {
        this.count = count;
    }
    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }
    public void setIsonline(String isonline) {
        this.isonline = isonline;
    }
    public void setLastChat(String lastChat) {
        this.lastChat = lastChat;
    }
    public void setNick(String nick) {
        this.nick = nick;
    }
    public void setR_email(String r_email) {
        R_email = r_email;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setU_image(String u_image) {
        this.u_image = u_image;
    }
}
