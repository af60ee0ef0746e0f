/*
 * Routes the reader's product actions. Favorite and purchase writes go straight to the data source
 * as suspend calls. Voucher requests are queued on one of two Retrofit clients, and both clients
 * are built once per repository. All voucher calls share one callback, which reports either the
 * body with its HTTP code or an error message.
 */
package br.com.ralrilia.reader.data

import android.net.Uri
import br.com.ralrilia.reader.listener.APIResult
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.service.RetrofitClient
import br.com.ralrilia.reader.service.Service
import br.com.ralrilia.reader.service.callback.APIListener
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Favoritos e compras vão ao Firestore pelo data source; os vouchers vão às APIs do e-commerce e
 * da rede de escolas (Education).
 */
class ProductRepository(private val dataSource: ProductDataSource) {

    /**
     * Both clients implement the same Service interface, so each endpoint must be called on the
     * client whose API serves it.
     */
    private val ecommerce: Service =
        RetrofitClient.createService(Service::class.java, "https://ecommerce-api-beta.publisher.example/v1/")
    private val education: Service =
        RetrofitClient.createService(Service::class.java, "https://api-usuario.school-network.example/api/v1/")

    /** O livro é favorito do usuário logado quando books/{id}.favorities[uid] é true. */
    fun isFavorite(book: Book2): Boolean =
        UserManager.getUID()?.let { book.favorities?.get(it) } ?: false

    suspend fun setFavorites(book: Book2, favoritesMap: HashMap<String, Any>, state: Boolean): APIResult<String> =
        dataSource.setFavorites(book, favoritesMap, state)

    suspend fun updatePurchases2(book: Book2, updates: HashMap<String, Any>): APIResult<String> =
        dataSource.updatePurchaseStatus2(book, updates)

    /**
     * Uri.encode percent-escapes reserved characters such as spaces and slashes in the code before
     * it goes into the request.
     */
    fun ecommerceVoucher(voucherCode: String, listener: APIListener<JsonObject>) =
        ecommerce.voucher(Uri.encode(voucherCode)).enqueue(callback(listener))

    fun educationVoucher(voucher: String, listener: APIListener<JsonObject>) =
        education.voucherEdu(Uri.encode(voucher)).enqueue(callback(listener))

    /** params: JSON de JsonHelper.getVoucherInfo (cliente, status e código do voucher). */
    fun setEcommerceVoucher(params: String, listener: APIListener<JsonObject>) =
        ecommerce.setVoucher(params).enqueue(callback(listener))

    fun setEducationVoucher(voucherId: Int, listener: APIListener<JsonObject>) =
        education.setEduVoucher(voucherId).enqueue(callback(listener))

    /**
     * Um corpo JSON chega em onSuccess com o status HTTP; sem corpo, a mensagem de erro do servidor
     * ("message" no e-commerce, "erro" na Education) chega em onFailure.
     */
    private fun callback(listener: APIListener<JsonObject>) = object : Callback<JsonObject> {
        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            // Retrofit gives a null body for non-2xx responses, so those replies go to
            // errorMessage with their error body.
            val body = response.body()
            if (body != null) {
                listener.onSuccess(body, response.code())
            } else {
                listener.onFailure(errorMessage(response.errorBody()?.string()))
            }
        }

        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            // Transport failures have no HTTP response and report the same fixed message as an
            // unreadable error body.
            listener.onFailure("Falha de comunicação com o servidor.")
        }
    }

    private fun errorMessage(body: String?): String = try {
        // Example: {"erro":"x"} has no message key, so x is returned; a body that is not a JSON
        // object, or has neither key, ends in the catch and yields the fixed message.
        val json = JsonParser.parseString(body).asJsonObject
        (json.get("message") ?: json.get("erro")).asString
    } catch (e: Exception) {
        "Falha de comunicação com o servidor."
    }
}
