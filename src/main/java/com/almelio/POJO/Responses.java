/*
 * Holds one record or a reply envelope as Gson reads it from JSON, with every value kept as text
 * except the docs list and the is_favorite flag. The same class fills both roles: numFound and
 * docs can carry a nested list of further Responses, while the other fields hold per-record values
 * under ad, user and location keys. Each @SerializedName ties a field to one JSON key, and the
 * unannotated fields are matched by their Java names under Gson's default naming. Getters and
 * setters only read and write fields, with no conversion, validation or copying.
 */
package com.almelio.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Responses implements Serializable
{
    /**
     * Gson's string reading also accepts a JSON number here and keeps its text, so callers must
     * parse the count before doing arithmetic with it.
     */
    @SerializedName("numFound")
    private String numFound;

    /**
     * Nested records of this same type, so a reply's docs array and each entry share one shape.
     * The field has no initializer and stays null when the JSON has no docs key.
     */
    @SerializedName("docs")
    List<Responses> docs;

    @SerializedName("update")
    private String update;

    @SerializedName("user_ccode")
    private String user_ccode;

    @SerializedName("message")
    private String message;

    @SerializedName("all_image_name")
    private String all_image_name;

    @SerializedName("cat_id")
    private String cat_id;

    /**
     * Held as raw text like the other values, so any numeric use requires the caller to parse it
     * first.
     */
    @SerializedName("_dist_")
    private String _dist_;

    @SerializedName("ad_chat_count")
    private String ad_chat_count;

    @SerializedName("ad_source")
    private String ad_source;

    @SerializedName("cat")
    private String cat;

    /**
     * latit and longit are separate keys from location_lat, location_long and the combined latlng.
     * The class never derives one from another, so each is filled only by its own key or setter.
     */
    @SerializedName("latit")
    private String latit;

    /**
     * The capitalised key Image_name is distinct from the unannotated img_name field and from
     * Updated_Img_name. Each is read from its own key, and none falls back to another.
     */
    @SerializedName("Image_name")
    private String Image_name;

    @SerializedName("user_created")
    private String user_created;

    @SerializedName("location_id")
    private String location_id;

    @SerializedName("user_name")
    private String user_name;

    @SerializedName("ad_desc")
    private String ad_desc;

    /**
     * Text here, while the wrapping Hads reply reads its own error key as a Boolean. The two are
     * separate values from different levels of the JSON.
     */
    @SerializedName("error")
    private String error;

    @SerializedName("ad_update_date")
    private String ad_update_date;

    @SerializedName("latlng")
    private String latlng;

    @SerializedName("user_id")
    private String user_id;

    @SerializedName("show_mobile")
    private String show_mobile;

    @SerializedName("ad_currency")
    private String ad_currency;

    @SerializedName("user_mobile")
    private String user_mobile;

    @SerializedName("feed_url")
    private String feed_url;

    @SerializedName("location_address")
    private String location_address;

    @SerializedName("ad_category")
    private String ad_category;

    @SerializedName("user_location")
    private String user_location;

    @SerializedName("ad_id")
    private String ad_id;

    /**
     * Img_count and ad_images come from independent keys, and neither is computed from the other.
     */
    @SerializedName("Img_count")
    private String Img_count;

    @SerializedName("ad_images")
    private String ad_images;

    @SerializedName("Updated_Img_name")
    private String Updated_Img_name;

    @SerializedName("location_long")
    private String location_long;

    @SerializedName("ad_views")
    private String ad_views;

    @SerializedName("category_name")
    private String category_name;

    @SerializedName("longit")
    private String longit;

    @SerializedName("Updated_name")
    private String Updated_name;

    @SerializedName("ad_price")
    private String ad_price;

    @SerializedName("ad_title")
    private String ad_title;

    @SerializedName("user_email")
    private String user_email;


    @SerializedName("user_image")
    private String user_image;

    @SerializedName("ad_owner")
    private String ad_owner;

    /**
     * The empty-string defaults on this field and the following ones take effect only when the
     * object comes from the constructor below. The class has no no-arg constructor, so Gson
     * allocates instances without running field initializers, and a missing key leaves null.
     */
    @SerializedName("location_country")
    private String location_country = "";

    @SerializedName("location_state")
    private String location_state = "";

    @SerializedName("location_city")
    private String location_city = "";

    @SerializedName("location_locality")
    private String location_locality = "";

    @SerializedName("location_lat")
    private String location_lat = "";

    @SerializedName("image_status")
    private String image_status;

    @SerializedName("full_address")
    private String full_address = "";

    @SerializedName("fav_ad_timestamp")
    private String fav_ad_timestamp;

    /**
     * Follows the same rule: it is empty on the constructor path and null after parsing when the
     * key is absent.
     */
    @SerializedName("fav_ad_allemails")
    private String fav_ad_allemails = "";

    /**
     * The boxed false default holds only on the constructor path. After parsing JSON without this
     * key the field is null, and unboxing it in a condition would throw a NullPointerException.
     */
    @SerializedName("is_favorite")
    private Boolean is_favorite = false;

    @SerializedName("ad_status")
    private String ad_status;

    private String hashtag;
    private String timestamp;

    @SerializedName("key")
    private String key;

    /**
     * Package-private and unannotated, so it maps to the key img_name under default naming. It is
     * the only image field the constructor sets.
     */
    String img_name;
    /**
     * Sets six fields for callers that build a record locally. Fields declared with an initializer
     * keep it (an empty string, or false for is_favorite), and all others stay null. For example,
     * new Responses("7", "100", "EUR", "Bike", "a.jpg", email) leaves getAd_desc() null and
     * getLocation_city() empty.
     */
    public Responses(String ad_id, String ad_price, String ad_currency, String ad_title, String img_name, String user_email)
    {
        this.ad_id = ad_id;
        this.ad_price = ad_price;
        this.ad_currency = ad_currency;
        this.ad_title = ad_title;
        this.img_name = img_name;
        this.user_email = user_email;
    }

    public String getAd_category() {
        return ad_category;
    }

    public String getAd_chat_count() {
        return ad_chat_count;
    }

    public String getAd_currency() {
        return ad_currency;
    }

    public String getAd_desc() {
        return ad_desc;
    }

    public String getAd_id() {
        return ad_id;
    }

    public String getAd_images() {
        return ad_images;
    }

    public String getAd_owner() {
        return ad_owner;
    }

    public String getAd_price() {
        return ad_price;
    }

    public String getAd_source() {
        return ad_source;
    }

    public String getAd_status() {
        return ad_status;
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

    public String getAll_image_name() {
        return all_image_name;
    }

    public String getCat() {
        return cat;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    /**
     * Returns the held list itself, so adding or removing through it changes this record's docs.
     * It is null when nothing was parsed or set.
     */
    public List<Responses> getDocs() {
        return docs;
    }

    public String getError() {
        return error;
    }

    public String getFav_ad_allemails() {
        return fav_ad_allemails;
    }

    public String getFav_ad_timestamp() {
        return fav_ad_timestamp;
    }

    public String getFeed_url() {
        return feed_url;
    }

    public String getFull_address() {
        return full_address;
    }

    public String getHashtag() {
        return hashtag;
    }

    /**
     * Returns the field read from the key Image_name, not img_name. Use getImg_name for the value
     * the constructor sets.
     */
    public String getImage_name() {
        return Image_name;
    }

    public String getImage_status() {
        return image_status;
    }

    public String getImg_count() {
        return Img_count;
    }

    /**
     * Holds either the constructor's img_name argument or the value of the img_name key.
     */
    public String getImg_name() {
        return img_name;
    }

    /**
     * Can return null after Gson parsing when is_favorite is absent, despite the false
     * initializer.
     */
    public Boolean getIs_favorite() {
        return is_favorite;
    }

    public String getKey() {
        return key;
    }

    public String getLatit() {
        return latit;
    }

    public String getLatlng() {
        return latlng;
    }

    public String getLocation_address() {
        return location_address;
    }

    /**
     * Returns an empty string only when the object came from the constructor and nothing has set
     * the city since. Parsed objects without the key give null.
     */
    public String getLocation_city() {
        return location_city;
    }

    public String getLocation_country() {
        return location_country;
    }

    public String getLocation_id() {
        return location_id;
    }

    public String getLocation_lat() {
        return location_lat;
    }

    public String getLocation_locality() {
        return location_locality;
    }

    public String getLocation_long() {
        return location_long;
    }

    public String getLocation_state() {
        return location_state;
    }

    public String getLongit() {
        return longit;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Text form of the count: a JSON 12 comes back as the string "12".
     */
    public String getNumFound() {
        return numFound;
    }

    public String getShow_mobile() {
        return show_mobile;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUpdate() {
        return update;
    }

    public String getUpdated_Img_name() {
        return Updated_Img_name;
    }

    public String getUpdated_name() {
        return Updated_name;
    }

    public String getUser_ccode() {
        return user_ccode;
    }

    public String getUser_created() {
        return user_created;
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

    public String get_dist_() {
        return _dist_;
    }

    public void setAd_category(String ad_category) {
        this.ad_category = ad_category;
    }

    public void setAd_chat_count(String ad_chat_count) {
        this.ad_chat_count = ad_chat_count;
    }

    public void setAd_currency(String ad_currency) {
        this.ad_currency = ad_currency;
    }

    public void setAd_desc(String ad_desc) {
        this.ad_desc = ad_desc;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setAd_images(String ad_images) {
        this.ad_images = ad_images;
    }

    public void setAd_owner(String ad_owner) {
        this.ad_owner = ad_owner;
    }

    public void setAd_price(String ad_price) {
        this.ad_price = ad_price;
    }

    public void setAd_source(String ad_source) {
        this.ad_source = ad_source;
    }

    public void setAd_status(String ad_status) {
        this.ad_status = ad_status;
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

    public void setAll_image_name(String all_image_name) {
        this.all_image_name = all_image_name;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * getDocs.
     */
    public void setDocs(List<Responses> docs) {
        this.docs = docs;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFav_ad_allemails(String fav_ad_allemails) {
        this.fav_ad_allemails = fav_ad_allemails;
    }

    public void setFav_ad_timestamp(String fav_ad_timestamp) {
        this.fav_ad_timestamp = fav_ad_timestamp;
    }

    public void setFeed_url(String feed_url) {
        this.feed_url = feed_url;
    }

    public void setFull_address(String full_address) {
        this.full_address = full_address;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    /**
     * Assigns without this because the lowercase parameter name differs in case from the
     * capitalised field Image_name, so it does not shadow it.
     */
    public void setImage_name(String image_name) {
        Image_name = image_name;
    }

    public void setImage_status(String image_status) {
        this.image_status = image_status;
    }

    /**
     * Uses the same case difference: the parameter is img_count and the field is Img_count.
     */
    public void setImg_count(String img_count) {
        Img_count = img_count;
    }

    /**
     * Writes img_name, which the constructor also sets. It leaves Image_name and Updated_Img_name
     * untouched.
     */
    public void setImg_name(String img_name) {
        this.img_name = img_name;
    }

    /**
     * Accepts null, and that null then reaches callers of getIs_favorite unchanged.
     */
    public void setIs_favorite(Boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLatit(String latit) {
        this.latit = latit;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    /**
     * Passing null replaces the empty-string default, so later readers can no longer count on a
     * non-null city.
     */
    public void setLocation_city(String location_city) {
        this.location_city = location_city;
    }

    public void setLocation_country(String location_country) {
        this.location_country = location_country;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public void setLocation_lat(String location_lat) {
        this.location_lat = location_lat;
    }

    public void setLocation_locality(String location_locality) {
        this.location_locality = location_locality;
    }

    public void setLocation_long(String location_long) {
        this.location_long = location_long;
    }

    public void setLocation_state(String location_state) {
        this.location_state = location_state;
    }

    public void setLongit(String longit) {
        this.longit = longit;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Runs no format check, so a non-numeric count fails only when a caller parses it.
     */
    public void setNumFound(String numFound) {
        this.numFound = numFound;
    }

    public void setShow_mobile(String show_mobile) {
        this.show_mobile = show_mobile;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    /**
     * The field Updated_Img_name is capitalised and the parameter is not, which is why plain
     * assignment works without this.
     */
    public void setUpdated_Img_name(String updated_Img_name) {
        Updated_Img_name = updated_Img_name;
    }

    public void setUpdated_name(String updated_name) {
        Updated_name = updated_name;
    }

    public void setUser_ccode(String user_ccode) {
        this.user_ccode = user_ccode;
    }

    public void setUser_created(String user_created) {
        this.user_created = user_created;
    }

    /**
     * user_email is also set by the constructor, and this call overwrites that value.
     */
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

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Like every setter in this class, it stores the value exactly as given, with no trimming or
     * validation.
     */
    public void set_dist_(String _dist_) {
        this._dist_ = _dist_;
    }
}
