/*
 * Handles account sign-up, sign-in and anonymous sign-in. It keeps the resulting session in
 * preferences. signUp and signIn post credentials through HttpClient and parse the reply with
 * JsonHelper. They then sign into Firebase with the returned custom token, save the tokens and
 * fetch the user's profile. Each outcome is reported through CustomCenterListener.resultReturned,
 * never through a return value. Every method reads the shared context field, so instance() must be
 * called first; the network callbacks cast that context to Activity to show toasts. userSession
 * and isSignedIn rebuild state from the stored preference keys on each read.
 */
package br.com.ralrilia.reader.bakerdroid.util

import android.app.Activity
import android.content.Context
import android.util.Log

import br.com.ralrilia.reader.bakerdroid.helper.JsonHelper
import br.com.ralrilia.reader.bakerdroid.listener.CustomCenterListener
import br.com.ralrilia.reader.bakerdroid.model.AuthResult
import br.com.ralrilia.reader.bakerdroid.model.GetResult
import br.com.ralrilia.reader.bakerdroid.util.extension.toast
import br.com.ralrilia.reader.helper.PreferenceHelper
import br.com.ralrilia.reader.model.UserSession
import br.com.ralrilia.reader.service.HttpClient

import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException

object UserManager {
    /**
     * Shared by every method and replaced by each instance() call, including for callbacks still
     * pending. The signUp and signIn callbacks cast it to Activity, so a non-Activity context
     * makes those casts throw ClassCastException.
     */
    var context: Context? = null
    var doRestorePurchases = false

    fun setRestorePurchases(doRestorePurchases: Boolean) {
        UserManager.doRestorePurchases = doRestorePurchases
    }

    @JvmStatic
    val UID: String
        get() {
            // The !! throws a NullPointerException when no Firebase user is signed in, so auth(),
            // signUp() or signIn() must have succeeded first.
            val mAuth = FirebaseAuth.getInstance().currentUser
            return mAuth!!.uid
        }

    /**
     * Returns this same object, so it works only as a setter for the shared context. A null
     * argument throws at the !! before anything is stored.
     */
    @JvmStatic
    fun instance(context: Context?): UserManager {
        this.context = context!!
        return this
    }

