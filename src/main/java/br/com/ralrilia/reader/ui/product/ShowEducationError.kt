/*
 * Publishes the given message as the voucher error state.
 */
package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.ui.VoucherState

fun ProductViewModel.showEducationError(message: String) {
    _voucherState.value = VoucherState.Error(message)
}
