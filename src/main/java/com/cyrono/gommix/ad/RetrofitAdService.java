/*
 * Declares the GET for add-on info, with the package name and language as path segments.
 */
package com.cyrono.gommix.ad;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RetrofitAdService {
    @GET("/gomlab/ad/{packageName}/{lang}")
    Call<AdResponse> getAddonInfo(@Path("packageName") String packageName, @Path("lang") String lang);
}
