package br.com.ralrilia.reader.utils

/**
 * Names the two voucher kinds: ecommerce and education.
 */
enum class VoucherType {
    ECOMMERCE,
    EDUCATION
}
