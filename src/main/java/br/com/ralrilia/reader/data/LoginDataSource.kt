/*
 * Wraps the app's account HTTP endpoints and Firebase sign-in and Firestore storage behind suspend
 * functions that return Result values. HTTP calls run on Dispatchers.IO through HttpClient, and
 * the reply text is parsed with Gson into model classes. The client signals failure by returning
 * "error" or, for login, a reply starting with "error:". login and signup produce an AuthResult
 * whose jwt signInFirebase exchanges for a Firebase user, persisting it through UserManager only
 * when a user comes back.
 */
package br.com.ralrilia.reader.data

import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.AuthResult
import br.com.ralrilia.reader.model.ForgotResponse
import br.com.ralrilia.reader.model.Result
import br.com.ralrilia.reader.model.VerifyResult
import br.com.ralrilia.reader.service.HttpClient
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import timber.log.Timber

class LoginDataSource {

    suspend fun login(authJson: String): Result<AuthResult> {
        return withContext(Dispatchers.IO) {
            try {
                val response = HttpClient.getInstance.post("https://auth-beta.example/v2/signin.json", authJson)
                Timber.tag("LoginDataSource").d("Login response received")
                
                // A reply beginning with "error:" carries a server message, and the text after
                // "error: " becomes the Error's message. For example, "error: bad password" gives
                // "bad password".
                if (response.startsWith("error:")) {
                    val errorMessage = response.substringAfter("error: ")
                    Timber.tag("LoginDataSource").e("Login error: $errorMessage")
                    return@withContext Result.Error(Exception(errorMessage))
                }
                
                try {
                    val authResult = Gson().fromJson(response, AuthResult::class.java)
                    // Gson returns null for an empty reply instead of throwing, so that case is
                    // checked here as well as in the catch.
                    if (authResult == null) {
                        Timber.tag("LoginDataSource").e("Failed to parse auth result")
                        return@withContext Result.Error(Exception("Falha ao processar resposta do servidor"))
                    }
                    Result.Success(authResult)
                } catch (e: Exception) {
                    Timber.tag("LoginDataSource").e(e, "Error parsing JSON response")
                    Result.Error(Exception("Falha ao processar resposta do servidor"))
                }
            } catch (e: Exception) {
                Timber.tag("LoginDataSource").e(e, "Network error")
                Result.Error(Exception("Não foi possível estabelecer uma conexão."))
            }
        }
    }

    suspend fun recoverRequest(json: String): Result<ForgotResponse> {
        return withContext(Dispatchers.IO) {
            val authJSON = HttpClient.getInstance.post("https://auth-beta.example/v2/recover.json" , json)

            // Nothing here catches exceptions, so a throwing post or malformed JSON propagates to
            // the caller.
            if ( authJSON == "error" ) {
                return@withContext Result.Error(Exception("Falha de comunicação com o servidor."))
            }

            // Keep only the text up to the first closing brace
            val cleaned = authJSON.split("}")[0] + "}"
            // For example, `{"status":"ok"}extra` is split into `{"status":"ok"` and `extra`, and
            // appending the brace restores `{"status":"ok"}`.
            val authCleaned: ForgotResponse = Gson().fromJson(cleaned, ForgotResponse::class.java)

            return@withContext Result.Success<ForgotResponse>(authCleaned)
        }
    }

    suspend fun signInFirebase(data: AuthResult): FirebaseUser? {
        try {
            // await suspends until the token sign-in finishes and throws on failure. The caller
            // gets null either for that failure or when no user is returned.
            val result = Firebase.auth.signInWithCustomToken(data.jwt).await()
            val user = result.user
            if ( user != null ) {
                UserManager.persistData( data )
                return user
            } else {
                return null
            }
        } catch (e: Exception) {
            return null
        }
    }

    suspend fun saveFirebaseLogin( data: VerifyResult ) : Result<Boolean>  {
        try {
            // The document id is the verified account's results id, so each account has at most
            // one login document.
            val db = FirebaseFirestore.getInstance().collection("login").document(data.results.id)
            val snapshot = db.get().await()

            // An existing document is left untouched, so both branches report Success(true). Only
            // Firestore exceptions produce an Error.
            if ( snapshot.exists() ) {
                Timber.d("Dados de login já existem")
                return Result.Success(true)
            } else {
                // With merge, only the fields present in data are written.
                db.set(data, SetOptions.merge()).await()
                Timber.d("Dados de login gravados")
                return Result.Success(true)
            }
        } catch (e: Exception) {
            Timber.e(e, "Erro ao gravar dados de login")
            return Result.Error(e)
        }
    }

    suspend fun makeCPBVerificationRequest(url: String): Result<VerifyResult> {
        return withContext(Dispatchers.IO) {
            val authJSON = HttpClient.getInstance.get(url)

            // The URL comes entirely from the caller and is fetched with GET; as in signup, parse
            // errors are not caught.
            if ( authJSON == "error" ) {
                return@withContext Result.Error(Exception("Falha de comunicação com o servidor."))
            }

            val authCleaned: VerifyResult = Gson().fromJson(authJSON, VerifyResult::class.java)

            return@withContext Result.Success<VerifyResult>(authCleaned)
        }
    }

    suspend fun signup(json: String): Result<AuthResult> {
        return withContext(Dispatchers.IO) {
            val authJSON = HttpClient.getInstance.post("https://auth-beta.example/v2/signup.json" , json)

            if ( authJSON == "error" ) {
                return@withContext Result.Error(Exception("Falha de comunicação com o servidor."))
            }

            val authCleaned: AuthResult = Gson().fromJson(authJSON, AuthResult::class.java)

            return@withContext Result.Success<AuthResult>(authCleaned)
        }
    }

}
