/*
 * Sends a JSON body by POST and blocks until the response arrives, using the shared OkHttp client
 * from HttpClient.
 */
package br.com.ralrilia.reader.bakerdroid.service;

import java.io.IOException;

import br.com.ralrilia.reader.service.HttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Cliente HTTP das tarefas antigas (LoginTask, ForgotTask): POST de JSON, síncrono, sobre o
 * OkHttpClient do HttpClient. Devolve o corpo da resposta e lança IOException sem conexão.
 */
public class HttpClientWeb {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public String post(String url, String json) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
        // Closing the response frees the connection. Error status codes do not throw: their body
        // is returned, or "" when there is none.
        try (Response response = HttpClient.Companion.getGetInstance().getClient().newCall(request).execute()) {
            return response.body() == null ? "" : response.body().string();
        }
    }
}