    const val PREF_USER_SESSION = "br.com.ralrilia.escolasabatina.session"
    /**
     * Results reach the caller only through resultReturned. Every failure path passes false with
     * two empty strings. The JSONException can only come from building the request, because the
     * response parsing happens later inside the callbacks.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun signUp(name: String, lastname: String, username: String, password: String) {
        val signUpRequest = JsonHelper.getSignUp(name, lastname, username, password)
        HttpClient.getInstance.postAsync(Constants.URLSIGNUP, signUpRequest, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // OkHttp runs this callback on a background thread, so the toast is posted to the
                // UI thread with runOnUiThread.
                Log.d(UserManager::class.java.simpleName, "Error CPB Comunication")
                (context as Activity).runOnUiThread { (context as Activity).toast("Erro de Comunicação com a CPB") }
                CustomCenterListener.getInstance()
                        .resultReturned(false, "", "")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // The success value passed first to resultReturned. It stays false on every
                // failure path and becomes true only after the user-data GET succeeds.
                var loginSucceeded = false
                // A non-2xx status falls to the else branch below, which reports false without
                // reading the body.
                if (response.isSuccessful) {
                    val responseBody = response.body
                    // The body can be read only once, so the string is kept and passed straight to
                    // the parser.
                    val cpbToken = responseBody!!.string()
                    val authResult = JsonHelper.getSignResponse(cpbToken)
                    // A nonzero error code stops the flow here, before the Firebase sign-in, so
                    // nothing is persisted.
                    if (authResult.error != 0) {
                        (context as Activity).runOnUiThread { (context as Activity).toast(authResult.errorMessage) }
                        Log.e("Signup Error", authResult.errorMessage)
                        CustomCenterListener.getInstance()
                                .resultReturned(loginSucceeded, "", "")
                        return
                    }
                    // The token becomes the path suffix of the profile request. For a token "abc"
                    // the GET goes to UrlAuthPassaportGetter followed by "abc".
                    val URLGETPASSAPORT = authResult.token
                    // persistData(authResult) must run inside the success listener, because it
                    // reads currentUser!!.uid, which is set only once this custom-token sign-in
                    // completes.
                    FirebaseAuth.getInstance().signInWithCustomToken(authResult.jwt)
                            .addOnSuccessListener {
                                persistData(authResult)
                                HttpClient.getInstance.getAsync(Constants.UrlAuthPassaportGetter + URLGETPASSAPORT, object : Callback {
                                    override fun onFailure(call: Call, e: IOException) {
                                        Log.d(UserManager::class.java.simpleName, "Erro de Comunicação com a CPB")
                                        (context as Activity).runOnUiThread { (context as Activity).toast("Erro de Comunicação com a CPB") }
                                        CustomCenterListener.getInstance()
                                                .resultReturned(loginSucceeded, "", "")
                                    }

                                    @Throws(IOException::class)
                                    override fun onResponse(call: Call, response: Response) {
                                        if (response.isSuccessful) {
                                            // This assignment writes the loginSucceeded var
                                            // captured from the enclosing onResponse. It is the
                                            // only place in signUp where the value becomes true.
                                            loginSucceeded = true
                                            val responseBody = response.body
                                            val token = responseBody!!.string()
                                            val getResult = JsonHelper.getGetResponse(token)
                                            persistData(getResult)
                                            // The caller receives the raw profile JSON string, not
                                            // the parsed GetResult, together with the Firebase
                                            // uid.
                                            CustomCenterListener.getInstance()
                                                    .resultReturned(loginSucceeded, token, FirebaseAuth.getInstance().currentUser!!.uid)
                                        } else {
                                            (context as Activity).runOnUiThread { (context as Activity).toast("Falha ao recuperar dados do usuário.") }
                                            CustomCenterListener.getInstance()
                                                    .resultReturned(loginSucceeded, "", "")
                                        }
                                    }
                                })
                            }
                            .addOnFailureListener {
                                (context as Activity).runOnUiThread { (context as Activity).toast("Erro de Autenticação com o Firebase") }
                                // Reports failure and then writes NEW_USER as false. The tokens
                                // are not cleared, and none were saved on this path anyway,
                                // because persistData runs only on success.
                                CustomCenterListener.getInstance()
                                        .resultReturned(loginSucceeded, "", "")
                                PreferenceHelper.saveCustomData(context, Constants.NEW_USER, false)
                            }
                } else {
                    (context as Activity).runOnUiThread { (context as Activity).toast("Erro de Comunicação com a CPB") }
                    CustomCenterListener.getInstance()
                            .resultReturned(loginSucceeded, "", "")
                }
            }
        })
    }

    /**
     * Follows the same chain as signUp. It checks errors with hasError() instead of the error
     * code, and it writes USER_ANONYMOUS as false before persistData runs.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun signIn(username: String, password: String) {
        // Both locals are captured and changed by the nested callbacks. loginSucceeded stays false
        // on every path except a successful profile GET.
        var loginSucceeded = false
        var getResponseFinal: Response? = null
        val authPassaporte = JsonHelper.getAuthPassaporte(username, password)
        HttpClient.getInstance.postAsync(Constants.URLSIGN, authPassaporte, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d(UserManager::class.java.simpleName, "Erro de Comunicação com a CPB")
                (context as Activity).runOnUiThread { (context as Activity).toast("Erro de Comunicação com a CPB") }
                CustomCenterListener.getInstance()
                        .resultReturned(loginSucceeded, "", "")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    val responseBody = response.body
                    val cpbToken = responseBody!!.string()
                    val authResult = JsonHelper.getSignResponse(cpbToken)
                    // The token is read before the error check, so it is taken even from a reply
                    // that turns out to be an error.
                    val URLGETPASSAPORT = authResult.token
                    if (authResult.hasError()) {
                        (context as Activity).runOnUiThread { (context as Activity).toast(authResult.errorMessage) }
                        CustomCenterListener.getInstance()
                                .resultReturned(loginSucceeded, "", "")
                        return
                    }
                    FirebaseAuth.getInstance().signInWithCustomToken(authResult.jwt).addOnSuccessListener {
                        // Runs only after the Firebase sign-in succeeds, so a failed sign-in
                        // leaves the previous anonymous flag untouched.
                        PreferenceHelper.saveCustomData(context, Constants.USER_ANONYMOUS, false)
                        persistData(authResult)
                        HttpClient.getInstance.getAsync(Constants.UrlAuthPassaportGetter + URLGETPASSAPORT, object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                Log.d(UserManager::class.java.simpleName, "Erro de Comunicação com a CPB")
                                (context as Activity).runOnUiThread { (context as Activity).toast("Erro de Comunicação com a CPB") }
                                CustomCenterListener.getInstance()
                                        .resultReturned(loginSucceeded, "", "")
                            }

                            @Throws(IOException::class)
                            override fun onResponse(call: Call, response: Response) {
                                if (response.isSuccessful) {
                                    loginSucceeded = true
                                    getResponseFinal = response
                                    val responseBody = response.body
                                    val token = responseBody!!.string()
                                    val getResult = JsonHelper.getGetResponse(token)
                                    persistData(getResult)
                                    CustomCenterListener.getInstance()
                                            .resultReturned(loginSucceeded, token, FirebaseAuth.getInstance().currentUser!!.uid)
                                } else {
                                    (context as Activity).runOnUiThread { (context as Activity).toast("Falha ao recuperar dados do usuário.") }
                                    CustomCenterListener.getInstance()
                                            .resultReturned(loginSucceeded, "", "")
                                }
                            }
                        })
                    }.addOnFailureListener {
                        // This listener is reached when the custom-token sign-in fails. It does
                        // not run when the earlier POST fails.
                        Log.e("Login Error", "Erro de Autenticação com o Firebase")
                        (context as Activity).runOnUiThread { (context as Activity).toast("Erro de Autenticação com o Firebase") }
                        CustomCenterListener.getInstance()
                                .resultReturned(loginSucceeded, "", "")
                        PreferenceHelper.saveCustomData(context, Constants.NEW_USER, false)
                    }
                } else {
                    (context as Activity).runOnUiThread { (context as Activity).toast("Erro de Comunicação com a CPB") }
                    CustomCenterListener.getInstance()
                            .resultReturned(loginSucceeded, "", "")
                }
            }
        })
    }

    /**
     * Writes the tokens, the uid and the flags that make isSignedIn read true: USER_ANONYMOUS is
     * set to false. The uid is saved both through PreferenceHelper and through Utils, along with
     * isLogged. It throws NullPointerException if the context is null or no Firebase user is
     * signed in.
     */
    fun persistData(authResult: AuthResult) {
        PreferenceHelper.saveCustomData(context, Constants.USER_CPBTOKEN, authResult.token)
        PreferenceHelper.saveCustomData(context, Constants.USER_JWTTOKEN, authResult.jwt)
        PreferenceHelper.saveCustomData(context, Constants.USER_UID, FirebaseAuth.getInstance().currentUser!!.uid)
        Log.e("UID", FirebaseAuth.getInstance().currentUser!!.uid)
        PreferenceHelper.saveCustomData(context, Constants.USER_AUTOSIGNIN, true)
        PreferenceHelper.saveCustomData(context, "USER_ISACTIVE", true)
        PreferenceHelper.saveCustomData(context, Constants.USER_ANONYMOUS, false)
        Utils.saveToPreference(context!!, Constants.isLogged, true)
        Utils.saveToPreference(context!!, Constants.USER_UID, FirebaseAuth.getInstance().currentUser!!.uid)
    }

