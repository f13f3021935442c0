/*
 * Builds one Retrofit client over OkHttp and hands out WebService proxies from it. The OkHttp
 * builder, the Retrofit builder and the Retrofit instance are set up in that order on first use,
 * so every create() call shares one client with its interceptors and timeouts.
 */
package com.belvizo.agriculture.data.network

import com.belvizo.agriculture.data.network.api.WebService
import com.belvizo.agriculture.util.TokenManager
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ServiceCreator {

    /**
     * A farm.api.url system property overrides the default; Retrofit rejects a base URL that lacks
     * a trailing slash.
     */
    private val BASE_URL = System.getProperty("farm.api.url", "https://api.farm.example:10082/")
    /**
     * 60 * 1000 = 60000 ms, i.e. 60 seconds, used for both read and connect.
     */
    private const val READ_TIME_OUT = 60 * 1000L
    private const val CONNECT_TIME_OUT = 60 * 1000L

    private val httpClient: OkHttpClient.Builder = OkHttpClient.Builder().apply {
        // Attach the stored token to every request once the user is logged in
        addInterceptor { chain ->
            val token = TokenManager.token
            if (token.isEmpty()) {
                chain.proceed(chain.request())
            } else {
                chain.proceed(
                    chain.request().newBuilder()
                        .header("token", token)
                        .build()
                )
            }
        }
        // Runs after the token interceptor, so the logged request carries the header, and
        // redactHeader hides its value in the log.
        addInterceptor(
            HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY)
                .apply { redactHeader("token") }
        )
        readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS)
        connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
    }
    /**
     * Scalars is registered before Gson so String bodies are handled as plain text; other types
     * fall through to Gson.
     */
    private val builder: Retrofit.Builder = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(httpClient.build())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

    private val retrofit = builder.build()

    fun create(): WebService {
        return retrofit.create(WebService::class.java)
    }

}
