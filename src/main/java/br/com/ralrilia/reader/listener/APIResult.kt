/*
 * Failure is APIResult<Nothing>, so with covariant T it can stand for any APIResult<T>.
 */
package br.com.ralrilia.reader.listener

/**
 * Resultado de uma gravação: o dado em caso de sucesso, ou a mensagem de erro para o usuário.
 */
sealed class APIResult<out T> {
    data class Success<out T>(val data: T) : APIResult<T>()
    data class Failure(val message: String) : APIResult<Nothing>()
}
