/*
 * Wraps an e-commerce voucher lookup, where code defaults to -1, message to empty and
 * IS_SUCCESSFUL is 200.
 */
package br.com.ralrilia.reader.model

class VoucherResultEcommerce(
    var results: VoucherEcommerce? = null,
    var code: Int?=-1,
    var message: String?=""
){
    companion object{
        const val IS_SUCCESSFUL = 200
    }
}
