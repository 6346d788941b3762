/*
 * Retrofit GET interface where each call supplies the full URL; responses are typed as
 * JSONResponse1.
 */
package com.almelio.Chat;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface JsonService {
    @GET
    Call<JSONResponse1> fetchUrl(@Url String url);
}
