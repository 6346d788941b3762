/*
 * Holds a single ad record as Gson reads it from JSON whose description, image and location keys
 * differ from the keys Responses uses. Its getters for shared data use the Responses getter names,
 * so getLocation_city returns the city key, getAd_desc the description key and getImg_name the
 * image_name key, and the setters follow the same mapping. Sads also carries ad_time_duration and
 * ad_current_ranking, which Responses lacks. Every value is text except is_favorite, and no
 * accessor converts or validates.
 */
package com.almelio.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Sads implements Serializable
{
    @SerializedName("ad_id")
    private String ad_id;

    @SerializedName("ad_title")
    private String ad_title;

    @SerializedName("ad_price")
    private String ad_price;

    @SerializedName("ad_currency")
    private String ad_currency;

    @SerializedName("ad_status")
    private String ad_status;

    @SerializedName("user_email")
    private String user_email;

    @SerializedName("user_id")
    private String user_id;

    @SerializedName("user_mobile")
    private String user_mobile;

    @SerializedName("user_location")
    private String user_location;

    @SerializedName("user_ccode")
    private String user_ccode;

    @SerializedName("user_image")
    private String user_image;

    /**
     * Read from the key description but reached through getAd_desc and setAd_desc, which follow
     * the Responses names rather than this field's name.
     */
    @SerializedName("description")
    private String description;

    /**
     * Read from the key image_name and reached through getImg_name and setImg_name. Sads has no
     * Image_name counterpart of the kind Responses has.
     */
    @SerializedName("image_name")
    private String image_name;

    @SerializedName("show_mobile")
    private String show_mobile;

    /**
     * address, locality, city, country and state are reached through the getLocation_ and
     * setLocation_ accessors. For example, a JSON city of "Lyon" comes back from getLocation_city.
     */
    @SerializedName("address")
    private String address;

    @SerializedName("locality")
    private String locality;

    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    @SerializedName("state")
    private String state;

    /**
     * location_lat and location_long keep their own names, and latit and longit are separate keys
     * again. Nothing here fills one pair from the other.
     */
    @SerializedName("location_lat")
    private String location_lat;

    @SerializedName("location_long")
    private String location_long;

    /**
     * getAd_images and setAd_images read and write this img_count value. There is no separate
     * ad_images key in this class.
     */
    @SerializedName("img_count")
    private String img_count;

    @SerializedName("latit")
    private String latit;

    @SerializedName("longit")
    private String longit;

    @SerializedName("ad_update_date")
    private String ad_update_date;

    /**
     * ad_time_duration and ad_current_ranking exist only in Sads. Responses has no accessor with
     * either name.
     */
    @SerializedName("ad_time_duration")
    private String ad_time_duration;

    @SerializedName("user_name")
    private String user_name;

    @SerializedName("ad_views")
    private String ad_views;

    @SerializedName("ad_chat_count")
    private String ad_chat_count;

    @SerializedName("ad_current_ranking")
    private String ad_current_ranking;

    @SerializedName("image_status")
    private String image_status;

    /**
     * Has no default here, unlike in Responses, so it is null whenever the key is absent.
     */
    @SerializedName("full_address")
    private String full_address;

    /**
     * Gson builds Sads through its implicit no-arg constructor, so these two initializers do run:
     * an absent fav_ad_allemails stays empty and an absent is_favorite stays false.
     */
    @SerializedName("fav_ad_allemails")
    private String fav_ad_allemails = "";

    @SerializedName("is_favorite")
    private Boolean is_favorite = false;

    @SerializedName("feed_url")
    private String feed_url;

    public String getAd_chat_count() {
        return ad_chat_count;
    }

    public String getAd_currency() {
        return ad_currency;
    }

    public String getAd_current_ranking() {
        return ad_current_ranking;
    }

    /**
     * Returns the description field. The getter's name follows Responses, not the JSON key.
     */
    public String getAd_desc() {
        return description;
    }

    public String getAd_id() {
        return ad_id;
    }

    /**
     * Returns img_count, so the result is whatever that key held; a JSON 3 comes back as the text
     * "3".
     */
    public String getAd_images() {
        return img_count;
    }

    public String getAd_price() {
        return ad_price;
    }

    public String getAd_status() {
        return ad_status;
    }

    public String getAd_time_duration() {
        return ad_time_duration;
    }

    public String getAd_title() {
        return ad_title;
    }

    public String getAd_update_date() {
        return ad_update_date;
    }

    public String getAd_views() {
        return ad_views;
    }

    public String getFav_ad_allemails() {
        return fav_ad_allemails;
    }

    public String getFeed_url() {
        return feed_url;
    }

    public String getFull_address() {
        return full_address;
    }

    public String getImage_status() {
        return image_status;
    }

    /**
     * Returns image_name, the only image-name field in Sads.
     */
    public String getImg_name() {
        return image_name;
    }

    /**
     * Returns false when is_favorite is missing from the JSON. A setter or an explicit JSON null
     * can still leave it null.
     */
    public Boolean getIs_favorite() {
        return is_favorite;
    }

    public String getLatit() {
        return latit;
    }

    /**
     * Returns the address field under the Responses-style name.
     */
    public String getLocation_address() {
        return address;
    }

    public String getLocation_city() {
        return city;
    }

    public String getLocation_country() {
        return country;
    }

    public String getLocation_lat() {
        return location_lat;
    }

    /**
     * Returns the locality key's value under the Responses-style name.
     */
    public String getLocation_locality() {
        return locality;
    }

    public String getLocation_long() {
        return location_long;
    }

    /**
     * Returns the state key's value, renamed through the accessor in the same way.
     */
    public String getLocation_state() {
        return state;
    }

    public String getLongit() {
        return longit;
    }

    public String getShow_mobile() {
        return show_mobile;
    }

    public String getUser_ccode() {
        return user_ccode;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getUser_location() {
        return user_location;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setAd_chat_count(String ad_chat_count) {
        this.ad_chat_count = ad_chat_count;
    }

    public void setAd_currency(String ad_currency) {
        this.ad_currency = ad_currency;
    }

    public void setAd_current_ranking(String ad_current_ranking) {
        this.ad_current_ranking = ad_current_ranking;
    }

    /**
     * Writes description. The parameter has the same name as the field, so this is needed to reach
     * the field.
     */
    public void setAd_desc(String description) {
        this.description = description;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    /**
     * Writes img_count despite the ad_images name, so a later getAd_images returns this value.
     */
    public void setAd_images(String img_count) {
        this.img_count = img_count;
    }

    public void setAd_price(String ad_price) {
        this.ad_price = ad_price;
    }

    public void setAd_status(String ad_status) {
        this.ad_status = ad_status;
    }

    public void setAd_time_duration(String ad_time_duration) {
        this.ad_time_duration = ad_time_duration;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
    }

    public void setAd_update_date(String ad_update_date) {
        this.ad_update_date = ad_update_date;
    }

    public void setAd_views(String ad_views) {
        this.ad_views = ad_views;
    }

    public void setFav_ad_allemails(String fav_ad_allemails) {
        this.fav_ad_allemails = fav_ad_allemails;
    }

    public void setFeed_url(String feed_url) {
        this.feed_url = feed_url;
    }

    public void setFull_address(String full_address) {
        this.full_address = full_address;
    }

    public void setImage_status(String image_status) {
        this.image_status = image_status;
    }

    /**
     * Writes image_name, which getImg_name reads back.
     */
    public void setImg_name(String image_name) {
        this.image_name = image_name;
    }

    /**
     * Accepts null, which replaces the false default.
     */
    public void setIs_favorite(Boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setLatit(String latit) {
        this.latit = latit;
    }

    /**
     * Writes address. Apart from parsing, this is the only route into that private field.
     */
    public void setLocation_address(String address) {
        this.address = address;
    }

    public void setLocation_city(String city) {
        this.city = city;
    }

    public void setLocation_country(String country) {
        this.country = country;
    }

    public void setLocation_lat(String location_lat) {
        this.location_lat = location_lat;
    }

    public void setLocation_locality(String locality) {
        this.locality = locality;
    }

    public void setLocation_long(String location_long) {
        this.location_long = location_long;
    }

    /**
     * Writes the state field that getLocation_state reads.
     */
    public void setLocation_state(String state) {
        this.state = state;
    }

    public void setLongit(String longit) {
        this.longit = longit;
    }

    public void setShow_mobile(String show_mobile) {
        this.show_mobile = show_mobile;
    }

    public void setUser_ccode(String user_ccode) {
        this.user_ccode = user_ccode;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public void setUser_location(String user_location) {
        this.user_location = user_location;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    /**
     * Plain assignment like every setter in Sads. No field is derived from another when values are
     * written.
     */
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
