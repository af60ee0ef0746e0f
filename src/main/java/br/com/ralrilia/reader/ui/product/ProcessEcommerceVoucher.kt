/*
 * Applies a valid e-commerce voucher from the response to the book, and otherwise treats the
 * entered text as an education voucher.
 */
package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.helper.JsonHelper
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.ui.VoucherState

import com.google.gson.JsonObject

fun ProductViewModel.processEcommerceVoucher(
    statusCode: Int,
    result: JsonObject,
    book: Book2,
    voucherContent: String
) {
    try {
        val voucherEcommerce = JsonHelper.getJsonVoucherEcommerce(statusCode, result)

        if (isValidEcommerceVoucher(voucherEcommerce)) {
            setEcommerceVoucher(voucherEcommerce, book)
        } else {
            educationVoucher(voucherContent, book)
        }
    } catch (e: Exception) {
        // An exception from parsing or from either branch becomes an error state, with a fixed
        // message when the exception has none.
        _voucherState.value = VoucherState.Error(e.message ?: "Erro ao processar voucher")
    }
}
