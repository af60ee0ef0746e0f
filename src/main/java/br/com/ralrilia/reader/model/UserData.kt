package br.com.ralrilia.reader.model

/**
 * Captures user information.
 */
class UserData(
val id:String,
val email: String,
val username: String,
val lastname: String,
val message: String,
val status: Int
)
