package br.com.ralrilia.reader.ui.login

import com.google.gson.annotations.SerializedName

/**
 * User details post authentication that is exposed to the UI
 */
data class SignedUpUserView(
    @SerializedName("displayName")
    val displayName: String,
    @SerializedName("email")
    val email: String
)
