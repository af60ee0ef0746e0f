/*
 * Wraps an optional Banner with nullable success and error strings.
 */
package br.com.ralrilia.reader.model

data class BannerResult (
    val bannerList : Banner? = null,
    val success: String? = null,
    val error: String? = null
)
