package br.com.ralrilia.reader.model

import br.com.ralrilia.reader.ui.login.SignedUpUserView

import com.google.gson.annotations.SerializedName

/**
 * Sign-up result : success (user details) or error message.
 */
data class SignupResult(
    @SerializedName("success")
    val success: SignedUpUserView? = null,
    @SerializedName("error")
    val error: String? = null
)
