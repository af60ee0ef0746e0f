/*
 * Retrofit declarations for the backend, where lookups use GET with query parameters and updates
 * or generation use POST; each returns a Call that runs only when executed or enqueued. The
 * encoded = true query values are inserted as-is, so callers must pass already URL-encoded
 * strings.
 */
package br.com.ralrilia.reader.service

import br.com.ralrilia.reader.model.Banner
import br.com.ralrilia.reader.model.VoucherResponse

import com.google.gson.JsonObject

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface Service {

    @GET("bannersApp.json")
    fun banner(@Query(value = "id_app", encoded = true) id_app:Int): Call<Banner>

    @GET("order/validVoucher.json")
    fun voucher(@Query(value = "voucherCode", encoded = true) voucherCode:String): Call<JsonObject>

    @GET("dia-professor/busca-voucher")
    fun voucherEdu(@Query(value = "voucher", encoded = true) voucher:String): Call<JsonObject>

    /**
     * The id is substituted into the path segment.
     */
    @POST("dia-professor/atualiza-voucher/{id}")
    fun setEduVoucher(@Path("id") id:Int): Call<JsonObject>

    @POST("product/setVoucher.json")
    fun setVoucher(@Body jsonString:String): Call<JsonObject>

    @POST("order/generateVoucher.json")
    fun generateVoucher(@Body jsonString:String): Call<VoucherResponse>

    /**
     * The id_app is fixed at 1 in the URL, unlike banner, which takes it as a parameter.
     */
    @POST("product/bannersApp.json?id_app=1")
    fun banners(@Body info:RequestBody): Call<Banner>
}
