package com.ralvavia.lookmovieenglish.api

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/** Retrofit requests of the web services the app calls; each caller gives its own base URL. */
interface GetRequest_Interface {

    /** Uploads a recording (base ".../common/"); the answer is JSON with the file's "url". */
    @Multipart
    @POST("upload")
    fun uploadMp4(@Part file: MultipartBody.Part): Call<ResponseBody>

    /**
     * The iciba sentence of a day, date as yyyy-MM-dd (base "https://sentence.iciba.com/"); the
     * answer is JSON with "content", "note", "tts" and "picture2".
     */
    @GET("index.php?c=dailysentence&m=getdetail")
    fun sentenceApi(@Query("title") date: String): Call<ResponseBody>
}
