/*
 * Error is Result<Nothing>, so with covariant T it fits any Result<T>, and a when over both cases
 * needs no else.
 */
package br.com.ralrilia.reader.model

/**
 * Outcome of a data source call: the data on success, or the exception that stopped it.
 * Success never carries null (T & Any), even when T is nullable; a missing value is an Error.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T & Any) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
}
