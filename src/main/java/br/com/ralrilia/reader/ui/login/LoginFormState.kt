package br.com.ralrilia.reader.ui.login

import com.google.gson.annotations.SerializedName

/**
 * Data validation state of the login form.
 */
data class LoginFormState(
    @SerializedName("emailError")
    val emailError: Int? = null,
    @SerializedName("passwordError")
    val passwordError: Int? = null,
    @SerializedName("isDataValid")
    val isDataValid: Boolean = false
)
