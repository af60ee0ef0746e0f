/*
 * Gson maps the JSON keys displayName and email onto these non-null fields.
 */
package br.com.ralrilia.reader.model

import com.google.gson.annotations.SerializedName

data class LoggedInUserView(
    @SerializedName("displayName")
    val displayName: String,
    @SerializedName("email")
    val email: String
)
