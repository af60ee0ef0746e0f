/*
 * Carries optional text and flag values, each null unless given.
 */
package br.com.ralrilia.reader.model

data class ViewResult (
    val text: String? = null,
    val boolean: Boolean? = null,
)
