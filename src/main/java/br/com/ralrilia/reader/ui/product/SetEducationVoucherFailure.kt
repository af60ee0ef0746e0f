/*
 * Reports an education voucher failure as an error voucher state.
 */
package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.ui.VoucherState

fun ProductViewModel.setEducationVoucherFailure(message: String) {
    _voucherState.value = VoucherState.Error(message)
}
