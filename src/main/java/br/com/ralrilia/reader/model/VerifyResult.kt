/*
 * Gson maps the JSON fields results, message and status onto this verification reply.
 */
package br.com.ralrilia.reader.model

import com.google.gson.annotations.SerializedName

data class VerifyResult(
    @SerializedName("results") val results: PassportTokenVerificationResponse,
    @SerializedName("message") val message: String,
    @SerializedName("status") val status: Int
)
