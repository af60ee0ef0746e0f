/*
 * Runs a login screen with three modes, each shown by setVisibilityViews and slid in by moveView:
 * sign in, sign up and password recovery. Each mode's control works in two taps: the first tap
 * reveals its fields and sets a flag, and the second tap validates and submits. Sign-in and
 * sign-up go through UserManager with a callback that toasts failures and hides progressBar;
 * recovery goes through LoginViewModel, whose recoverResult LiveData is observed in onCreate. The
 * activity also registers itself with the CustomCenterListener and CentralCustomListener
 * singletons, so auth results and login requests from elsewhere reach it.
 */
package br.com.ralrilia.reader.ui.login

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.listener.CustomCenterListener
import br.com.ralrilia.reader.bakerdroid.task.ForgotTask
import br.com.ralrilia.reader.databinding.ActivityLoginBinding
import br.com.ralrilia.reader.helper.PreferenceHelper
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.RecoverView
import br.com.ralrilia.reader.ui.adapter.MainFragmentPageAdapter
import br.com.ralrilia.reader.ui.main.MainActivity
import br.com.ralrilia.reader.ui.terms.UserTermsActivity
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.extension.isNetworkConnected
import br.com.ralrilia.reader.utils.extension.toast
import com.google.firebase.auth.FirebaseAuth
import java.util.concurrent.ExecutionException
import org.json.JSONException
import org.json.JSONObject
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * Implements View.OnClickListener for the login, create-login and forgot-password views, and the
 * two listener interfaces, so the shared listener objects can call back into this screen.
 */
