/*
 * An OkHttp application interceptor that reads the system property again on every request. Setting
 * or clearing the property therefore takes effect without rebuilding the client.
 */
package br.com.ralrilia.reader.service

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Aponta todas as chamadas HTTP do app para o servidor de testes quando a propriedade de sistema
 * reader.stub.server está definida (ex.: "http://127.0.0.1:8089"). Só esquema, host e porta mudam;
 * caminho e query ficam como no código. Sem a propriedade, a URL original é usada.
 */
object ServerRedirect : Interceptor {

    const val PROPERTY = "reader.stub.server"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A value that toHttpUrlOrNull cannot parse, such as one without a scheme, is treated like
        // a missing property, and the request goes out unchanged.
        val server = System.getProperty(PROPERTY)?.toHttpUrlOrNull() ?: return chain.proceed(request)
        val url = request.url.newBuilder()
            .scheme(server.scheme)
            .host(server.host)
            .port(server.port)
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