    /**
     * Blanks the tokens and profile fields and marks the session anonymous, while USER_AUTOSIGNIN
     * stays true. Because the keys still exist, userSession afterwards reads an empty uid and
     * empty tokens, not the "-1" defaults it gives for missing keys.
     */
    fun clearData() {
        PreferenceHelper.saveCustomData(context, Constants.USER_CPBTOKEN, "")
        PreferenceHelper.saveCustomData(context, Constants.USER_JWTTOKEN, "")
        PreferenceHelper.saveCustomData(context, Constants.USER_UID, "")
        PreferenceHelper.saveCustomData(context, Constants.USER_AUTOSIGNIN, true)
        PreferenceHelper.saveCustomData(context, "USER_ISACTIVE", false)
        PreferenceHelper.saveCustomData(context, Constants.USER_ANONYMOUS, true)
        PreferenceHelper.saveCustomData(context, "USER_KEY_ID", "")
        PreferenceHelper.saveCustomData(context, "USER_EMAIL", "")
        PreferenceHelper.saveCustomData(context, Constants.USER_NAME, "")
        PreferenceHelper.saveCustomData(context, Constants.USER_KEY_LASTNAME, "")
    }

    /**
     * Stores the four profile fields from the user-data GET. clearData blanks exactly these same
     * keys.
     */
    fun persistData(getResult: GetResult) {
        PreferenceHelper.saveCustomData(context, "USER_KEY_ID", getResult.id)
        PreferenceHelper.saveCustomData(context, "USER_EMAIL", getResult.email)
        PreferenceHelper.saveCustomData(context, Constants.USER_NAME, getResult.nome)
        PreferenceHelper.saveCustomData(context, Constants.USER_KEY_LASTNAME, getResult.sobrenome)
    }

