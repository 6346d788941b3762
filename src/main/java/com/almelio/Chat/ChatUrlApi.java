package com.almelio.Chat;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Fetches a chat message list; the full URL is passed per call.
 */
public interface ChatUrlApi {
    @GET
    Call<JsonResponse> fetchChats(@Url String url);
}
