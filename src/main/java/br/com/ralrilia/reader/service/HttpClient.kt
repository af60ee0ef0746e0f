/*
 * Wraps one OkHttpClient, built on the first access to getInstance. Every request from this class,
 * and from services built by RetrofitClient, passes through the ServerRedirect interceptor. post
 * and get block the calling thread in execute. The async variants enqueue the same requests and
 * leave all status handling to the Callback.
 */
package br.com.ralrilia.reader.service

import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Cliente HTTP único do app. As chamadas síncronas devolvem o corpo da resposta, qualquer que seja
 * o status HTTP, e a string "error" quando não houve resposta; as assíncronas entregam ao Callback.
 */
class HttpClient private constructor() {

    val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(ServerRedirect)
        .build()

    /** Síncrono: não chamar na thread principal. */
    fun post(url: String, json: String): String = execute(postRequest(url, json))

    /** Síncrono: não chamar na thread principal. */
    fun get(url: String): String = execute(Request.Builder().url(url).build())

    fun postAsync(url: String, json: String, callback: Callback) {
        client.newCall(postRequest(url, json)).enqueue(callback)
    }

    fun getAsync(url: String, callback: Callback) {
        client.newCall(Request.Builder().url(url).build()).enqueue(callback)
    }

    /** POST com corpo vazio. */
    fun postAsyncWithoutPayload(url: String, callback: Callback) {
        client.newCall(postRequest(url, "")).enqueue(callback)
    }

    private fun postRequest(url: String, json: String) =
        Request.Builder().url(url).post(json.toRequestBody(JSON)).build()

    private fun execute(request: Request): String =
        try {
            // use closes the response once the body has been read, and a response without a body
            // yields "". Only an IOException, whether from the call or from reading the body,
            // reaches the catch.
            client.newCall(request).execute().use { it.body?.string() ?: "" }
        } catch (e: IOException) {
            "error"
        }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()

        /**
         * lazy is synchronized by default, so concurrent first accesses still build a single
         * client.
         */
        val getInstance: HttpClient by lazy { HttpClient() }
    }
}
