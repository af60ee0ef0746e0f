package br.com.ralrilia.reader.model

import com.google.gson.annotations.SerializedName

/**
 * User returned by the SSO token verification. Defaults give Gson a no-arg constructor.
 */
data class PassportTokenVerificationResponse(
    @SerializedName("id") val id: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("nome") val nome: String = "",
    @SerializedName("sobrenome") val sobrenome: String = ""
)
