package br.com.ralrilia.reader.model

import com.google.gson.annotations.SerializedName

/**
 * Authentication result : either success (user details) or error message.
 */
data class LoginResult(
    @SerializedName("success")
    val success: LoggedInUserView? = null,
    @SerializedName("error")
    val error: String? = null
)
