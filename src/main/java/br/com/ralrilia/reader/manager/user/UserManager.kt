/*
 * Manages the reader's account session. It sends sign-up, sign-in and token-verify requests to a
 * remote account service over OkHttp, signs into Firebase with the custom JWT the service returns,
 * and stores tokens and profile fields in shared preferences. The usual path is: POST credentials,
 * Firebase custom-token sign-in, persistData, GET verify with the server token, persist the
 * profile, write a Firestore "login" document keyed by the account id, then open MainActivity.
 * Every method that touches preferences, toasts or activities depends on the Context stored by
 * instance(), so instance must be called first. Callers hear back through the completion lambda
 * and through CustomCenterListener.resultReturned.
 */
package br.com.ralrilia.reader.manager.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.listener.CustomCenterListener
import br.com.ralrilia.reader.helper.JsonHelper
import br.com.ralrilia.reader.helper.PreferenceHelper
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.model.AuthResult
import br.com.ralrilia.reader.model.GetResult
import br.com.ralrilia.reader.model.UserSession
import br.com.ralrilia.reader.model.VerifyResult
import br.com.ralrilia.reader.service.HttpClient
import br.com.ralrilia.reader.ui.main.MainActivity
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.extension.toast
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import timber.log.Timber
import java.io.IOException

object UserManager
{
    // Name of the preference file that getUserSession and signIn read session keys from.
    const val PREF_USER_SESSION = "br.com.ralrilia.reader.session"
    // Set only by instance. Callbacks dereference it with !! and often cast it to Activity, so any
    // callback runs against whichever context was stored most recently.
    private var context: Context? = null
    // Set to true after sign-up's Firebase sign-in, and in signIn for accounts flagged NEW_USER.
    // Nothing in this object reads it or resets it.
    var doRestorePurchases : Boolean = false

    fun setRestorePurchases(value:Boolean) {
        doRestorePurchases = value
    }

    // Returns null when no Firebase user is signed in. An anonymous session from auth() still has
    // a uid.
    fun getUID(): String? {
        val user = FirebaseAuth.getInstance().currentUser
        user?.let {
            return user.uid
        }
        return null
    }


    fun getUser() : FirebaseUser? {
        return FirebaseAuth.getInstance().currentUser
    }

    // Reads USER_ANONYMOUS with a default of false, so an unset key reports "not anonymous", while
    // getUserSession defaults the same key to true. The elvis fallback means the result is never
    // actually null.
    fun isAnonymous() : Boolean? {
        return (PreferenceHelper.getCustomData(context, "USER_ANONYMOUS", false) as? Boolean) ?: false
    }

    // Stores the context and returns the singleton so calls can chain, as in
    // UserManager.instance(activity).signIn(...). A null argument throws from !!. Each call
    // replaces the context for all later callbacks, including ones still pending.
    fun instance(appContext : Context?) : UserManager
    {
        context = appContext!!
        return this
    }

