/*
 * Describes each HTTP call the app makes, for Retrofit to implement. Each method only describes a
 * request and returns a Call, which sends nothing until the caller executes or enqueues it. There
 * are three kinds of request: GETs whose whole URL comes from the caller, GETs with named query
 * parameters on fixed paths, and POSTs sent either as multipart parts or as url-encoded form
 * fields. Each reply body is converted into the method's declared type, so one path can be read as
 * different types by different methods, as ad_favorite.php is here.
 */
package com.almelio.api;

import com.almelio.Chat.BusinessNews;
import com.almelio.POJO.Hads;
import com.almelio.POJO.Responses;
import com.almelio.POJO.Sads;
import com.almelio.model.ApiResponse;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The app's Retrofit service. Several screens call the same endpoint under their own method
 * name, so some endpoints appear more than once below.
 */
public interface ApiService {

    // The caller builds the whole relative (or absolute) URL with its query.

    @GET
    Call<Hads> get(@Url String url);

    /**
     * Makes the same request as get and reads the same reply type; only the name differs.
     */
    @GET
    Call<Hads> getAds(@Url String url);

    /**
     * A plain GET of the given URL read as Hads, like the two above; nothing in the declaration
     * ties it to a path.
     */
    @GET
    Call<Hads> fetchHads(@Url String url);

    /**
     * This sends a GET, not an HTTP DELETE, so any removal depends only on the URL the caller
     * builds; the reply is read as Hads.
     */
    @GET
    Call<Hads> deleteChatOnServer(@Url String url);

    @GET
    Call<Hads> getHads(@Url String url);

    @GET
    Call<Hads> getListing(@Url String url);

    /**
     * Here the reply must be list-shaped, converted into a List of Sads rather than one object.
     */
    @GET
    Call<List<Sads>> getUserAds(@Url String url);

    /**
     * This and fetchRelatedAds read a list of Responses, while the two after them read a single
     * Responses object from the same kind of caller-built URL.
     */
    @GET
    Call<List<Responses>> getAdsList(@Url String url);

    @GET
    Call<List<Responses>> fetchRelatedAds(@Url String url);

    /**
     * A GET carries no body, so any data sent goes in the query of the URL the caller builds.
     */
    @GET
    Call<Responses> submitOptionalData(@Url String url);

    @GET
    Call<Responses> getResponses(@Url String url);

    /**
     * The body comes back raw with no conversion, so the caller parses it itself and has to close
     * it to free the connection.
     */
    @GET
    Call<ResponseBody> checkUser(@Url String url);

    // Favourites: message "listing" lists them, "favorite" / "delete" adds or removes the ad.

    @GET("ad_favorite.php")
    Call<Hads> getFavorites(@Query("email") String email, @Query("message") String message);

    /**
     * This shares its path with getFavorites but reads the reply as ApiResponse, of which only
     * message is kept.
     */
    @GET("ad_favorite.php")
    Call<ApiResponse> updateFavorite(@Query("ad_id") String adId, @Query("email") String email, @Query("message") String action);

    // Chat activity on an ad: own ejabberd user name, the peer and the online flag.

    @GET("ejabberd_chat/update_last_activity.php")
    Call<Hads> updateChatStatus(@Query("AdId") String adId, @Query("u_name") String userName, @Query("peer") String peer, @Query("IsOnline") String isOnline);

    // Chat details for an ad between two users (emails with "@" -> "_" and "." -> "-").

    @GET("ejabberd_chat/chat_details.php")
    Call<BusinessNews> getChatDetails(@Query("ad_id") String adId, @Query("user_one") String userOne, @Query("user_two") String userTwo);

    /**
     * All three values travel as query parameters, which Retrofit URL-encodes, so a reason
     * containing spaces or '&' arrives as typed.
     */
    @GET("report_ad.php")
    Call<ApiResponse> submitAction(@Query("ad_id") String adId, @Query("email") String email, @Query("reason") String reason);

    /**
     * Only the ad id is sent; the reply's message is all the caller can read.
     */
    @GET("push_to_top.php")
    Call<ApiResponse> pushToTop(@Query("ad_id") String adId);

    // Posting and editing an ad.

    @Multipart
    @POST("upload_image.php")
    Call<Responses> uploadImage(@Part("ad_id") RequestBody adId, @Part MultipartBody.Part image);

    /**
     * Sends location fields for an ad_id that already exists, each as a named multipart part;
     * unlike uploadFile, it carries no file part.
     */
    @Multipart
    @POST("fileupload_nearme_v62.php")
    Call<Responses> uploadAdDetails(@Part("latitude") RequestBody latitude,
                                    @Part("longitude") RequestBody longitude,
                                    @Part("ad_id") RequestBody adId,
                                    @Part("address1") RequestBody address1,
                                    @Part("locality") RequestBody locality,
                                    @Part("city") RequestBody city,
                                    @Part("state") RequestBody state,
                                    @Part("pincode") RequestBody pincode,
                                    @Part("country") RequestBody country,
                                    @Part("email") RequestBody email,
                                    @Part("fulladdress") RequestBody fullAddress);

    @Multipart
    @POST("fileupload_once.php")
    Call<Responses> uploadFile(@Part("latitude") RequestBody latitude,
                               @Part("longitude") RequestBody longitude,
                               @Part MultipartBody.Part image,
                               @Part("address1") RequestBody address1,
                               @Part("locality") RequestBody locality,
                               @Part("city") RequestBody city,
                               @Part("state") RequestBody state,
                               @Part("pincode") RequestBody pincode,
                               @Part("country") RequestBody country,
                               @Part("email") RequestBody email,
                               @Part("fulladdress") RequestBody fullAddress,
                               @Part("filename") RequestBody fileName);

    /**
     * Sends the edited text and location as url-encoded form fields; Retrofit leaves any null
     * argument out of the form body.
     */
    @FormUrlEncoded
    @POST("update_ad.php")
    Call<Responses> updateAd(@Field("latitude") String latitude,
                             @Field("longitude") String longitude,
                             @Field("ad_id") String adId,
                             @Field("title") String title,
                             @Field("currency") String currency,
                             @Field("price") String price,
                             @Field("description") String description,
                             @Field("category") String category,
                             @Field("address") String address);
}
