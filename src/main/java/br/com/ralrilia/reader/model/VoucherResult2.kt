/*
 * Carries the outcome of several voucher operations as optional success and error pairs, all
 * defaulting to null.
 */
package br.com.ralrilia.reader.model

data class VoucherResult2(
    val success: VoucherResultEcommerce? = null,
    val error: String? = null,
    val successEducation: VoucherResult? = null,
    val errorEducation: String? = null,
    val successSet: String? = null,
    val errorSet: String? = null,
    val successPurchase: String? = null,
    val errorPurchase: String? = null,
    )
