/*
 * Pairs a success value with an error message for four groups: plain, education, set and purchase.
 */
package br.com.ralrilia.reader.model

/**
 * Every field defaults to null, so any subset may be set.
 */
data class Voucher2 (val success: VoucherResultEcommerce? = null,
                     val error: String? = null,
                     val successEducation: VoucherResult? = null,
                     val errorEducation: String? = null,
                     val successSet: String? = null,
                     val errorSet: String? = null,
                     val successPurchase: String? = null,
                     val errorPurchase: String? = null)
