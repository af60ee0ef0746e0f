/*
 * Carries user fields, or a nonzero error code with its message.
 */
package br.com.ralrilia.reader.bakerdroid.model

class GetResult(
    var id: String = "",
    var email: String = "",
    var nome: String = "",
    var sobrenome:  String = "",
    val error: Int = 0,
    val errorMessage: String = "",
) {
    /**
     * Negative codes also count as errors.
     */
    fun hasError(): Boolean = error != 0
}