    // Posts the sign-up JSON. A transport failure reports false to both completion and the
    // listener. An HTTP error status reports false to completion only. A nonzero server error code
    // reports the server's message. Otherwise the method signs into Firebase with the returned JWT
    // and runs the verify step before navigating to the main screen.
    fun signUp(name:String, lastname:String, username: String, password:String, completion : (authResult : Boolean, error : String) -> Unit)
    {
        // Captured by the nested callbacks. It turns true only when the verify GET succeeds, so
        // every earlier resultReturned call reports false.
        var success = false
        val json = JsonHelper.getSignUp(name, lastname, username, password)
        HttpClient.getInstance.postAsync("https://accounts.example/v2/signup.json", json, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d(UserManager::class.simpleName, "Error ACME Comunication")
                completion(false, "Erro de Comunicação com a ACME")
                CustomCenterListener.getInstance().resultReturned(success,"", "")
            }

            override fun onResponse(call: Call, response: Response) {
                if(response.isSuccessful) {
                    // The response body can be read only once, so the parsed result is kept and
                    // reused for both token and jwt.
                    val signResult = JsonHelper.getSignResponse(response.body!!.string())
                    // An HTTP success can still carry a rejection; a nonzero error field is how
                    // the server signals it.
                    if (signResult.error != 0) {
                        completion(false, signResult.message)
                        Log.e("Signup Error", signResult.message)

                        CustomCenterListener.getInstance().resultReturned(success,"", "")
                    } else {
                        // The server token is kept for the verify call, while the jwt is what
                        // Firebase accepts.
                        val tokenV = signResult.token
                        val tskAuth = FirebaseAuth.getInstance().signInWithCustomToken(signResult.jwt)
                        tskAuth.addOnSuccessListener {
                            // persistData(AuthResult) dereferences currentUser with !!, so it has
                            // to run inside this success listener, after Firebase has a signed-in
                            // user.
                            UserManager.persistData(signResult)
                            UserManager.setRestorePurchases(true)

                            // Exchanges the server token for the profile (id, email, first and
                            // last name) that persistData(GetResult) and the Firestore write use.
                            HttpClient.getInstance.getAsync("https://accounts.example/sso/verify.json?token=" + tokenV, object: Callback{
                                override fun onFailure(call: Call, e: IOException) {
                                    Log.d(UserManager::class.simpleName, "Erro de Comunicação com a ACME")
                                    (context as Activity).runOnUiThread {
                                        context!!.toast("Erro de Comunicação com a ACME")
                                    }
                                    e.message?.let {
                                        // completion is called only when the exception carries a
                                        // message. With a null message the caller hears only
                                        // through resultReturned.
                                        completion(false, e.message!!)
                                    }
                                    CustomCenterListener.getInstance().resultReturned(success,"", "")
                                }

                                override fun onResponse(call: Call, response: Response) {
                                    val stringResp = response.body!!.string()
                                    if(response.isSuccessful) {
                                        success = true
                                        val getResult = JsonHelper.getGetResponse(stringResp)
                                        UserManager.persistData(getResult)

                                        // Unlike the failure paths, the listener here receives the
                                        // raw verify body and the Firebase uid.
                                        CustomCenterListener.getInstance().resultReturned(success, stringResp, FirebaseAuth.getInstance().currentUser!!.uid)

                                        val user = hashMapOf("uid" to FirebaseAuth.getInstance().currentUser?.uid,
                                            "email" to getResult.email,
                                            "firstName" to getResult.nome,
                                            "lastName" to getResult.sobrenome)

                                        // The document id is the account id from the verify
                                        // response. SetOptions.merge keeps any fields already
                                        // stored in that document.
                                        FirebaseFirestore.getInstance().collection("login").document(getResult.id)
                                            .set(user, SetOptions.merge())
                                            .addOnSuccessListener {
                                                Timber.d("Dados de login gravados")

                                                // FLAG_ACTIVITY_NEW_TASK allows starting the
                                                // activity even when the stored context is not an
                                                // Activity.
                                                val mainScreen = Intent(context, MainActivity::class.java)
                                                mainScreen.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                                context!!.startActivity(mainScreen)
                                            }
                                            .addOnFailureListener {
                                                Timber.d("Falha ao gravar dados de login")
                                                Timber.d(it)
                                                Toast.makeText(context, "Ocorreu um erro, tente novamente", Toast.LENGTH_SHORT).show()
                                            }
                                    } else {
                                        (context as Activity).runOnUiThread {
                                            Toast.makeText(context, "Falha ao recuperar dados do usuário.", Toast.LENGTH_LONG).show()
                                        }
                                        completion(false, stringResp)
                                        CustomCenterListener.getInstance().resultReturned(success,"", "")
                                    }
                                }
                            })
                        }.addOnFailureListener {
                            // Firebase Task listeners added without an executor run on the main
                            // thread, so the toast is shown directly here, unlike in the OkHttp
                            // callbacks.
                            context!!.toast("Erro de Autenticação com o Firebase")
                            // signIn reads NEW_USER to decide whether to restore purchases.
                            // Writing false here keeps a failed sign-up from triggering that
                            // restore later.
                            PreferenceHelper.saveCustomData(UserManager.context, "NEW_USER", false)
                            completion(false, "Erro de autenticação")
                            CustomCenterListener.getInstance().resultReturned(success,"", "")
                        }
                        completion(true, "")
                    }
                }
                else {
                    // On an HTTP error status only completion is told; CustomCenterListener is not
                    // notified on this path, unlike in signIn.
                    completion(false, response.message)
                }

            }
        })
    }

    // Posts the credentials and, when the server accepts them, signs into Firebase with the
    // returned JWT. The verify step is then handed to CentralCustomListener.onLoginApplication.
    // Every failure path reports false to both CustomCenterListener and completion, and a Firebase
    // failure also notifies any like-book listener with false.
    @Throws(JSONException::class)
    fun signIn(username:String, password:String, completion : (authResult : Boolean, error : String) -> Unit)
    {
        // Captured by the Firebase success listener below. Until that listener runs, every
        // resultReturned call passes false.
        var success = false
        val json = JsonHelper.getAuthPassaporte(username, password)
        HttpClient.getInstance.postAsync("https://accounts.example/v2/signin.json", json, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d(UserManager::class.simpleName, "Erro de Comunicação com a ACME")
                (context as Activity).runOnUiThread {
                    context!!.toast("Erro de Comunicação com a ACME")
                }
                e.message?.let {
                    completion(false, e.message!!)
                }
                CustomCenterListener.getInstance().resultReturned(success,"", "")
            }

            override fun onResponse(call: Call, response: Response) {
                if(response.isSuccessful) {
                    // The body is consumed once here; both the token and the jwt come from this
                    // single parse.
                    val authResult = JsonHelper.getSignResponse(response.body!!.string())
                    val tokenV = authResult.token

                    // The server can answer with HTTP success and still reject the credentials;
                    // hasError covers that case.
                    if (authResult.hasError()){
                        (context as Activity).runOnUiThread {
                            context!!.toast(authResult.message)
                        }
                        CustomCenterListener.getInstance().resultReturned(success,"", "")

                        // The caller gets false with the server's message.
                        completion(false, authResult.message)

                        // Leaves onResponse so that no Firebase sign-in is attempted for rejected
                        // credentials.
                        return
                    }

                    val tskAuth = FirebaseAuth.getInstance().signInWithCustomToken(authResult.jwt)
                    tskAuth.addOnSuccessListener {
                        // Set once the Firebase sign-in succeeded; every earlier failure reports false.
                        success = true
                        // Marks the session as a real account explicitly; persistData below writes
                        // the same flag as well.
                        PreferenceHelper.saveCustomData(context, "USER_ANONYMOUS", false)
                        val uid = FirebaseAuth.getInstance().currentUser!!.uid

                        UserManager.persistData(authResult)

                        // Notifies the like-book status only when a listener is registered, which
                        // avoids calling it with nothing attached.
                        if(CentralCustomListener.getOnUpdateLikeBookListener() != null) {
                            CentralCustomListener.onUpdateLikeBookStatus(true)
                        }

                        // Accounts flagged as new get their purchases restored
                        val preferences: SharedPreferences = PreferenceHelper.customPrefs(context!!, PREF_USER_SESSION)
                        // The default of false means an account with no NEW_USER entry is treated
                        // as existing, so no restore is flagged.
                        val newUser = preferences.getBoolean("NEW_USER", false)
                        if (newUser) {
                            setRestorePurchases(true)
                        }

                        // completion is not called directly on this path. It is passed on together
                        // with the server token and success, which is true at this point.
                        CentralCustomListener.onLoginApplication(tokenV, completion, success)
                    }.addOnFailureListener {
                        (context as Activity).runOnUiThread {
                            context!!.toast("Erro de Autenticação com o Firebase")
                        }
                        // The like-book listener is told false only when one is registered,
                        // mirroring the success branch.
                        CentralCustomListener.getOnUpdateLikeBookListener()?.let {
                            CentralCustomListener.onUpdateLikeBookStatus(false)
                        }
                        CustomCenterListener.getInstance().resultReturned(success,"", "")
                        completion(false, "Erro de autenticação")
                        PreferenceHelper.saveCustomData(UserManager.context, "NEW_USER", false)
                    }
                } else {
                    // An HTTP error status reports false to both the listener and the caller, with
                    // the status message.
                    CustomCenterListener.getInstance().resultReturned(success,"", "")
                    completion(false, response.message)
                }
            }
        })
    }

    // Verifies the server token, stores the profile, and makes sure a Firestore "login" document
    // exists before opening MainActivity and finishing the current activity. loginSuccess starts
    // from the caller's value, so the network-failure path reports whatever success was passed in,
    // not necessarily false.
    fun login(token: String, completion : (authResult : Boolean, error : String) -> Unit, success: Boolean) {
        var loginSuccess = success

        HttpClient.getInstance.getAsync("https://accounts.example/sso/verify.json?token=" + token, object: Callback{
            override fun onFailure(call: Call, e: IOException) {
                Log.d(UserManager::class.simpleName, "Erro de Comunicação com a ACME")

                (context as Activity).runOnUiThread {
                    context!!.toast("Erro de Comunicação com a ACME")
                }

                e.message?.let{
                    completion(false, e.message!!)
                }

                CustomCenterListener.getInstance().resultReturned(loginSuccess,"", "")

            }

            override fun onResponse(call: Call, response: Response) {
                if(response.isSuccessful) {
                    // Set before resultReturned below, so the listener sees true on this path.
                    loginSuccess = true
                    val getResult = JsonHelper.getGetResponse(response.body!!.string())
                    UserManager.persistData(getResult)
                    // Unlike signUp, the listener gets empty strings here instead of the verify
                    // body and the uid.
                    CustomCenterListener.getInstance().resultReturned(loginSuccess, "", "")

                    // Reads the document first, so an account that already has one skips the write
                    // and goes straight to the main screen.
                    FirebaseFirestore.getInstance().collection("login").document(getResult.id).get()
                        .addOnSuccessListener {
                            // data is null when no document exists for this id, which is what
                            // sends a first login into the write branch.
                            if (it.data != null) {
                                val mainScreen = Intent(context, MainActivity::class.java)
                                mainScreen.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context!!.startActivity(mainScreen)

                                (context as Activity).finish()
                            } else {
                                // currentUser is read with ?., so a missing Firebase user stores a
                                // null uid instead of throwing.
                                val user = hashMapOf("uid" to FirebaseAuth.getInstance().currentUser?.uid,
                                    "email" to getResult.email,
                                    "firstName" to getResult.nome,
                                    "lastName" to getResult.sobrenome)

                                FirebaseFirestore.getInstance().collection("login").document(getResult.id)
                                    .set(user, SetOptions.merge())
                                    .addOnSuccessListener {
                                        Timber.d("Dados de login gravados")

                                        val mainScreen = Intent(context, MainActivity::class.java)
                                        mainScreen.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        context!!.startActivity(mainScreen)
                                        (context as Activity).overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                                        (context as Activity).finish()
                                    }
                                    .addOnFailureListener {
                                        Timber.d("Falha ao gravar dados de login")
                                        Timber.d(it)
                                        Toast.makeText(context, "Ocorreu um erro, tente novamente", Toast.LENGTH_SHORT).show()
                                    }
                            }
                        }
                        .addOnFailureListener {
                            // A failed read is only logged. The caller gets no completion call and
                            // no navigation happens.
                            Timber.d(it)
                        }
                } else {
                    (context as Activity).runOnUiThread {
                        Toast.makeText(context, "Falha ao recuperar dados do usuário.", Toast.LENGTH_LONG).show()
                    }
                    CustomCenterListener.getInstance().resultReturned(loginSuccess,"", "")
                    // The caller gets a fixed message here instead of the response body.
                    completion(false, "Falha ao recuperar dados do usuário.")
                }
            }
        })
    }

    // Must run after Firebase sign-in, because every currentUser!! throws otherwise. It stores the
    // server token, the JWT and the uid, and sets the flags that make isSignedIn true:
    // USER_ANONYMOUS is false and USER_ISACTIVE is true.
    fun persistData(authResult : AuthResult)
    {
        PreferenceHelper.saveCustomData(UserManager.context, "USER_CPBTOKEN", authResult.token)
        PreferenceHelper.saveCustomData(UserManager.context, "USER_JWTTOKEN", authResult.jwt)
        PreferenceHelper.saveCustomData(UserManager.context, "USER_UID", FirebaseAuth.getInstance().currentUser!!.uid)

        Log.e("UID", FirebaseAuth.getInstance().currentUser!!.uid)
        // The uid is written a second time through Utils, the same store that holds HAS_LOGGED,
        // which signOut resets.
        Utils.saveToPreference(context!!, "USER_UID", FirebaseAuth.getInstance().currentUser!!.uid)
        Log.e("UID", FirebaseAuth.getInstance().currentUser!!.uid)

        PreferenceHelper.saveCustomData(UserManager.context, "USER_AUTOSIGNIN", true)
        PreferenceHelper.saveCustomData(UserManager.context, "USER_ISACTIVE", true)
        PreferenceHelper.saveCustomData(UserManager.context, "USER_ANONYMOUS", false)

        // These three flags go through Utils instead of PreferenceHelper, so clearData does not
        // reset them.
        Utils.saveToPreference(UserManager.context!!, "HAS_LOGGED", true)
        Utils.saveToPreference(UserManager.context!!, "HAS_OPENNED", true)
        Utils.saveToPreference(UserManager.context!!, "FIRST_LOGGED", true)
    }


    // Blanks tokens and profile fields to empty strings, not "-1". After clearData, getUserSession
    // returns "" for the tokens and uid, and isSignedIn returns false because USER_ANONYMOUS is
    // true. It leaves the Firebase session and the Utils flags untouched, and USER_AUTOSIGNIN
    // stays true.
    fun clearData()
    {
        PreferenceHelper.saveCustomData(UserManager.context, "USER_CPBTOKEN", "")
        PreferenceHelper.saveCustomData(UserManager.context, "USER_JWTTOKEN", "")
        PreferenceHelper.saveCustomData(UserManager.context, "USER_UID", "")

        PreferenceHelper.saveCustomData(UserManager.context, "USER_AUTOSIGNIN", true)
        PreferenceHelper.saveCustomData(UserManager.context, "USER_ISACTIVE", false)
        PreferenceHelper.saveCustomData(UserManager.context, "USER_ANONYMOUS", true)

        PreferenceHelper.saveCustomData(UserManager.context, "USER_KEY_ID", "")
        PreferenceHelper.saveCustomData(UserManager.context, "USER_EMAIL", "")
        PreferenceHelper.saveCustomData(UserManager.context, "USER_NAME", "")
        PreferenceHelper.saveCustomData(UserManager.context, "USER_LASTNAME", "")
    }

    // Stores the profile returned by the verify endpoint under the same keys that clearData
    // blanks.
    fun persistData(getResult: GetResult)
    {
        PreferenceHelper.saveCustomData(UserManager.context, "USER_KEY_ID", getResult.id)
        PreferenceHelper.saveCustomData(UserManager.context, "USER_EMAIL", getResult.email)
        PreferenceHelper.saveCustomData(UserManager.context, "USER_NAME", getResult.nome)
        PreferenceHelper.saveCustomData(UserManager.context, "USER_LASTNAME", getResult.sobrenome)
    }

    // Same keys as the GetResult overload, but the fields are read from the nested results object.
    fun persistData(verifyResult: VerifyResult)
    {
        PreferenceHelper.saveCustomData(UserManager.context, "USER_KEY_ID", verifyResult.results.id)
        PreferenceHelper.saveCustomData(UserManager.context, "USER_EMAIL", verifyResult.results.email)
        PreferenceHelper.saveCustomData(UserManager.context, "USER_NAME", verifyResult.results.nome)
        PreferenceHelper.saveCustomData(UserManager.context, "USER_LASTNAME", verifyResult.results.sobrenome)
    }

    fun signInRenew() {
        TODO("fazer processo de renovação de autenticação")
    }

    // Initializes Firebase with the stored context before getInstance is used, then signs in
    // anonymously. The "-1" tokens match getUserSession's defaults, so an anonymous session reads
    // the same as having no stored server tokens. On failure, only a connection toast is shown.
    fun auth()
    {
        FirebaseApp.initializeApp(UserManager.context!!)

        FirebaseAuth.getInstance().signInAnonymously().addOnSuccessListener { authResult ->
            PreferenceHelper.saveCustomData(UserManager.context, "USER_CPBTOKEN", "-1")
            PreferenceHelper.saveCustomData(UserManager.context, "USER_JWTTOKEN", "-1")
            // Even the anonymous session stores a real Firebase uid, so USER_UID is never "-1"
            // after this succeeds.
            PreferenceHelper.saveCustomData(UserManager.context, "USER_UID", FirebaseAuth.getInstance().currentUser!!.uid)

            PreferenceHelper.saveCustomData(UserManager.context, "USER_AUTOSIGNIN", true)
            PreferenceHelper.saveCustomData(UserManager.context, "USER_ISACTIVE", true)
            PreferenceHelper.saveCustomData(UserManager.context, "USER_ANONYMOUS", true)
        }.addOnFailureListener{
            context!!.toast("Verifique sua conexão!")}
    }

    // Reads each key from the PREF_USER_SESSION file. With nothing stored, this returns tokens and
    // uid of "-1", autoSignIn false and anonymous true, for example UserSession("-1", "-1", "-1",
    // false, true) on a fresh install. The !! calls cannot fail for missing keys because every
    // default is non-null.
    fun getUserSession() : UserSession
    {
        val cpbToken = PreferenceHelper.customPrefs(context!!, PREF_USER_SESSION).getString("USER_CPBTOKEN", "-1")!!
        val jwtToken = PreferenceHelper.customPrefs(context!!, PREF_USER_SESSION).getString("USER_JWTTOKEN", "-1")!!
        val uid = PreferenceHelper.customPrefs(context!!, PREF_USER_SESSION).getString("USER_UID", "-1")!!

        val isAnonym = PreferenceHelper.customPrefs(context!!, PREF_USER_SESSION).getBoolean("USER_ANONYMOUS", true)
        val autoSignIn = PreferenceHelper.customPrefs(context!!, PREF_USER_SESSION).getBoolean("USER_AUTOSIGNIN", false)

        return UserSession(cpbToken, jwtToken, uid, autoSignIn, isAnonym)
    }

    fun isSignedIn() : Boolean
    {
        val userSession = getUserSession()

        // userSession is never null, so only the anonymous flag decides. With no stored session,
        // USER_ANONYMOUS defaults to true and this returns false.
        return (userSession != null) && !userSession.anonymous
    }

    // Signs out of Firebase and resets only HAS_LOGGED. The stored tokens and USER_ANONYMOUS stay
    // as they were, so isSignedIn keeps returning true until clearData runs.
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
        Utils.saveToPreference(context!!, "HAS_LOGGED", false)
    }
}
