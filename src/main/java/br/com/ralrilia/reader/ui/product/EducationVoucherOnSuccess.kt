/*
 * Validates an education voucher response, then either applies it to the book or posts an error
 * voucher state.
 */
package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.helper.JsonHelper
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.ui.VoucherState
import com.google.gson.JsonObject

fun ProductViewModel.educationVoucherOnSuccess(
    statusCode: Int,
    result: JsonObject,
    book: Book2
) {
    try {
        val voucher = JsonHelper.getJsonVoucherEducation(statusCode, result)
        if (isValidEducationVoucher(voucher)) {
            setEducationVoucher(voucher, book)
        } else {
            _voucherState.value = VoucherState.Error(
                message = "Voucher inválido ou expirado"
            )
        }
    } catch (e: Exception) {
        // Any exception from parsing or applying lands here, and a null exception message falls
        // back to a fixed text.
        _voucherState.value = VoucherState.Error(
            message = e.message ?: "Erro ao processar voucher"
        )
    }
}
