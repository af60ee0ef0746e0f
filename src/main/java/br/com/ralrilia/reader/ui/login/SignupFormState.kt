package br.com.ralrilia.reader.ui.login

import com.google.gson.annotations.SerializedName

/**
 * Data validation state of the signup form.
 */
data class SignupFormState(
    @SerializedName("firstnameError")
    val firstnameError: Int? = null,
    @SerializedName("lastnameError")
    val lastnameError: Int? = null,
    @SerializedName("emailError")
    val emailError: Int? = null,
    @SerializedName("repeatEmailError")
    val repeatEmailError: Int? = null,
    @SerializedName("passwordError")
    val passwordError: Int? = null,
    @SerializedName("repeatPasswordError")
    val repeatPasswordError: Int? = null,
    @SerializedName("termsSwitchCheckedError")
    val termsSwitchCheckedError: Int? = null,
    @SerializedName("policiesSwitchCheckedError")
    val policiesSwitchCheckedError: Int? = null,
    @SerializedName("isDataValid")
    val isDataValid: Boolean = false
)
