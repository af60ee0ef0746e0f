/*
 * Backs the login, signup and password-recovery screens: each network action checks connectivity,
 * builds a JSON body through JsonHelper, calls LoginRepository in a coroutine and reports the
 * outcome through LiveData that the view observes. Sign-in and signup first call a remote account
 * service and continue to the Firebase step only when the returned message is empty.
 * makeCPBVerificationRequest then saves the Firebase login, persists the user and stores its id in
 * Prefs. Form validation runs synchronously and publishes one error resource id at a time, with
 * isPasswordValid leaving its reason in errorCode for getErrorMessageCode to read. The class also
 * drives view effects on views passed in: a slide-in animation whose start reports its side to
 * moveViewEvent, and a looping, cropped background video.
 */
package br.com.ralrilia.reader.ui.login

import android.content.Context
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.VideoView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.data.LoginDataSource
import br.com.ralrilia.reader.data.LoginRepository
import br.com.ralrilia.reader.helper.JsonHelper
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.AuthResult
import br.com.ralrilia.reader.model.ForgotResponse
import br.com.ralrilia.reader.model.LoggedInUserView
import br.com.ralrilia.reader.model.LoginResult
import br.com.ralrilia.reader.model.PassportTokenVerificationResponse
import br.com.ralrilia.reader.model.RecoverResult
import br.com.ralrilia.reader.model.RecoverView
import br.com.ralrilia.reader.model.Result
import br.com.ralrilia.reader.model.SignupResult
import br.com.ralrilia.reader.model.VerifyResult
import br.com.ralrilia.reader.utils.extension.isEmailValid
import br.com.ralrilia.reader.utils.extension.isNameValid
import br.com.ralrilia.reader.utils.extension.isNetworkConnected
import com.google.firebase.auth.FirebaseUser
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The context held here is used for connectivity checks, string resources and Prefs; recover and
 * renderVideo take their own Context argument instead.
 */
