/*
 * Builds one shared OkHttp client that runs every request through AuthInterceptor. It wraps that
 * client in Retrofit with Gson conversion, then lazily creates the ApiService from it on first
 * use.
 */
package app.network.api

import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * ApiClient.kt - API client with network connection
 */

object ApiClient {

    val httpClient: OkHttpClient = OkHttpClient.Builder().apply {
        interceptors().add(AuthInterceptor())
    }.build()

    val retrofit: Retrofit = Retrofit.Builder().apply {
        client(httpClient)
        // The api.base.url system property overrides the built-in default base address.
        baseUrl(System.getProperty("api.base.url", "http://203.0.113.10/"))
        addConverterFactory(GsonConverterFactory.create(Gson()))
    }.build()

    /**
     * Api服务接口
     */
    val service: ApiService by lazy { retrofit.create(ApiService::class.java) }

}
