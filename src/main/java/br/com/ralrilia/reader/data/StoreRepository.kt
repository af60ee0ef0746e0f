/*
 * Passes Firestore, preference and dynamic-link reads straight through to StoreDataSource as
 * suspend calls, and posts banner requests to a Retrofit service. getBanners does not suspend: it
 * serialises the given JSON as the request body, enqueues the call, and reports the outcome
 * through APIListener callbacks.
 */
package br.com.ralrilia.reader.data

import android.content.Intent

import br.com.ralrilia.reader.model.Banner
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.model.Progress2
import br.com.ralrilia.reader.model.Result
import br.com.ralrilia.reader.service.RetrofitClient
import br.com.ralrilia.reader.service.Service
import br.com.ralrilia.reader.service.callback.APIListener

import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.firestore.Query

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoreRepository(private val dataSource: StoreDataSource) {

    /**
     * Each repository instance builds its own Service for this base URL.
     */
    val data: Service = RetrofitClient.createService(Service::class.java, "https://api.store.example/v1/")

    suspend fun getAllBooks(mBooksQuery: Query) : List<Book2>{
        return dataSource.get(mBooksQuery)
    }

    suspend fun getCategory() : List<Category2>{
        return dataSource.getCategory()
    }

    suspend fun getProgressBook2(): Result.Success<List<Progress2>> {
        return dataSource.getProgressBook2()
    }

    suspend fun getDynamicLink(intent: Intent): Result<PendingDynamicLinkData?> {
        return dataSource.getDynamicLink(intent)
    }



    /**
     * Only a 200 response with a non-null body reaches onSuccess; a 200 with a null body calls
     * neither listener method.
     */
    fun getBanners(mJson: JSONObject, listener: APIListener<Banner>) {

        // The JSON text is sent as a UTF-8 application/json body.
        val body = mJson.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        val call = data.banners(body)

        call.enqueue(object : Callback<Banner> {
            override fun onResponse(call: Call<Banner>, response: Response<Banner>) {

                // Any status other than 200 is reported as a failure carrying the HTTP status
                // message.
                if (response.code() != 200) {
                    listener.onFailure(response.message())
                    return
                }

                if (response.isSuccessful) {
                    val banner = response.body()
                    if (banner != null) {
                        listener.onSuccess(banner, response.code())

                    }
                }

            }
            // Transport errors reach the listener as an empty message, and the Throwable is
            // discarded.
            override fun onFailure(call: Call<Banner>, t: Throwable) {
                listener.onFailure("")
            }})
    }



}
