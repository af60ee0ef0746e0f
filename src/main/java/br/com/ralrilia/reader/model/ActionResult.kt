/*
 * Sealed, so a when over Success and Error needs no else branch.
 */
package br.com.ralrilia.reader.model

/**
 * Outcome of an action on the product page, with the message shown to the user.
 */
sealed class ActionResult {
    data class Success(val message: String) : ActionResult()
    data class Error(val message: String) : ActionResult()
}