@Suppress("DEPRECATION")
class LoginActivity : AppCompatActivity(), View.OnClickListener,
    CentralCustomListener.OnLoginApplicationListener, CustomCenterListener.AuthResultListener {
    private val EMAIL_REGEX = Regex("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}")
    private lateinit var binding: ActivityLoginBinding
    /**
     * mUsername, mPassword, mName and mLastName are copies of the edit texts, refreshed by
     * getContentViews at the start of each submission and read from there on.
     */
    var mUsername: String? = null
    var mPassword: String? = null
    var cont: Int = 0
    var mName: String? = null
    var mLastName: String? = null
    private var mAuth: FirebaseAuth? = null
    /**
     * mLoginPrepared, mCreateLoginPrepared and mRemmemberPassword are each true while their mode's
     * fields are revealed, so the next tap on the same control submits. Revealing one mode clears
     * the other two, and onBackPressed clears all three.
     */
    private var mLoginPrepared = false
    private var mCreateLoginPrepared = false
    private var mRemmemberPassword = false
    /**
     * Holds the last mode passed to setVisibilityViews: 0 shows only buttons, 1 is login, 2 is
     * sign-up and 3 is recovery. onBackPressed and the reveal steps branch on it.
     */
    private var mAuthStatus = 0
    private var mforgotPassword: TextView? = null
    private var mForgotTask: ForgotTask? = null
    private var progressBar: ProgressBar? = null
    private var videoView: VideoView? = null
    private var mediaPlayer: MediaPlayer? = null
    private var pageAdapter: MainFragmentPageAdapter? = null

    /**
     * Filled from string resources on every validateFields call, not at creation.
     */
    private var error_invalid_lenght_password: String? = null
    private var error_invalid_email: String? = null
    private var error_field_required_lenght_last_name: String? = null
    private var error_field_required_lenght_first_name: String? = null
    private var error_field_required_all: String? = null
    private var error_invalid_login_password: String? = null
    private var result: JSONObject? = null

    /**
     * Assigned in onCreate before the recoverResult observer is attached, so the observer and the
     * dialogs can use it.
     */
    private lateinit var loginViewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // ViewModelProvider returns the same LoginViewModel for this activity across recreation,
        // built on first use by the Factory, which receives this activity.
        loginViewModel = ViewModelProvider(this, LoginViewModel.Factory(this))
            .get(LoginViewModel::class.java)


        // Order matters: initCachingViews wires listeners and prefills the last email, then
        // setBehaviorLayout hides every field through mode 0, so the screen opens with only the
        // buttons showing.
        setApplyFullscreen()
        initCachingViews()
        setBehaviorLayout()
        setImage()
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the fragment back stack.
        supportFragmentManager.popBackStack(
            null,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )


        // Skipping opens MainActivity without signing in, and finish removes this screen so back
        // does not return to it.
        binding!!.skipButton!!.setOnClickListener {
            startActivity(
                Intent(
                    applicationContext,
                    MainActivity::class.java
                )
            )
            overridePendingTransition(
                R.anim.fade_in,
                R.anim.fade_out
            )
            finish()
        }
        mAuth = FirebaseAuth.getInstance()
        // Registers this activity on the singleton so onAuthResultCallback can hide the progress
        // bar when an auth result arrives.
        CustomCenterListener.getInstance().setAuthResultCallback(this)
        progressBar = binding!!.progressLogin
        // Static registration: login requests routed through CentralCustomListener reach
        // onLoginApplication below.
        CentralCustomListener.setOnLoginApplicationListener(this)

        // A null result is ignored. If a result carries both an error and a success, both toasts
        // are shown, the error first.
        loginViewModel.recoverResult.observe(this) { result ->
            result ?: return@observe

            result.error?.apply {
                showRecoverFailed(this)
            }
            result.success?.apply {
                showSuccessfulMessage(this)
            }
        }
    }

    private fun showRecoverFailed(errorString: String) {
        // Returns without a toast if there is no application context.
        val appContext = applicationContext ?: return

        Toast.makeText(appContext, errorString, Toast.LENGTH_LONG).show()
    }

    private fun showSuccessfulMessage(model: RecoverView) {
        val message = model.message;

        val appContext = applicationContext ?: return

        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        mAuth?.currentUser
    }

    /**
     * The two flags let the layout extend under the status bar, and the bar is made transparent so
     * the content shows through. These calls use the deprecated API, hence the class-wide
     * suppression.
     */
    fun setApplyFullscreen() {
        val decorView = this.window.decorView
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        this.window.statusBarColor = Color.TRANSPARENT
    }

    private fun setImage() {
        binding!!.img!!.setBackgroundResource(R.drawable.logo_estatico2x)
    }


    /**
     * toString on an empty field gives an empty string, so each field holds a value after this
     * runs. doAuthentication and doCreateLogin call this before their !! reads of these fields.
     */
    private fun getContentViews() {
        mUsername = binding!!.edtEmail!!.text.toString()
        mPassword = binding!!.edtPassword!!.text.toString()
        mName = binding!!.edtFirstName!!.text.toString()
        mLastName = binding!!.edtLastName!!.text.toString()
    }

    /**
     * Sets this activity as click listener for the login and create-login buttons, turns the terms
     * and forgot-password texts into links, attaches the recovery dialog, and finally prefills the
     * last email used.
     */
    fun initCachingViews() {
        val mHeader: LinearLayout = binding!!.header!!
        val root: View = binding!!.layoutMiddle!!
        val svHeader: ImageView = binding!!.imgHeader!!
        val mEdtFirstName: EditText = binding!!.edtFirstName!!
        val mEdtLastName: EditText = binding!!.edtLastName!!
        val edtUsername: EditText = binding!!.edtEmail!!
        val edtPassword: EditText = binding!!.edtPassword!!
        val txtUsersTerms: TextView = binding!!.txtUsersTerms!!
        val cbxUserTerms: CheckBox = binding!!.cbxUserTerms!!
        val mBtnSignIn: Button = binding!!.btnLogin!!
        mBtnSignIn.setOnClickListener(this)
        val mBtnCreateLogin: TextView = binding!!.btnCreateLogin!!
        mBtnCreateLogin.setOnClickListener(this)
        val txtForgotPassword: TextView = binding!!.txtforgotPassword!!
        txtForgotPassword.setOnClickListener(this)
        setTextViewHTML(
            txtUsersTerms,
            "<a href=''>Aceitar os Termos de Uso</a>"
        )
        // findViewById returns the same view as binding.txtforgotPassword. A view keeps one
        // OnClickListener, so the listener set below replaces this activity as its handler, and
        // taps on it run the dialog block below.
        mforgotPassword = findViewById<View>(R.id.txtforgotPassword) as TextView
        val txtforgotPassword: TextView = binding!!.txtforgotPassword!!
        setTextViewHTMLPassword(
            txtforgotPassword, "<a href=''>Esqueceu a senha?</a>"
        )
        mforgotPassword!!.setOnClickListener(
            View.OnClickListener {
                // An empty email stops here with focus on the field, before any dialog opens.
                if (binding!!.edtEmail!!.text?.length == 0) {
                    binding!!.edtEmail!!.requestFocus()
                    Toast.makeText(
                        this@LoginActivity,
                        "Preencha o campo de email!",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@OnClickListener
                }
                val dialogBuilder = AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
                dialogBuilder.setTitle("Recupere sua senha")
                dialogBuilder
                    .setMessage("Se seu e-mail for encontrado, nós te enviaremos as definições da senha.")
                    .setPositiveButton("OK", DialogInterface.OnClickListener { dialog, id ->
                        if (validateFields(
                                this,
                                binding!!.edtEmail!!
                            )
                        ) {
                            loginViewModel.recover(binding!!.edtEmail.text.toString(), this)
                        }
                    })
                    .setNegativeButton("Cancelar", null)
                val alert = dialogBuilder.create()
                alert.show()
            })
        getPersistDataLoggin()
    }

    /**
     * The number of fields picks the checks: 1 means email, 2 means email and password, and 4
     * means first name, last name, email and password. Any other count returns false. Fields
     * checked here have their old error cleared first.
     */
    fun validateFields(context: Context, vararg args: EditText): Boolean {
        error_invalid_lenght_password = context.getString(R.string.error_invalid_lenght_password)
        error_invalid_email = context.getString(R.string.error_invalid_email)
        error_field_required_lenght_last_name = context.getString(R.string.error_field_required_lenght_last_name)
        error_field_required_lenght_first_name = context.getString(R.string.error_field_required_lenght_first_name)
        error_field_required_all = context.getString(R.string.error_field_required_all)
        error_invalid_login_password = context.getString(R.string.error_invalid_lenght_login_password)

        if (args.size == 1) {
            val editText1: EditText = args[0]
            editText1.error = null
            val email: String = editText1.text.toString()
            // An empty email shows a toast. A non-empty one returns the pattern result with no
            // field error, so "ana@site" just returns false.
            if (!TextUtils.isEmpty(email)) {
                return email.matches(EMAIL_REGEX)
            } else {
                Toast.makeText(this, error_invalid_email, Toast.LENGTH_SHORT).show()
                return false
            }
        }
        if (args.size == 2) {
            val editText1: EditText = args[0]
            val editText2: EditText = args[1]
            editText1.error = null
            editText2.error = null
            val email: String = editText1.text.toString()
            val pactPassword: String = editText2.text.toString()
            // Empty email or password shows the "all fields required" toast. Otherwise a bad email
            // gets an error and focus on binding.edtEmail.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pactPassword)) {
                return if (email.matches(EMAIL_REGEX)) {
                    if (editText2.length() > 0) {
                        true
                    } else {
                        binding!!.edtPassword!!.error = error_invalid_login_password
                        binding!!.edtPassword!!.requestFocus()
                        false
                    }
                } else {
                    binding.edtEmail!!.error = error_invalid_email
                    binding.edtEmail!!.requestFocus()
                    false
                }
            } else {
                Toast.makeText(this, error_field_required_all, Toast.LENGTH_SHORT).show()
                return false
            }
        }
        if (args.size == 4) {
            val editText1: EditText = args[0]
            val editText2: EditText = args[1]
            val editText3: EditText = args[2]
            val editText4: EditText = args[3]
            editText1.error = null
            editText2.error = null
            editText3.error = null
            editText4.error = null
            val firstName: String = editText1.text.toString()
            val lastName: String = editText2.text.toString()
            val email: String = editText3.text.toString()
            val password: String = editText4.text.toString()
            // The toast appears only when all four fields are empty. Otherwise the first failing
            // rule, in field order, gets the error and focus and falls through to return false.
            // For example, first name "A" has length 1 < 2 and fails, and password "12345" has
            // length 5 < 6 and fails.
            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) && TextUtils.isEmpty(email) && TextUtils.isEmpty(
                    password
                )
            ) {
                Toast.makeText(this, error_field_required_all, Toast.LENGTH_SHORT).show()
                return false
            } else if (firstName.length < 2) {
                editText1.error = error_field_required_lenght_first_name
                editText1.requestFocus()
            } else if (lastName.length < 2) {
                editText2.error = error_field_required_lenght_last_name
                editText2.requestFocus()
            } else if (!email.matches(EMAIL_REGEX)) {
                editText3.error = error_invalid_email
                editText3.requestFocus()
            } else if (password.length < 6) {
                editText4.error = error_invalid_lenght_password
                editText4.requestFocus()
            } else {
                return true
            }
        }
        // Reached by the four-field failures above and by any field count other than 1, 2 or 4.
        return false
    }

    /**
     * Views are matched by identity against the bound views. A view matching none of the three
     * cases is ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            binding!!.btnLogin -> setLayoutLogginUser()
            binding!!.btnCreateLogin -> {
                setLayoutCreateUser()
            }
            binding!!.txtforgotPassword -> {
                setRememberPassword()
            }
        }
    }

    /**
     * The first tap shows the login fields and slides them in from the right. A later tap, while
     * still in login mode, saves NEW_USER as true and then authenticates.
     */
    fun setLayoutLogginUser() {
        if (!mLoginPrepared) {
            // Show the login fields before animating them in
            if (mAuthStatus != 1) setVisibilityViews(1)
            moveView(binding!!.layoutMiddle!!, 1)
            mLoginPrepared = true
            mCreateLoginPrepared = false
            mRemmemberPassword = false
        } else {
            try {
                PreferenceHelper.saveCustomData(
                    getApplicationContext(),
                    "NEW_USER",
                    true
                )
                doAuthentication()
            } catch (e: Exception) {
                e.printStackTrace()
                toast("Ocorreu algum erro na comunicação com a CPB")
            }
        }
    }

    /**
     * The first tap shows the sign-up fields, slides them in from the left and clears all four
     * fields. A later tap saves NEW_USER as true and submits the sign-up.
     */
    fun setLayoutCreateUser() {
        if (!mCreateLoginPrepared) {
            // Show the sign-up fields before animating them in
            if (mAuthStatus != 2) setVisibilityViews(2)
            setVisibilityViews(2)
            moveView(binding!!.layoutMiddle!!, 2)
            cleanFields()
            mCreateLoginPrepared = true
            mLoginPrepared = false
            mRemmemberPassword = false
        } else {
            try {
                PreferenceHelper.saveCustomData(
                    getApplicationContext(),
                    "NEW_USER",
                    true
                )
                doCreateLogin()
            } catch (e: Exception) {
                e.printStackTrace()
                toast("Ocorreu algum erro na comunicação com a CPB")
            }
        }
    }

    /**
     * Shows the progress bar, reads the fields, then checks in order: first name, last name,
     * email, password and terms box. Every early return hides the progress bar again. Only when
     * all pass and the network is up does it call UserManager.signUp.
     */
    private fun doCreateLogin() {
        progressBar!!.visibility = View.VISIBLE
        progressBar!!.progress = 0
        getContentViews()
        if (mName!!.length == 0 && mName!!.isBlank()) {
            toast("Digite um nome válido!")
            runOnUiThread {
                progressBar!!.visibility = View.GONE
                progressBar!!.progress = 100
            }
            return
        }
        if (mLastName!!.length == 0 && mLastName!!.isBlank()) {
            toast("Digite um sobrenome válido!")
            runOnUiThread {
                progressBar!!.visibility = View.GONE
                progressBar!!.progress = 100
            }
            return
        }
        if (mUsername!!.length == 0 && mUsername!!.isBlank()) {
            toast("Digite um email válido!")
            runOnUiThread {
                progressBar!!.visibility = View.GONE
                progressBar!!.progress = 100
            }
            return
        }
        if (mPassword!!.length == 0 && mPassword!!.isBlank()) {
            toast("Digite uma senha válida!")
            runOnUiThread {
                progressBar!!.visibility = View.GONE
                progressBar!!.progress = 100
            }
            return
        }
        if (!binding!!.cbxUserTerms!!.isChecked) {
            toast(
                "Para entrar é necessário aceitar os Termos de Uso e Política de Privacidade!"
            )
            runOnUiThread {
                progressBar!!.visibility = View.GONE
                progressBar!!.progress = 100
            }
            return
        }
        if (isNetworkConnected()) {
            // runOnUiThread runs the block at once on the main thread and posts it otherwise, so
            // the callback's view changes work from any thread. A failure toasts the message and
            // clears email and password. Success only hides the progress bar here.
            UserManager.instance(this).signUp(
                mName.toString(),
                mLastName.toString(),
                mUsername.toString(),
                mPassword.toString()
            ) { result, message ->
                if (!result){
                    runOnUiThread{
                        toast(message)
                        binding!!.edtEmail!!.text?.clear()
                        binding!!.edtPassword!!.text?.clear()
                    }
                }

                // The bar is hidden and its progress set to 100 only if it is still visible, so
                // this and onAuthResultCallback can both run without clashing.
                if (progressBar != null){
                    runOnUiThread {
                        if (progressBar!!.visibility == View.VISIBLE) {
                            progressBar!!.visibility = View.GONE
                            progressBar!!.progress = 100
                        }
                    }
                }
            }
        } else {
            // Without a connection nothing is sent. The no-internet message is shown and the bar
            // hidden.
            toast(getString(R.string.no_internet))
            runOnUiThread {
                progressBar!!.visibility = View.GONE
                progressBar!!.progress = 100
            }
        }
    }

    /**
     * Follows the same shape as doCreateLogin, with checks on email, password and the terms box
     * before UserManager.signIn. Every exit path hides the progress bar.
     */
    @Throws(JSONException::class)
    private fun doAuthentication() {
        progressBar!!.visibility = View.VISIBLE
        progressBar!!.progress = 0
        getContentViews()
        if (mUsername!!.length == 0 && mUsername!!.isBlank()) {
            toast(getString(R.string.digita_email_valido))
            runOnUiThread {
                progressBar!!.visibility = View.GONE
                progressBar!!.progress = 100
            }
            return
        }
        if (mPassword!!.length == 0 && mPassword!!.isBlank()) {
            toast(getString(R.string.digita_senha_valida))
            runOnUiThread {
                progressBar!!.visibility = View.GONE
                progressBar!!.progress = 100
            }
            return
        }
        if (!binding!!.cbxUserTerms!!.isChecked) {
            toast(
                "Para entrar é necessário aceitar os Termos de Uso e Política de Privacidade!"
            )
            runOnUiThread {
                progressBar!!.visibility = View.GONE
                progressBar!!.progress = 100
            }
            return
        }
        if (isNetworkConnected()) {
            // Both branches call signIn with the same email, password and callback. The first
            // passes baseContext to UserManager.instance, and the second passes this activity.
            if (applicationContext == null && applicationContext !is Activity) {
                UserManager.instance(baseContext).signIn(mUsername.toString(), mPassword.toString()) { result, message ->
                    if (!result){
                        runOnUiThread{
                            toast(message)
                            binding!!.edtEmail!!.text?.clear()
                            binding!!.edtPassword!!.text?.clear()
                        }
                    }

                    if (progressBar != null){
                        runOnUiThread {
                            if (progressBar!!.visibility == View.VISIBLE) {
                                progressBar!!.visibility = View.GONE
                                progressBar!!.progress = 100
                            }
                        }
                    }
                }
            } else {
                UserManager.instance(this).signIn(mUsername.toString(), mPassword.toString()) { result, message ->
                    if (!result){
                        runOnUiThread{
                            toast(message)
                            binding!!.edtEmail!!.text?.clear()
                            binding!!.edtPassword!!.text?.clear()
                        }
                    }

                    if (progressBar != null){
                        runOnUiThread {
                            if (progressBar!!.visibility == View.VISIBLE) {
                                progressBar!!.visibility = View.GONE
                                progressBar!!.progress = 100
                            }
                        }
                    }
                }
            }
        } else {
            toast(getString(R.string.no_internet))
            runOnUiThread {
                progressBar!!.visibility = View.GONE
                progressBar!!.progress = 100
            }
        }
    }

    private fun startMainView() {
        startActivity(Intent(applicationContext, MainActivity::class.java))
        overridePendingTransition(
            R.anim.fade_in,
            R.anim.fade_out
        ) // Custom animation on startacitiviy
        finish()
    }

    /**
     * Names are cleared through their Editable. Email and password are reset with setText(null),
     * which shows an empty field, and only when they already hold text.
     */
    private fun cleanFields() {
        binding!!.edtFirstName!!.text?.clear()
        binding!!.edtLastName!!.text?.clear()
        if (!binding!!.edtEmail!!.text.isNullOrEmpty()) {
            binding!!.edtEmail!!.setText(null)
        }
        if (!binding!!.edtPassword!!.text.isNullOrEmpty()) {
            binding!!.edtPassword!!.setText(null)
        }
    }

    /**
     * Slides the view in horizontally over the width of layoutLogin. For example, with a width of
     * 1080, fromSide 2 starts at -1080 (from the left), and 1 or 3 starts at +1080 (from the
     * right). Both end at the view's own place in 500 ms. If layoutLogin has not been
     * measured yet, the width is 0 and the view does not slide.
     */
    private fun moveView(view: View, fromSide: Int) {
        val root: View = binding.layoutLogin!!
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val width: Int = root.measuredWidth
        val animationStartPoint = IntArray(2)
        view.getLocationOnScreen(animationStartPoint)
        val offSet = if (fromSide == 2) -width else width
        val anim: Animation =
            TranslateAnimation(offSet.toFloat(), 0f, 0f, 0f)
        anim.duration = 500
        // fillAfter keeps the view at its end position once the animation finishes.
        anim.fillAfter = true
        // The listener hides the other mode's button when the slide starts.
        setAnimationsAttributes(anim, fromSide)
        view.startAnimation(anim)
    }

    /**
     * At animation start, a slide from side 2 (sign-up) hides btnLogin, and sides 1 and 3 (login
     * and recovery) hide btnCreateLogin. onBackPressed makes them visible again.
     */
    fun setAnimationsAttributes(anim: Animation, fromSide: Int) {
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                if (fromSide == 2) {
                    binding.btnLogin!!.visibility = View.GONE
                } else {
                    binding.btnCreateLogin!!.visibility = View.GONE
                }
            }

            override fun onAnimationEnd(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * From Nougat on, the flags version of Html.fromHtml is used, and before that the
     * single-argument one. Each URLSpan in the result is swapped for a ClickableSpan. A tap
     * anywhere on the view ticks the terms box, and LinkMovementMethod is required for the span
     * clicks to be delivered.
     */
    fun setTextViewHTML(text: TextView, html: String) {
        val sequence: Spanned = if (Utils.isNougatOrHigher()) {
            Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE)
        } else {
            Html.fromHtml(html)
        }
        var span = SpannableStringBuilder(sequence)
        val urls = span.getSpans(0, sequence.length, URLSpan::class.java)
        for (url in urls) {
            setLinkTextView(span, url)
        }
        text.text = span
        text.setOnClickListener {
            if (!binding!!.cbxUserTerms!!.isChecked) binding!!.cbxUserTerms!!.isChecked = true
        }
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Same HTML conversion as setTextViewHTML, but the link span does nothing when tapped and no
     * view listener is set here. The text keeps its link look, and taps are handled by the view's
     * own OnClickListener.
     */
    private fun setTextViewHTMLPassword(text: TextView, html: String) {
        val sequence: Spanned = if (Utils.isNougatOrHigher()) {
            Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE)
        } else {
            Html.fromHtml(html)
        }
        var span = SpannableStringBuilder(sequence)
        val urls = span.getSpans(0, sequence.length, URLSpan::class.java)
        for (url in urls) {
            setLinkTextViewPassword(span, url)
        }
        text.text = span
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Opens UserTermsActivity with a right-to-left slide and ticks the terms box. Only the text
     * from the fixed start to the link's end becomes clickable.
     */
    private fun setLinkTextView(strBuilder: SpannableStringBuilder, span: URLSpan) {
        // Only the text from offset 11 ("Termos de Uso") is made clickable
        val start = 11
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        var clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(applicationContext, UserTermsActivity::class.java))
                overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
                if (!binding!!.cbxUserTerms!!.isChecked) binding!!.cbxUserTerms!!.isChecked = true
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        // Removing the URLSpan leaves the ClickableSpan as the only link on that text, so the
        // empty href is never opened.
        strBuilder.removeSpan(span)
    }

    /**
     * The replacement span covers exactly the range of the original link, keeps its flags, and its
     * click is empty.
     */
    private fun setLinkTextViewPassword(strBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {}
        }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }

    private fun setBehaviorLayout() {
        setVisibilityViews(0)
    }

    /**
     * A missing key yields the "" default, and the email box is then left as it is. Otherwise it
     * is prefilled with the stored address.
     */
    private fun getPersistDataLoggin() {
        val lastemailLogged: String? = Utils.readFromPreferences(
            getApplicationContext(),
            "LASTEMAILLOGGED",
            ""
        )
        if (lastemailLogged != "") {
            binding!!.edtEmail!!.setText(lastemailLogged)
        }
    }

    /**
     * The first call shows the recovery field alone, slides it in from the right and clears the
     * fields. A later call runs doRemmemberPasswd. ExecutionException and InterruptedException are
     * rethrown as RuntimeException with the communication message.
     */
    private fun setRememberPassword() {
        if (!mRemmemberPassword) {
            setVisibilityViews(3)
            moveView(binding!!.layoutMiddle!!, 3)
            cleanFields()
            mRemmemberPassword = true
            mLoginPrepared = false
            mCreateLoginPrepared = false
        } else {
            try {
                doRemmemberPasswd()
            } catch (e: ExecutionException) {
                throw RuntimeException("Ocorreu algum erro na comunicação com a CPB")
            } catch (e: InterruptedException) {
                throw RuntimeException("Ocorreu algum erro na comunicação com a CPB")
            }
        }
    }

    /**
     * Requires a non-empty email, then shows a confirmation dialog. Its OK only shows an "Email
     * enviado!" toast and does not call loginViewModel.recover, unlike the dialog attached in
     * initCachingViews.
     */
    @Throws(ExecutionException::class)
    private fun doRemmemberPasswd() {
        if (binding!!.edtEmail!!.text?.length == 0) {
            binding!!.edtEmail!!.requestFocus()
            toast("Preencha o campo de email!")
            return
        }
        val dialogBuilder = AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
        dialogBuilder.setTitle("Recupere sua senha")
        dialogBuilder
            .setMessage("Se seu e-mail for encontrado, nós te enviaremos as definições da senha.")
            .setPositiveButton("OK", DialogInterface.OnClickListener { dialog, id ->
                toast("Email enviado!")
            })
            .setNegativeButton("Cancelar", null)
        val alert = dialogBuilder.create()
        alert.show()
    }

    /**
     * Sets mAuthStatus to the mode and shows or hides each field group. Modes 1 and 2 move focus
     * to email and first name. Any value outside 0 to 3 throws UnsupportedOperationException.
     */
    private fun setVisibilityViews(sideOperation: Int) {
        when (sideOperation) {
            0 -> {
                mAuthStatus = 0
                binding!!.edtFirstName!!.visibility = View.GONE
                binding!!.edtLastName!!.visibility = View.GONE
                binding!!.wrapEdtLastName!!.visibility = View.GONE
                binding!!.wrapEdtFirstName!!.visibility = View.GONE
                binding!!.edtEmail!!.visibility = View.GONE
                binding!!.wrapEdtEmail!!.visibility = View.GONE
                binding!!.edtPassword!!.visibility = View.GONE
                binding!!.wrapEdtPassword!!.visibility = View.GONE
                binding!!.txtforgotPassword!!.visibility = View.GONE
                binding!!.txtUsersTerms!!.visibility = View.GONE
                binding!!.cbxUserTerms!!.visibility = View.GONE
            }
            1 -> {
                mAuthStatus = 1
                binding!!.edtFirstName!!.visibility = View.GONE
                binding!!.edtLastName!!.visibility = View.GONE
                binding!!.wrapEdtLastName!!.visibility = View.GONE
                binding!!.wrapEdtFirstName!!.visibility = View.GONE
                binding!!.edtEmail!!.visibility = View.VISIBLE
                binding!!.edtEmail!!.requestFocus()
                binding!!.wrapEdtEmail!!.visibility = View.VISIBLE
                binding!!.edtPassword!!.visibility = View.VISIBLE
                binding!!.wrapEdtPassword!!.visibility = View.VISIBLE
                binding!!.txtforgotPassword!!.visibility = View.VISIBLE
                binding!!.txtUsersTerms!!.visibility = View.VISIBLE
                binding!!.cbxUserTerms!!.visibility = View.VISIBLE
            }
            2 -> {
                mAuthStatus = 2
                binding!!.edtFirstName!!.visibility = View.VISIBLE
                binding!!.edtFirstName!!.requestFocus()
                binding!!.edtLastName!!.visibility = View.VISIBLE
                binding!!.wrapEdtLastName!!.visibility = View.VISIBLE
                binding!!.wrapEdtFirstName!!.visibility = View.VISIBLE
                binding!!.edtEmail!!.visibility = View.VISIBLE
                binding!!.wrapEdtEmail!!.visibility = View.VISIBLE
                binding!!.edtPassword!!.visibility = View.VISIBLE
                binding!!.wrapEdtPassword!!.visibility = View.VISIBLE
                binding!!.txtforgotPassword!!.visibility = View.GONE
                binding!!.txtUsersTerms!!.visibility = View.VISIBLE
                binding!!.cbxUserTerms!!.visibility = View.VISIBLE
            }
            // Only the email field is left visible among the inputs. Password, forgot-password
            // link and terms are hidden. The last-name views are not changed in this branch.
            3 -> {
                mAuthStatus = 3
                binding!!.edtFirstName!!.visibility = View.GONE
                binding!!.wrapEdtFirstName!!.visibility = View.GONE
                binding!!.edtPassword!!.visibility = View.GONE
                binding!!.edtEmail!!.visibility = View.VISIBLE
                binding!!.wrapEdtEmail!!.visibility = View.VISIBLE
                binding!!.edtPassword!!.visibility = View.GONE
                binding!!.wrapEdtPassword!!.visibility = View.GONE
                binding!!.txtforgotPassword!!.visibility = View.GONE
                binding!!.txtUsersTerms!!.visibility = View.GONE
                binding!!.cbxUserTerms!!.visibility = View.GONE
            }
            else -> throw UnsupportedOperationException("Not Implemented")
        }
    }

    /**
     * super is not called, so back leaves the screen only in mode 0. There it tells the like-book
     * listener false, if one is set, and calls finish. Execution then continues to the checks
     * below.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (mAuthStatus == 0) {
            if (CentralCustomListener.getOnUpdateLikeBookListener() != null) {
                CentralCustomListener.onUpdateLikeBookStatus(false)
            }
            finish()
        }
        // Makes visible the button hidden by the last slide: btnLogin after sign-up,
        // btnCreateLogin otherwise.
        if (mCreateLoginPrepared) {
            cont = 0
            binding!!.btnLogin!!.visibility = View.VISIBLE
        } else {
            binding!!.btnCreateLogin!!.visibility = View.VISIBLE
        }
        // From login or sign-up, returns to the button-only mode and clears all three flags, so
        // the next tap reveals fields again instead of submitting.
        if (mAuthStatus == 1 || mAuthStatus == 2) {
            setVisibilityViews(0)
            mLoginPrepared = false
            mCreateLoginPrepared = false
            mRemmemberPassword = false
            cont = 0
        }
    }

    /**
     * Passes the token, completion and flag to UserManager.login unchanged.
     */
    override fun onLoginApplication(
        token: String,
        completion: (success: Boolean, message: String) -> Unit,
        success: Boolean
    ) {
        UserManager.login(token, completion, success)
    }


    override fun onCreateLoginResultCallback(isSucessfull: Boolean?) {
        TODO("Not yet implemented")
    }

    /**
     * The result arguments are not read. It only hides the progress bar, posted to the UI thread
     * because the callback may arrive from another thread.
     */
    override fun onAuthResultCallback(isSuccesfull: Boolean?, authResponse: String?, firebaseUid: String?) {
        runOnUiThread(Runnable {
            progressBar!!.visibility = View.GONE
            progressBar!!.progress = 100
        })
    }


}
