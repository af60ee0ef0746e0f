package br.com.ralrilia.reader.model

class Voucher(var idVoucher: Int, voucherValue: String, var dataExpiracao: String, var status: Int) {
    companion object {
        /**
         * Here 0 means available, while VoucherEcommerce uses 1 for that state.
         */
        const val IS_AVAILABLE = 0 // Disponível para uso
        const val IS_UNAVAILABLE = 1 // Indisponível para uso
    }
}