class LoginViewModel(
    private var context: Context,
    private val repository: LoginRepository
) : ViewModel() {

    /**
     * Both Firebase user holders start as fresh instances but are replaced in init by the
     * repository's own LiveData, so the getters below hand out the repository's objects.
     */
    private var firebaseUserLoginMutableLiveData: MutableLiveData<FirebaseUser> = MutableLiveData()
    private var firebaseUserMutableLiveData: MutableLiveData<FirebaseUser> = MutableLiveData()
    /**
     * Set in onAnimationStart: true when the slide-in started from side 2, false for any other
     * side.
     */
    private val _moveViewEvent = MutableLiveData<Boolean>()
    val moveViewEvent: LiveData<Boolean> = _moveViewEvent

    //Define a Live Data for the video playback
    private val _playVideoEvent = MutableLiveData<VideoView>()
    val playVideoEvent: LiveData<VideoView> = _playVideoEvent


    // Take the Live Datas from the repository
    init {
        // Kotlin runs property initializers and init blocks in textual order; this block touches
        // only the two fields declared above it, while the result LiveData further down are
        // initialized after it runs.
        firebaseUserLoginMutableLiveData = repository.getFirebaseUserLiveData()
        firebaseUserMutableLiveData = repository.firebaseSignUpLvData
    }

//Emit the video view whose video should be played
fun playVideo(videoView: VideoView) {
    // Uses setValue, so this must be called on the main thread.
    _playVideoEvent.value = videoView
}

/**
 * Posts one RecoverResult per call. The offline branch sets the value synchronously and so needs
 * the main thread; the online branch posts from an IO coroutine.
 */
fun recover(email: String, context: Context) {
    if (context.isNetworkConnected()) {
        viewModelScope.launch(Dispatchers.IO) {
            // Any exception from building the body or sending the request becomes a Result.Error,
            // which lands in the else branch below and shows the generic recover_error text, not
            // this exception's message.
            val result: Result<ForgotResponse> =
                try {
                    val body = JsonHelper.getForgot(email)
                    repository.recoverRequest(body)
                } catch (e: Exception) {
                    Result.Error(Exception("Falha de rede"))
                }

            when (result) {
                is Result.Success -> {
                    // An error field of 0 counts as accepted and shows the server message as
                    // success; any other value shows the same message as the error.
                    if (result.data.error == 0) {
                        _recoverResult.postValue(
                            RecoverResult(
                                success = RecoverView(result.data.message),
                                error = null
                            )
                        )
                    } else {
                        _recoverResult.postValue(
                            RecoverResult(
                                success = null,
                                error = result.data.message
                            )
                        )
                    }
                }
                else -> {
                    // Handle error
                    _recoverResult.postValue(
                        RecoverResult(
                            success = null,
                            error = context.getString(R.string.recover_error)
                        )
                    )
                }
            }
        }
    } else {
        _recoverResult.value = RecoverResult(
            success = null,
            error = context.getString(R.string.no_internet)
        )
    }
}

    fun signup(firstname: String, lastname: String, email: String, password: String) {
        // Uses the class-level context; the offline branch assigns with setValue and therefore
        // needs the main thread.
        if (context.isNetworkConnected()) {
            viewModelScope.launch(Dispatchers.IO) {
                val body = JsonHelper.getSignUp(
                    name = firstname,
                    lastname = lastname,
                    email = email,
                    password = password
                )
                val result: Result<AuthResult> = repository.signup(body)

                if (result is Result.Success) {
                    // An empty message on a successful response counts as acceptance and hands the
                    // AuthResult to the Firebase step; any other message is shown as the signup
                    // error.
                    if (result.data.message == "") {
                        // This method posts no SignupResult on this path.
                        makeFirebaseLoginRequest(result.data)
                    } else {
                        _signupResult.postValue(
                            SignupResult(
                                success = null,
                                error = result.data.message
                            )
                        )
                    }

                } else {
                    // Handle error
                    _signupResult.postValue(
                        SignupResult(
                            success = null,
                            error = context.getString(R.string.signup_failed)
                        )
                    )
                }
            }
        } else {
            _signupResult.value =
                SignupResult(success = null, error = context.getString(R.string.no_internet))
        }
    }

    /**
     * Launched on viewModelScope's default main dispatcher as a separate coroutine; the IO
     * coroutine that calls it does not wait for it.
     */
    private fun makeFirebaseLoginRequest(data: AuthResult) {
        viewModelScope.launch {
            repository.signUpFirebase(data)
        }
    }

    // Sign in with Passaporte; if no error message comes back, sign in with Firebase
    fun signIn(email: String, password: String) {
        if (context.isNetworkConnected()) {
            viewModelScope.launch(Dispatchers.IO) {
                val body = JsonHelper.getAuthPassaporte(email, password)
                val result: Result<AuthResult> = repository.signIn(body)

                if (result is Result.Success) {
                    // Same empty-message rule as signup, but here the Firebase sign-in is called
                    // directly inside the IO coroutine and nothing is posted on this path.
                    if (result.data.message == "") {
                        repository.signInFirebase(result.data)
                    } else {
                        _loginResult.postValue(
                            LoginResult(
                                success = null,
                                error = result.data.message
                            )
                        )
                    }

                } else {
                    // Any non-success Result reports the generic login_failed string.
                    _loginResult.postValue(LoginResult(error = context.getString(R.string.login_failed)))
                }
            }
        } else {
            _loginResult.value =
                LoginResult(success = null, error = context.getString(R.string.no_internet))
        }
    }

    /**
     * Runs on viewModelScope's main dispatcher. On status 0 it starts saving the Firebase login,
     * persists the returned data and stores results.id; any other status shows the server message,
     * and a thrown exception or error result shows login_failed.
     */
    fun makeCPBVerificationRequest() {
        viewModelScope.launch {
            val result: Result<VerifyResult> =
                try {
                    repository.makeCPBVerificationRequest()
                } catch (e: Exception) {
                    Result.Error(Exception("Falha ao entrar."))
                }

            if (result is Result.Success) {
                if (result.data.status == 0) {
                    val results = result.data.results

                    // saveFirebaseLogin launches its own coroutine and returns at once, so
                    // persistData and the Prefs write below run without waiting for the save
                    // result.
                    saveFirebaseLogin(result.data)
                    UserManager.persistData(result.data)

                    // Prefs is built from the class-level context on each call; the value stored
                    // under idUser is the id from the verification results.
                    Prefs(context).setUser("idUser", results.id)

                } else {
                    _loginResult.postValue(
                        LoginResult(
                            success = null,
                            error = result.data.message
                        )
                    )
                }
            } else {
                // Handle error
                _loginResult.postValue(
                    LoginResult(
                        success = null,
                        error = context.getString(R.string.login_failed)
                    )
                )
            }
        }
    }

    /**
     * Maps the repository outcome onto isLoginSuccessful: true only for a Success carrying true;
     * false for Success(false), an error result or a thrown exception.
     */
    private fun saveFirebaseLogin(data: VerifyResult) {
        viewModelScope.launch {
            val result: Result<Boolean> =
                try {
                    repository.saveFirebaseLogin(data)
                } catch (e: Exception) {
                    Result.Error(Exception("Falha ao entrar."))
                }

            if (result is Result.Success) {
                if (result.data) {
                    _isLoginSuccessful.postValue(true)
                } else {
                    _isLoginSuccessful.postValue(false)
                }
            } else {
                // Handle error
                _isLoginSuccessful.postValue(false)
            }
        }
    }

    private fun saveUser(user: PassportTokenVerificationResponse) {
        _loginResult.value = LoginResult(
            success = LoggedInUserView(getFullNameFromUser(user), user.email),
            error = null
        )
        _isLoginSuccessful.value = true
    }


    private val _loginForm = MutableLiveData<LoginFormState>()
    val loginFormState: LiveData<LoginFormState> = _loginForm
    private val _signupForm = MutableLiveData<SignupFormState>()
    val signupFormState: LiveData<SignupFormState> = _signupForm
    private val _signupResult = MutableLiveData<SignupResult>()
    val signupResult: LiveData<SignupResult> = _signupResult
    private val _isLoginSuccessful = MutableLiveData<Boolean>()
    val isLoginSuccessful: LiveData<Boolean> = _isLoginSuccessful
    private val _loginResult = MutableLiveData<LoginResult>()
    val loginResult: LiveData<LoginResult> = _loginResult
    private val _isSignUpSuccessful = MutableLiveData<Boolean>()
    val isSignUpSuccessful: LiveData<Boolean> = _isSignUpSuccessful

    private val _recoverResult = MutableLiveData<RecoverResult>()
    val recoverResult: LiveData<RecoverResult> = _recoverResult


    //Get Live Data to be observed on View
    fun getFirebaseUserLoginLiveData(): MutableLiveData<FirebaseUser> {
        return firebaseUserLoginMutableLiveData
    }

    fun getFirebaseUserLiveData(): MutableLiveData<FirebaseUser> {
        return firebaseUserMutableLiveData
    }

    /**
     * Validation is a first-failure chain: only the earliest failing check is reported, each in
     * its own SignupFormState slot, and the final branch sets the valid flag. The match check at
     * the top publishes an all-null state first; a branch of the chain below always replaces it in
     * the same call, so an observer may receive two values per call. Example: with valid names and
     * email, Secret1! and Secret2! both pass isPasswordValid, and the mismatch fills the sixth
     * slot with passwords_dont_match.
     */
    fun signupDataChanged(
        firstname: String,
        lastname: String,
        email: String,
        password: String,
        repeatPassword: String,
        isUserTermsChecked: Boolean,
        isPoliciesChecked: Boolean
    ) {
        if (isPasswordsMatching(password, repeatPassword)) {
            _signupForm.value = SignupFormState(null, null, null, null, null, null)
        }

        if (!isFirstnameValid(firstname)) {
            _signupForm.value = SignupFormState(R.string.invalid_firstname)
        } else if (!isLastnameValid(lastname)) {
            _signupForm.value = SignupFormState(null, R.string.invalid_lastname)
        } else if (!isEmailValid(email)) {
            _signupForm.value = SignupFormState(null, null, R.string.invalid_email)
        } else if (!isRepeatEmailValid(email)) {
            _signupForm.value = SignupFormState(null, null, null, R.string.invalid_email)
        } else if (!isPasswordValid(password)) {
            // The isPasswordValid call in the condition has just set errorCode, which
            // getErrorMessageCode turns into a string id; errorCode is then reset to -1 so the
            // next call starts without a stale reason.
            _signupForm.value =
                SignupFormState(null, null, null, null, getErrorMessageCode(errorCode))
            errorCode = -1
        } else if (!isPasswordValid(repeatPassword)) {
            _signupForm.value =
                SignupFormState(null, null, null, null, null, getErrorMessageCode(errorCode))
            errorCode = -1
        } else if (!isPasswordsMatching(password, repeatPassword)) {
            _signupForm.value =
                SignupFormState(null, null, null, null, null, R.string.passwords_dont_match)
        } else if (!isUserTermsChecked) {
            _signupForm.value =
                SignupFormState(null, null, null, null, null, null, R.string.terms_not_accepted)
        } else if (!isPoliciesChecked) {
            _signupForm.value =
                SignupFormState(null, null, null, null, null, null, null, R.string.policies_not_accepted)
        } else {
            _signupForm.value =
                SignupFormState(null, null, null, null, null, null, null, null, true)
        }
    }

    private fun isFirstnameValid(firstname: String): Boolean {
        return firstname.isNameValid()
    }

    private fun isLastnameValid(lastname: String): Boolean {
        return lastname.isNameValid()
    }

    private fun isEmailValid(email: String): Boolean {
        return email.isEmailValid()
    }

    private fun isRepeatEmailValid(email: String): Boolean {
        return email.isEmailValid()
    }

    /**
     * Shared between isPasswordValid, which writes the failing reason 0 to 4, and
     * getErrorMessageCode, which reads it; -1 means no reason recorded.
     */
    private var errorCode = -1

    /**
     * Rules are checked in a fixed order and stop at the first failure, so the reason reported is
     * the earliest one broken. Example: abcdefg1! has lowercase but no uppercase, so errorCode
     * becomes 1 and the message is invalid_uppercase_password. Length is checked last, so Ab1!
     * passes every character rule and fails with errorCode 4.
     */
    private fun isPasswordValid(password: String): Boolean {
        val regexUpperCase = Pattern.compile("[A-Z]")
        val regexLowerCase = Pattern.compile("[a-z]")
        val regexNumber = Pattern.compile("[0-9]")
        // The lookahead with .* lets find() succeed when any one of the listed punctuation
        // characters appears anywhere in the password.
        val regexSpecialChars =
            Pattern.compile("(?=.*[@#\$%^&!=+\":{}<>?_*/'(),;-])")

        return when {
            !regexLowerCase.matcher(password).find() -> {
                errorCode = 0
                false
            }
            !regexUpperCase.matcher(password).find() -> {
                errorCode = 1
                false
            }
            !regexNumber.matcher(password).find() -> {
                errorCode = 2
                false
            }
            !regexSpecialChars.matcher(password).find() -> {
                errorCode = 3
                false
            }
            password.length < 8 -> {
                errorCode = 4
                false
            }
            else -> true
        }
    }


    private fun isRepeatPasswordValid(password: String): Boolean {
        return password.length > 7
    }

    private fun isPasswordsMatching(password: String, repeatPassword: String): Boolean {
        return password == repeatPassword
    }

    private fun isEmailsMatching(email: String, repeatEmail: String): Boolean {
        return email == repeatEmail
    }

    fun isSignUpSuccessfulComplete() {
        // Uses setValue, so this must be called on the main thread.
        _isSignUpSuccessful.value = false
    }

    /**
     * Login needs only a valid email and a non-empty password; the first argument of
     * LoginFormState carries the email error, the second the password error, the third marks the
     * form valid.
     */
    fun loginDataChanged(email: String, password: String) {
        if (!isLoginEmailValid(email)) {
            _loginForm.value = LoginFormState(R.string.invalid_email)
        } else if (!isLoginPasswordValid(password)) {
            _loginForm.value = LoginFormState(null, R.string.empty_password)
        } else {
            _loginForm.value = LoginFormState(null, null, true)
        }
    }


    private fun isLoginEmailValid(email: String): Boolean {
        return email.isEmailValid()
    }

    private fun isLoginPasswordValid(password: String): Boolean {
        return password.isNotEmpty()
    }

    private fun getFullNameFromUser(user: PassportTokenVerificationResponse): String {
        // Each part is trimmed before joining, so stray spaces around either part still leave
        // exactly one space between them.
        return user.nome.trim() + " " + user.sobrenome.trim()
    }

    /**
     * Runs on viewModelScope's main dispatcher because it touches views. The form slides
     * horizontally by one root width into its laid-out position over 500 ms and keeps its final
     * transform through fillAfter. Example: with fromSide 2 and a root measured at 1080 px the
     * form starts at -1080; any other side starts at +1080. If the root is not yet measured its
     * width is 0 and the form does not move.
     */
    fun animateView(
        rootView: View,
        viewForm: View,
        fromSide: Int
    ) {
        viewModelScope.launch {
            val display = DisplayMetrics()
            val screenWidth = rootView.measuredWidth
            val anchorCoordinates = IntArray(2);

            viewForm.getLocationOnScreen(anchorCoordinates)

            // Side 2 slides in from the left edge, any other side from the right edge
            val fromXDelta =
                if (fromSide == 2) (screenWidth * -1).toFloat() else screenWidth.toFloat()
            // The form ends where it is laid out.
            val toXDelta = 0f
            val fromYDelta = 0f
            val toYDelta = 0f

            val an: Animation = TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta)
            an.duration = 500L
            an.fillAfter = true
            setAnimationsAttributes(an, fromSide)
            viewForm.startAnimation(an)
        }

    }

    private fun setAnimationsAttributes(
        anim: Animation,
        fromSide: Int
    ) {
        // The listener reports the side at animation start with setValue, which needs the main
        // thread; view animation callbacks are delivered there.
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                if (fromSide == 2) {
                    _moveViewEvent.value = true
                } else {
                    _moveViewEvent.value = false
                }
            }

            override fun onAnimationEnd(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }


    /**
     * Plays the raw resource named introduction from this app's package, looked up at runtime by
     * getIdentifier and addressed through an android.resource URI.
     */
    fun renderVideo(
        videoView: VideoView,
        context: Context
    ) {
        viewModelScope.launch {

            videoView.setVideoURI(
                Uri.parse(
                    "android.resource://${context.packageName}/${
                        context.resources.getIdentifier(
                            "introduction",
                            "raw",
                            context.packageName
                        )
                    }"
                )
            )
            videoView.start()

            // Once prepared, scale the video to fill the view and loop it
            // The listener is attached after start() and fires once the player is prepared. The
            // player is started again and set to loop there.
            videoView.setOnPreparedListener { mp ->
                // Calculates the vertical and horizontal scales
                val ratio = mp.videoWidth.toFloat() / mp.videoHeight.toFloat()
                // scale compares the video's aspect ratio with the view's and enlarges one axis so
                // the video covers the view, cropping the other. Example: a 1920x1080 video (1.78)
                // in a 1080x1920 view (0.56) gives about 3.16, applied to scaleX; a 4:3 video in a
                // 16:9 view gives 0.75, so scaleY becomes about 1.33.
                val scale = ratio / (videoView.width.toFloat() / videoView.height.toFloat())

                if (scale >= 1f) {
                    videoView.scaleX = scale
                } else {
                    videoView.scaleY = 1f / scale
                }

                mp.start()
                mp.isLooping = true
            }
        }
    }

    /**
     * Turns the reason codes written by isPasswordValid into string ids; -1 and any other unlisted
     * value map to -1.
     */
    private fun  getErrorMessageCode(errorCode: Int): Int {
        return when(errorCode){
            0 -> R.string.invalid_lowercase_password
            1 -> R.string.invalid_uppercase_password
            2 -> R.string.invalid_number_password
            3 -> R.string.invalid_specials_password
            4 -> R.string.invalid_length_password
            else -> -1
        }
    }


    /**
     * Builds the view model with a new LoginRepository over a new LoginDataSource on every create
     * call, keeping the given context for the view model's lifetime; requesting a class not
     * assignable from LoginViewModel throws IllegalArgumentException.
     */
    class Factory(
        private val context: Context
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(LoginViewModel::class.java)) {
                return LoginViewModel(
                    context,
                    repository = LoginRepository(
                        dataSource = LoginDataSource()
                    )
                ) as T
            }
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }
}
