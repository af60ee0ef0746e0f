/*
 * Gson target for a voucher reply holding a code, a message and a nested Results object.
 */
package br.com.ralrilia.reader.model

import com.google.gson.annotations.SerializedName

/**
 * All fields have defaults, so Gson can build it and keys absent from the JSON keep them.
 */
data class VoucherResponse(
    @SerializedName("code")
    var code: Int = 0,
    @SerializedName("message")
    var message: String = "",
    @SerializedName("results")
    var results: Results = Results()
) {
    data class Results(
        @SerializedName("expiryDate")
        var expiryDate: String = "",
        @SerializedName("productsIds")
        var productsIds: String = "",
        @SerializedName("voucherCode")
        var voucherCode: String = "",
        @SerializedName("voucherId")
        var voucherId: Int = 0
    )
}