    fun signInRenew() {
        TODO("fazer processo de renovação de autenticação")
    }

    fun verifyAccountExist() {
    }

    /**
     * Initializes Firebase with the shared context and starts an anonymous sign-in. Nothing is
     * reported to CustomCenterListener here; success only writes preferences and failure only
     * shows a toast.
     */
    fun auth() {
        FirebaseApp.initializeApp(context!!)
        val mAuth = FirebaseAuth.getInstance()
        val mTask = mAuth.signInAnonymously()
        // Stores "-1" for both tokens, which matches the defaults userSession returns for missing
        // keys. An anonymous session and an empty store therefore read the same tokens and differ
        // only in uid and the flags.
        mTask.addOnSuccessListener { authResult ->
            PreferenceHelper.saveCustomData(context, Constants.USER_CPBTOKEN, "-1")
            PreferenceHelper.saveCustomData(context, Constants.USER_JWTTOKEN, "-1")
            PreferenceHelper.saveCustomData(context, Constants.USER_UID, FirebaseAuth.getInstance().currentUser!!.uid)
            PreferenceHelper.saveCustomData(context, Constants.USER_AUTOSIGNIN, true)
            PreferenceHelper.saveCustomData(context, "USER_ISACTIVE", true)
            PreferenceHelper.saveCustomData(context, Constants.USER_ANONYMOUS, true)
        }.addOnFailureListener { e -> context!!.toast("Verifique sua conexão!") }
    }




    /**
     * Rebuilt from preferences on every read. Missing keys give "-1" for the strings, true for the
     * anonymous flag and false for auto sign-in.
     */
    val userSession: UserSession
        get() = UserSession(
                uid = PreferenceHelper.getCustomPreference<String>(context!!, Constants.USER_UID, "-1")!!,
                jwtToken = PreferenceHelper.getCustomPreference<String>(context!!, Constants.USER_JWTTOKEN, "-1")!!,
                cpbToken = PreferenceHelper.getCustomPreference<String>(context!!, Constants.USER_CPBTOKEN, "-1")!!,
                anonymous = PreferenceHelper.getCustomPreference(context!!, Constants.USER_ANONYMOUS, true)!!,
                autoSignIn = PreferenceHelper.getCustomPreference(context!!, Constants.USER_AUTOSIGNIN, false)!!

        )

    /**
     * This depends only on the anonymous flag. With nothing stored, that flag reads true, so this
     * returns false before any auth() or sign-in.
     */
    val isSignedIn: Boolean
        get() = !userSession.anonymous

    /**
     * Uses the passed context, not the shared field. It signs out of Firebase and writes
     * HAS_LOGGED through Utils, but it leaves the PreferenceHelper keys as they are. After a
     * signIn, isSignedIn therefore still reads true until clearData or auth() changes the
     * anonymous flag.
     */
    @JvmStatic
    fun signOut(context: Context) {
        FirebaseAuth.getInstance().signOut()
        Utils.saveToPreference(context, Constants.HAS_LOGGED, false)
    }
}
