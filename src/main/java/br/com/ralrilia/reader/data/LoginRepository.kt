/*
 * Wraps LoginDataSource and caches successful sign-in, sign-up, verification and password-recovery
 * results in memory, passing every Result back unchanged to the caller. The token cached by signIn
 * or signup gates makeCPBVerificationRequest and saveFirebaseLogin, so one of those must succeed
 * first. Firebase sign-in and sign-up users are not returned but posted to two separate LiveData
 * holders.
 */
package br.com.ralrilia.reader.data

import androidx.lifecycle.MutableLiveData

import br.com.ralrilia.reader.model.AuthResult
import br.com.ralrilia.reader.model.ForgotResponse
import br.com.ralrilia.reader.model.Result
import br.com.ralrilia.reader.model.VerifyResult

import com.google.firebase.auth.FirebaseUser

class LoginRepository(private val dataSource: LoginDataSource) {

    // in-memory cache of the loggedInUser object
    private var authResult: AuthResult? = null
    var signUpResponse: AuthResult? = null
        private set
    var user: VerifyResult? = null
        private set
    /**
     * Filled only by signInFirebase; signUpFirebase posts to firebaseSignUpLvData instead.
     */
    var firebaseUserLvData = MutableLiveData<FirebaseUser>()
    var firebaseSignUpLvData = MutableLiveData<FirebaseUser>()
    private var forgotResponse: ForgotResponse? = null

    suspend fun recoverRequest(json: String): Result<ForgotResponse> {
        val result = dataSource.recoverRequest(json)

        if (result is Result.Success) {
            setForgotResponse(result.data)
        }

        return result
    }

    private fun setForgotResponse(forgotResponse: ForgotResponse?) {
        this.forgotResponse = forgotResponse
    }

    suspend fun signIn(authJson: String): Result<AuthResult> {
        // handle login
        val result = dataSource.login(authJson)

        if (result is Result.Success) {
            setAuthResult(result.data)
        }

        return result
    }

    private fun setAuthResult(authResult: AuthResult?) {
        this.authResult = authResult
    }

    /**
     * postValue lets this run off the main thread; observers receive the user on a later
     * main-thread pass.
     */
    suspend fun signInFirebase(data: AuthResult) =
        firebaseUserLvData.postValue(dataSource.signInFirebase(data))

    fun getFirebaseUserLiveData() = firebaseUserLvData

    suspend fun makeCPBVerificationRequest(): Result<VerifyResult> {
        // A missing or empty cached token fails fast without calling the data source.
        if (authResult == null || authResult!!.token == "") {
            return Result.Error(Exception("Falha de comunicação com o servidor."))
        }
        // The cached token goes into the verify URL as a query parameter.
        val CPB_VERIFICATION_URL =
            "https://sso.example/sso/verify.json?token=${authResult?.token}"

        val result = dataSource.makeCPBVerificationRequest(CPB_VERIFICATION_URL)
        if (result is Result.Success)
            setLoggedInUser(result.data)

        return result
    }

    suspend fun saveFirebaseLogin(data: VerifyResult): Result<Boolean> {
        if (authResult == null || authResult!!.token == "")
            return Result.Error(Exception("Falha de comunicação com o servidor."))

        return dataSource.saveFirebaseLogin(data)
    }

    private fun setLoggedInUser(loggedInUser: VerifyResult?) {
        this.user = loggedInUser
    }

    suspend fun signup(json: String): Result<AuthResult> {
        val result = dataSource.signup(json)
        if (result is Result.Success) {
            setSignUpResponse(result.data)
        }

        return result
    }

    private fun setSignUpResponse(signUpResponse: AuthResult?) {
        this.signUpResponse = signUpResponse
        // Sign-up also fills authResult, so verification and saveFirebaseLogin work right after
        // signup without a separate signIn.
        this.authResult = signUpResponse
    }

    /**
     * Reuses the data source's sign-in call but posts to the sign-up LiveData, keeping the two
     * flows' observers apart.
     */
    suspend fun signUpFirebase(data: AuthResult) =
        firebaseSignUpLvData.postValue(dataSource.signInFirebase(data))
}
