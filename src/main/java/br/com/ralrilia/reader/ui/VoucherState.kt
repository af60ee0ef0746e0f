/*
 * Voucher flow moves through initial and loading states, then ends in success or error, each with
 * a message.
 */
package br.com.ralrilia.reader.ui

import br.com.ralrilia.reader.utils.VoucherType

// Estados do fluxo de voucher
sealed class VoucherState {
    data object Initial : VoucherState()
    data object Loading : VoucherState()
    /**
     * Voucher type and data default to null.
     */
    data class Success(
        val message: String,
        val voucherType: VoucherType? = null,
        val voucherData: Any? = null
    ) : VoucherState()

    data class Error(val message: String) : VoucherState()
}
