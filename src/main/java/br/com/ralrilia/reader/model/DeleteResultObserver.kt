package br.com.ralrilia.reader.model

import com.google.gson.annotations.SerializedName

/**
 * Delete reader result : either success (delete reader details) or error message.
 */
data class DeleteResultObserver(
    @SerializedName("success")
    val success: DeleteView? = null,
    @SerializedName("error")
    val error: String? = null,
)
