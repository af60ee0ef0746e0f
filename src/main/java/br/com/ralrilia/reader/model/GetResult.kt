/*
 * Carries user id, email, nome and sobrenome, plus an error code and message fixed at
 * construction.
 */
package br.com.ralrilia.reader.model

class GetResult(id: String = "",
                email: String = "",
                nome: String = "",
                sobrenome: String = "",
                error: Int = 0,
                errorMessage: String = "") {

    var id: String = id
    var email: String = email
    var nome: String = nome
    var sobrenome: String = sobrenome

    val error: Int = error
    val errorMessage: String = errorMessage

    /**
     * Any nonzero code, including negative, counts as an error.
     */
    fun hasError(): Boolean {
        return error != 0
    }
}
