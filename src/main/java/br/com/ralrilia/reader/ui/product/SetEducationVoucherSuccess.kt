/*
 * On education voucher success, passes the book straight to setUpdatePurchase.
 */
package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.model.Book2

fun ProductViewModel.setEducationVoucherSuccess(book: Book2) {
    setUpdatePurchase(book)
}
