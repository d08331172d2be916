/*
 * Declares two Retrofit GET endpoints on one script, selected by the methodName query. Raw bodies
 * are returned for manual JSON parsing.
 */
package com.welrodex.mpgov.tikamgarh.contacts.network;

import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Headers;

public interface ISearchService {

    @GET("tikamgarh/web.php?methodName=getevents")
    @Headers("Cache-Control: max-age=640000")
    Call<ResponseBody> loadEvents();

    @GET("tikamgarh/web.php?methodName=getteldirectory")
    @Headers("Cache-Control: max-age=640000")
    Call<ResponseBody> loadContacts();
}
