/*
 * Wraps an operation outcome: ret is compared with the constants below, alongside an optional
 * voucher and texts.
 */
package br.com.ralrilia.reader.model

// To control result status
class VoucherResult(var ret: Int, var voucher: Voucher? = null, var msg: String? = "", var error: String? = "") {
    companion object {
        const val IS_FAILURE = 0
        const val IS_SUCCESSFUL = 1
    }
}
