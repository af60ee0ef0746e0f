/*
 * Sets the voucher state to an error that carries the given message.
 */
package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.ui.VoucherState

/**
 * Exibe erro de voucher
 */
fun ProductViewModel.showVoucherError(message: String) {
    _voucherState.value = VoucherState.Error(message)
}
