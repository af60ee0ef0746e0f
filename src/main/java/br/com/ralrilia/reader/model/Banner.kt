/*
 * Holds a numeric code, a message and a list of nested Result entries. Every property is nullable
 * and defaults to null, so a field not set at construction stays null and callers must check it.
 */
package br.com.ralrilia.reader.model

import java.net.URL

/**
 * Because every constructor parameter has a default, Kotlin also generates a no-argument
 * constructor on the JVM.
 */
data class Banner (
    var code: Int? = null,
    var message: String? = null,
    var results: List<Result>? = null
) {
    /**
     * Here banner is a java.net.URL, while link and image remain plain strings.
     */
    data class Result (
        var id_banner_arquivo: Int? = null,
        var banner: URL? = null,
        var id_produto: Int? = null,
        var link: String? = null,
        var title: String? = null,
        var description: String? = null,
        var peso: Double? = null,
        var author_name: String? = null,
        var price: Double? = null,
        var promocional_price: Double? = null,
        var detail: String? = null,
        var image: String? = null,
        var ordem: Int? = null,
        var videoID: String? = null,
        var estoque: Int?= null,
        var temRelacao: Int?= null,
        var Desconto: String?= null,
        var temBrinde: Int?= null,
        var id_brinde_gsa: Int?= null,
        var id_brinde_item: Int?= null,
        var brindeDescricao: String?= null,
        var Assinatura: Int?=null
    )
}
