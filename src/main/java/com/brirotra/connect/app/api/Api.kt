/*
 * Lazily builds one shared Retrofit instance for the service base address. It is backed by an
 * OkHttp client with a disk response cache and fixed timeouts. Callers read Api.client and create
 * endpoint interfaces such as ApiCall from it.
 */
package com.brirotra.connect.app.api

import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Api  {
    companion object {
        private const val BASE_URL = "https://app.example/demo/chatapp/webservices/index.php/"

        private var retrofit:Retrofit?=null
        private var cacheSize=10*1024*1024L // 10 MB

        private val cacheLocal=File("/var/tmp/okhttp")
        private val cache= Cache(cacheLocal, cacheSize)
        val client: Retrofit
            get() {
                // Each of the three timeouts works out to 100000 / 1000 = 100 seconds.
                val client = OkHttpClient.Builder()
                    .cache(cache)
                    .connectTimeout(100000 / 1000L, TimeUnit.SECONDS)
                    .readTimeout(100000 / 1000L, TimeUnit.SECONDS)
                    .writeTimeout(100000 / 1000L, TimeUnit.SECONDS)
                    .build()
                // Only the first read stores a Retrofit, and later reads return that same instance
                // with its original client, so cache or timeout settings count only before first
                // use.
                if (retrofit == null) {
                    retrofit = Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }

                return retrofit!!
            }
    }
}
