/*
 * Mutable voucher record whose dates and product ids stay plain strings.
 */
package br.com.ralrilia.reader.model

class VoucherEcommerce(
    var voucherId: Int,
    var voucherCode: String,
    var expiryDate: String,
    var utilizationDate: String,
    var prefix: String,
    var productsIds: String,
    var status: Int,
) {
    companion object {
        /**
         * Availability is status 1 here, whereas Voucher uses 0.
         */
        const val IS_AVAILABLE = 1 // Disponível para uso
    }
}
