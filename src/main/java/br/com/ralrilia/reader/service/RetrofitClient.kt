/*
 * A new Retrofit is built on every call. All services share the singleton OkHttpClient, so the
 * ServerRedirect interceptor applies to them as well.
 */
package br.com.ralrilia.reader.service

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Cria as interfaces Retrofit do app sobre o mesmo OkHttpClient do HttpClient, com Gson.
 */
object RetrofitClient {

    fun <S> createService(serviceClass: Class<S>, baseUrl: String): S =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(HttpClient.getInstance.client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(serviceClass)
}
