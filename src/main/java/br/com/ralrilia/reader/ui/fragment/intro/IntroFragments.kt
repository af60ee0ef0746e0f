/*
 * Shows one page of an intro pager, chosen by the section number passed in its arguments: pages 1
 * to 3 show a title, a description and an image, and page 4 inflates a separate login layout. On
 * page 4 the login, create-account and forgot-password controls each work in two taps, tracked by
 * the three "prepared" flags: the first tap reveals the matching input fields through
 * setVisibilityViews and slides the middle layout in with moveView, and the second reads the
 * fields and submits to UserManager. Recovery requests go through LoginViewModel.recover, and its
 * recoverResult LiveData drives the toasts set up in onCreateView. The section number must be in
 * the arguments before onCreate reads it, because onCreateView and onViewCreated branch on it.
 */
package br.com.ralrilia.reader.ui.fragment.intro

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.listener.CustomCenterListener
import br.com.ralrilia.reader.bakerdroid.task.ForgotTask
import br.com.ralrilia.reader.databinding.ForthIntroFragmentBinding
import br.com.ralrilia.reader.databinding.FragmentPagerBinding
import br.com.ralrilia.reader.helper.PreferenceHelper
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.RecoverResult
import br.com.ralrilia.reader.model.RecoverView
import br.com.ralrilia.reader.ui.intro.IntroPagerActivity
import br.com.ralrilia.reader.ui.login.LoginViewModel
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.extension.isNetworkConnected
import br.com.ralrilia.reader.utils.extension.toast

import com.google.firebase.auth.FirebaseAuth

import java.util.concurrent.ExecutionException

import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click listener for the page-4 buttons and as the back-press, auth-result and
 * login-application listener registered in onCreate.
 */
class IntroFragments : Fragment(), View.OnClickListener,
    CentralCustomListener.OnBackPressedListener, CustomCenterListener.AuthResultListener,
    CentralCustomListener.OnLoginApplicationListener {

    /**
     * Inflated on every page in onCreateView; on page 4 it is still inflated but a different root
     * is returned, so its views are not shown.
     */
    private lateinit var _binding: FragmentPagerBinding

    /**
     * Read from the arguments in onCreate; 1 to 3 select the text pages, 4 the login page, and any
     * other value leaves the inflated page without text or listeners.
     */
    var mSectionIndex = 0
    /**
     * Last panel applied by setVisibilityViews: 0 buttons only, 1 login, 2 create account, 3
     * password recovery; onDoBack reads it to decide whether to reset.
     */
    private var mAuthStatus = 0
    /**
     * True after the first tap on the login button, so the next tap submits instead of rearranging
     * the layout; cleared when another flow is opened or on back.
     */
    private var mLoginPrepared = false
    private var mCreateLoginPrepared = false

    private var mforgotPassword: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Only used by remmemberCustomerPassword.
     */
    private var mForgotTask: ForgotTask? = null
    /**
     * Filled from the input fields by getContentViews just before each submission is validated.
     */
    var mUsername: String? = null
    var mPassword: String? = null
    var mName: String? = null
    var mLastName: String? = null

    private var mRemmenberPassword = false
    /**
     * Non-null only on page 4, between onCreateView and onDestroyView, which is why every access
     * goes through a safe call.
     */
    private var mBinding: ForthIntroFragmentBinding? = null

    private var mAuth: FirebaseAuth? = null
    private lateinit var mContext: Context
    private lateinit var loginViewModel: LoginViewModel

    private val EMAIL_REGEX: Regex = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}".toRegex()

    val binding get() = _binding

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mAuth = FirebaseAuth.getInstance()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only page 4 wires listeners and sets its first panel; this runs after onCreateView, so
        // mBinding is already inflated here.
        when (mSectionIndex) {
            4 -> {
                initCachingViews()
                setBehaviorLayout()
            }

            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this instance with CentralCustomListener, which will route back presses to
        // onDoBack and login requests to onLoginApplication.
        CentralCustomListener.setOnBackPressedListener(this)
        CentralCustomListener.setOnLoginApplicationListener(this)
        // requireArguments throws when the fragment was not built with arguments; newInstance
        // always supplies the Int this cast expects.
        mSectionIndex = requireArguments()[ARG_SECTION_NUMBER] as Int
        // mBinding is still null here because onCreateView has not run yet, so progressBar starts
        // null and doAuthentication and doCreateLogin fetch it on first use.
        progressBar = mBinding?.progressLogin
        CustomCenterListener.getInstance().setAuthResultCallback(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPagerBinding.inflate(inflater, container, false)
        var rootView: View = binding.root
        // The ViewModel is scoped to this fragment, so it survives configuration changes and is
        // shared by the recovery dialog and the observer below.
        loginViewModel =
            ViewModelProvider(
                this,
                LoginViewModel.Factory(requireContext())
            ).get(
                LoginViewModel::class.java
            )
        when (mSectionIndex) {
            1 -> {
                binding.txtTitle.text = getString(R.string.first_intro_title)
                binding.txtSubTitle.text = getString(R.string.first_intro_description)
                // Subtracting one maps section 1 to index 0 of the activity's image array, 2 to 1
                // and 3 to 2.
                binding.imgPerson.setImageResource(IntroPagerActivity.PlaceholderFragment.bgs[mSectionIndex - 1])
            }

            2 -> {
                binding.txtTitle.text = getString(R.string.second_intro_title)
                binding.txtSubTitle.text = getString(R.string.second_intro_description)
                binding.imgPerson.setImageResource(IntroPagerActivity.PlaceholderFragment.bgs[mSectionIndex - 1])
            }

            3 -> {
                binding.txtTitle.text = getString(R.string.third_intro_title)
                binding.txtSubTitle.text = getString(R.string.third_intro_description)
                binding.imgPerson.setImageResource(IntroPagerActivity.PlaceholderFragment.bgs[mSectionIndex - 1])
            }

            4 -> {
                // Page 4 replaces the returned root with the login layout and keeps that binding
                // in mBinding for all later calls.
                mBinding = ForthIntroFragmentBinding.inflate(inflater, container, false)
                rootView = mBinding?.root!!
            }

            else -> {
            }
        }
        // Observed on the view lifecycle, so the observer is dropped with the view; a result can
        // carry an error, a success or both, and each present part gets its own toast.
        loginViewModel.recoverResult.observe(viewLifecycleOwner) { result: RecoverResult? ->
            if (result == null) {
                return@observe
            }
            result.error?.let { showRecoverFailed(it) }
            result.success?.let { showSuccessfulMessage(it) }
        }
        return rootView
    }

    /**
     * Uses the application context so the toast does not hold the fragment's context; nothing is
     * shown when the fragment is already detached.
     */
    private fun showRecoverFailed(errorString: String) {
        val message = errorString
        context?.applicationContext?.let {
            Toast.makeText(
                it, message,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun showSuccessfulMessage(model: RecoverView) {
        val message = model.message
        context?.applicationContext?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this every safe call on mBinding becomes a no-op, so late callbacks from sign-in
        // or animations do not touch destroyed views.
        mBinding = null
    }

    private fun setBehaviorLayout() {
        // Panel 0 hides every input, leaving only the login and create buttons visible until one
        // is tapped.
        setVisibilityViews(0)
    }

    fun initCachingViews() {
        // These three taps are routed to onClick, which dispatches by view identity.
        mBinding?.btnLoginIntro?.setOnClickListener(this)
        mBinding?.btnCreateLoginIntro?.setOnClickListener(this)
        mBinding?.txtforgotPasswordIntro?.setOnClickListener(this)
        setTextViewHTML(
            mBinding?.txtUsersTermsIntro!!,
            "<a href=''>Aceitar os Termos de Uso</a>"
        )
        // Prefills the email field with the last email saved under "LASTEMAILLOGGED", if any.
        getPersistDataLoggin()
        setTextViewHTML(
            mBinding?.txtUsersTermsIntro!!,
            "<a href=''>Aceitar os Termos de Uso</a>"
        )
        mforgotPassword = mBinding?.txtforgotPasswordIntro
        setTextViewHTMLPassword(
            mBinding?.txtforgotPasswordIntro!!,
            "<a href=''>Esqueceu a senha?</a>"
        )
        // A view keeps only one click listener, so this lambda replaces the ones set earlier on
        // the forgot-password text and is what handles its taps.
        mforgotPassword!!.setOnClickListener {
            // With an empty email the field gets focus and a toast; otherwise a confirmation
            // dialog asks before any request is sent.
            if (mBinding?.edtEmailIntro?.text?.isEmpty() == true) {
                mBinding?.edtEmailIntro?.requestFocus()
                Toast.makeText(context, "Preencha o campo de email!", Toast.LENGTH_SHORT).show()
            } else {
                // Recuperar Senha...
                val builder = AlertDialog.Builder(
                    requireContext(),
                    R.style.Base_Theme_AppCompat_Light_Dialog_Alert
                )
                builder.setTitle("Recupere sua senha")
                builder.setMessage("Se seu e-mail for encontrado, nós te enviaremos as definições da senha.")
                // The email is read when OK is pressed, not when the dialog opens; the outcome
                // arrives later through the recoverResult observer.
                builder.setPositiveButton("OK") { _: DialogInterface?, _: Int ->
                    val userNameText = mBinding?.edtEmailIntro?.text.toString()
                    loginViewModel.recover(userNameText, requireContext())
                }
                // A null listener makes Cancel simply dismiss the dialog.
                builder.setNegativeButton("Cancelar", null)
                builder.show()
            }
        }
    }

    /**
     * Validates the single email field, then runs ForgotTask and waits on get() for its response
     * string; status 0 shows the sent message, 1 and 2 show error messages, and any other status
     * returns silently.
     */
    private fun remmemberCustomerPassword() {
        if (mBinding?.edtEmailIntro != null && validateFields(requireContext(), mBinding!!.edtEmailIntro)) {
            mForgotTask = ForgotTask(requireContext(), true)
            try {
                val rspRemoverPwd: String = mForgotTask!!.execute().get()
                val rspJson = JSONObject(rspRemoverPwd)
                // JSONObject.get throws JSONException when the key is absent, which the catch
                // below reports to the log.
                if (rspJson["status"] != null) {
                    val status: Int = Integer.valueOf(rspJson["status"].toString())
                    when (status) {
                        0 -> Toast.makeText(
                            requireContext(),
                            getString(R.string.sucess_forgot_sent_email),
                            Toast.LENGTH_LONG
                        ).show()

                        1 -> Toast.makeText(
                            requireContext(),
                            getString(R.string.error_forgot_invalid_email),
                            Toast.LENGTH_LONG
                        ).show()

                        2 -> Toast.makeText(
                            requireContext(),
                            getString(R.string.error_invalid_email),
                            Toast.LENGTH_LONG
                        ).show()

                        else -> return
                    }
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            mBinding?.edtEmailIntro?.requestFocus()
        }
    }

    /**
     * Reassigned from the given context's resources on each validateFields call, so they are only
     * valid after the first call.
     */
    private lateinit var error_invalid_lenght_password: String
    private lateinit var error_invalid_email: String
    private lateinit var error_field_required_lenght_last_name: String
    private lateinit var error_field_required_lenght_first_name: String
    private lateinit var error_field_required_all: String
    private lateinit var error_invalid_login_password: String
    /**
     * Picks its rules by how many fields are passed: 1 means email, 2 email and password, 4 first
     * name, last name, email and password; any other count returns false. It clears old errors
     * first, then marks and focuses the first field that fails or shows a toast, and returns true
     * only when every check passes.
     */
    fun validateFields(context: Context, vararg args: EditText): Boolean {
        error_invalid_lenght_password = context.getString(R.string.error_invalid_lenght_password)
        error_invalid_email = context.getString(R.string.error_invalid_email)
        error_field_required_lenght_last_name =
            context.getString(R.string.error_field_required_lenght_last_name)
        error_field_required_lenght_first_name =
            context.getString(R.string.error_field_required_lenght_first_name)
        error_field_required_all = context.getString(R.string.error_field_required_all)
        error_invalid_login_password =
            context.getString(R.string.error_invalid_lenght_login_password)
        var resultValue = false

        // 01 Campo (email)
        if (args.size == 1) {
            val fEmail = args[0].also { it.error = null }
            val strEmail = fEmail.text.toString()
            if (!TextUtils.isEmpty(strEmail)) {
                // In the one-field case a badly formed email just yields false; no error is set on
                // the field.
                resultValue = EMAIL_REGEX.matches(strEmail)
            } else {
                Toast.makeText(context, error_invalid_email, Toast.LENGTH_SHORT).show()
            }
        }

        // 02 Campos (email, senha)
        if (args.size == 2) {
            val fUsername = args[0].also { it.error = null }
            val fPassword = args[1].also { it.error = null }
            val strUsername = fUsername.text.toString()
            val strPassword = fPassword.text.toString()
            // Both fields must be non-empty before the email format is checked; a failed format
            // marks the email field.
            if (!TextUtils.isEmpty(strUsername) && !TextUtils.isEmpty(strPassword)) {
                // Email válido ?
                if (EMAIL_REGEX.matches(strUsername)) {
                    // Senha preenchida?
                    if (fPassword.length() > 0) {
                        resultValue = true
                    } else {
                        fPassword.error = error_invalid_login_password
                        fPassword.requestFocus()
                    }
                } else {
                    fUsername.error = error_invalid_email
                    fUsername.requestFocus()
                }
            } else {
                Toast.makeText(context, error_field_required_all,
                    Toast.LENGTH_SHORT).show()
            }
        }

        // 04 Campos (firstName, lastName, email e senha)
        if (args.size == 4) {
            val fFirstName = args[0].also { it.error = null }
            val fLastName = args[1].also { it.error = null }
            val fEmail = args[2].also { it.error = null }
            val fPassword = args[3].also { it.error = null }
            val strFirstName = fFirstName.text.toString()
            val strLastName = fLastName.text.toString()
            val strEmail = fEmail.text.toString()
            val strPassword = fPassword.text.toString()
            if (!(TextUtils.isEmpty(strFirstName) && TextUtils.isEmpty(strLastName) &&
                        TextUtils.isEmpty(strEmail) && TextUtils.isEmpty(strPassword))) {
                // Nome válido ? com no minimo de 2 caracteres
                if (strFirstName.length >= 2) {
                    // Sobrenome válido ? com no minimo de 2 caracteres
                    if (strLastName.length >= 2) {
                        if (EMAIL_REGEX.matches(strEmail)) {
                            // Senha válida? No minimo 6 caracteres
                            if (strPassword.length >= 6) {
                                resultValue = true
                            } else {
                                fPassword.error = error_invalid_lenght_password
                                fPassword.requestFocus()
                            }
                        } else {
                            fEmail.error = error_invalid_email
                            fEmail.requestFocus()
                        }
                    } else {
                        fLastName.error = error_field_required_lenght_last_name
                        fLastName.requestFocus()
                    }
                } else {
                    fFirstName.error = error_field_required_lenght_first_name
                    fFirstName.requestFocus()
                }
            } else {
                Toast.makeText(context, error_field_required_all, Toast.LENGTH_SHORT).show()
            }
        }
        return resultValue
    }

    /**
     * Parses the HTML and swaps each URL span for a click span that does nothing, so the text
     * keeps its link look without opening an address; its click listener ticks the terms checkbox.
     */
    private fun setTextViewHTMLPassword(text: TextView, html: String?) {
        // Nougat and later use the flags overload of fromHtml; earlier releases only have the
        // single-argument form.
        val sequence: CharSequence = if (Utils.isNougatOrHigher()) Html.fromHtml(
            html,
            33
        ) else Html.fromHtml(html)
        val strBuilder = SpannableStringBuilder(sequence)
        val urls = strBuilder.getSpans(
            0, sequence.length,
            URLSpan::class.java
        )
        for (span in urls) {
            setLinkTextViewPassword(strBuilder, span)
        }
        text.text = strBuilder
        text.setOnClickListener {
            if (mBinding?.cbxUserTermsIntro?.isChecked == false) {
                mBinding?.cbxUserTermsIntro?.isChecked = true
            }
        }
        // LinkMovementMethod is what lets the text view deliver taps to the click spans set above.
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Views are compared by identity; each target method decides by its flag whether this tap
     * rearranges the layout or submits.
     */
    override fun onClick(v: View?) {
        if (v == mBinding?.btnLoginIntro) {
            setLayoutLogginUser()
        } else if (v == mBinding?.btnCreateLoginIntro) {
            setLayoutCreateUser()
        } else if (v == mBinding?.txtforgotPasswordIntro) {
            setRememberPassword()
        }
    }

    /**
     * Same conversion as setTextViewHTMLPassword; here the checkbox state is force-unwrapped, so
     * it throws if the terms checkbox is missing from the binding.
     */
    fun setTextViewHTML(text: TextView, html: String) {
        val sequence = if (Utils.isNougatOrHigher()) Html.fromHtml(
            html,
            33
        ) else Html.fromHtml(html)
        val strBuilder = SpannableStringBuilder(sequence)
        val urls = strBuilder.getSpans(
            0, sequence.length,
            URLSpan::class.java
        )
        for (span in urls) {
            setLinkTextViewPassword(strBuilder, span)
        }
        text.text = strBuilder
        text.setOnClickListener {
            val userIsChecked = mBinding?.cbxUserTermsIntro?.isChecked!!
            if (!userIsChecked) {
                mBinding?.cbxUserTermsIntro?.isChecked = true
            }
        }
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Start, end and flags are read before the URL span is removed so the replacement covers the
     * same range with the same behaviour.
     */
    private fun setLinkTextViewPassword(strBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        // replaces the URL span with one that does nothing on its own
        val clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }

    private fun getPersistDataLoggin() {
        // Reads with an empty default; only a non-empty stored value is written into the email
        // field.
        var lastEmailKey = Utils.readFromPreferences(context, "LASTEMAILLOGGED", "")
        if (lastEmailKey != "") {
            if (mBinding != null && mBinding?.edtEmailIntro != null) {
                mBinding?.edtEmailIntro?.setText(lastEmailKey)
            }
        }
    }

    /**
     * Each case records the panel in mAuthStatus and sets visibility on the input views; any value
     * other than 0 to 3 throws.
     */
    private fun setVisibilityViews(sideOperation: Int) {
        when (sideOperation) {
            0 -> {
                mAuthStatus = 0
                mBinding?.edtFirstNameIntro?.visibility = View.GONE
                mBinding?.edtLastNameIntro?.visibility = View.GONE
                mBinding?.edtEmailIntro?.visibility = View.GONE
                mBinding?.wrapEdtLastName?.visibility = View.GONE
                mBinding?.wrapEdtFirstName?.visibility = View.GONE
                mBinding?.wrapEdtEmail?.visibility = View.GONE
                mBinding?.wrapEdtPassword?.visibility = View.GONE
                mBinding?.edtPasswordIntro?.visibility = View.GONE
                mBinding?.txtforgotPasswordIntro?.visibility = View.GONE
                mBinding?.txtUsersTermsIntro?.visibility = View.GONE
                mBinding?.cbxUserTermsIntro?.visibility = View.GONE
            }

            1 -> {
                mAuthStatus = 1
                mBinding?.edtFirstNameIntro?.visibility = View.GONE
                mBinding?.edtLastNameIntro?.visibility = View.GONE
                mBinding?.edtEmailIntro?.visibility = View.VISIBLE
                mBinding?.wrapEdtLastName?.visibility = View.GONE
                mBinding?.wrapEdtFirstName?.visibility = View.GONE
                mBinding?.wrapEdtEmail?.visibility = View.VISIBLE
                mBinding?.wrapEdtPassword?.visibility = View.VISIBLE
                // Focus goes to the email field, the first input the login panel shows.
                mBinding?.edtEmailIntro?.requestFocus()
                mBinding?.edtPasswordIntro?.visibility = View.VISIBLE
                mBinding?.txtforgotPasswordIntro?.visibility = View.VISIBLE
                mBinding?.txtUsersTermsIntro?.visibility = View.GONE
                mBinding?.cbxUserTermsIntro?.visibility = View.GONE
            }

            2 -> {
                mAuthStatus = 2
                mBinding?.edtFirstNameIntro?.visibility = View.VISIBLE
                mBinding?.edtFirstNameIntro?.requestFocus()
                mBinding?.wrapEdtLastName?.visibility = View.VISIBLE
                mBinding?.wrapEdtFirstName?.visibility = View.VISIBLE
                mBinding?.edtLastNameIntro?.visibility = View.VISIBLE
                mBinding?.edtEmailIntro?.visibility = View.VISIBLE
                mBinding?.wrapEdtEmail?.visibility = View.VISIBLE
                mBinding?.wrapEdtPassword?.visibility = View.VISIBLE
                mBinding?.edtPasswordIntro?.visibility = View.VISIBLE
                mBinding?.txtforgotPasswordIntro?.visibility = View.GONE
                mBinding?.txtUsersTermsIntro?.visibility = View.VISIBLE
                mBinding?.cbxUserTermsIntro?.visibility = View.VISIBLE
            }

            // The recovery panel shows only the email input and leaves the last-name views at
            // whatever visibility they already had.
            3 -> {
                mAuthStatus = 3
                mBinding?.edtFirstNameIntro?.visibility = View.GONE
                mBinding?.wrapEdtFirstName?.visibility = View.GONE
                mBinding?.wrapEdtEmail?.visibility = View.VISIBLE
                mBinding?.wrapEdtPassword?.visibility = View.GONE
                mBinding?.edtPasswordIntro?.visibility = View.GONE
                mBinding?.edtEmailIntro?.visibility = View.VISIBLE
                mBinding?.edtPasswordIntro?.visibility = View.GONE
                mBinding?.txtforgotPasswordIntro?.visibility = View.GONE
                mBinding?.txtUsersTermsIntro?.visibility = View.GONE
                mBinding?.cbxUserTermsIntro?.visibility = View.GONE
            }

            else -> throw UnsupportedOperationException("Not Implemented")
        }
    }

    /**
     * First tap switches to the recovery panel, slides it in, clears the fields and resets the
     * other flows' flags; the second tap opens the recovery dialog.
     */
    private fun setRememberPassword() {
        if (!mRemmenberPassword) {
            setVisibilityViews(3)
            mBinding?.layoutMiddleIntro?.let { moveView(it, 3) }
            cleanFields()
            mRemmenberPassword = true
            mLoginPrepared = false
            mCreateLoginPrepared = false
        } else {
            try {
                doRemmemberPasswd()
            } catch (executionEx: ExecutionException) {
                // Checked failures from the dialog step are rethrown unchecked with a fixed
                // message, so they are not handled inside this fragment.
                throw RuntimeException("Ocorreu algum erro na comunicação com o servidor")
            } catch (intEx: InterruptedException) {
                throw RuntimeException("Ocorreu algum erro na comunicação com o servidor")
            }
        }
    }

    /**
     * The dialog is built from the host activity; when the fragment is detached the builder stays
     * null and every builder call is skipped, so nothing is shown. Its OK button only shows a
     * local toast.
     */
    @Throws(ExecutionException::class)
    private fun doRemmemberPasswd() {
        if (mBinding?.edtEmailIntro?.text?.isEmpty() == true) {
            mBinding?.edtEmailIntro?.requestFocus()
            requireContext().toast("Preencha o campo de email!")
        } else {
            val attachContext = activity
            val builder: AlertDialog.Builder?
            builder =
                if (attachContext != null) {
                    AlertDialog.Builder(
                        attachContext,
                        R.style.Base_Theme_AppCompat_Light_Dialog_Alert
                    )
                } else {
                    null
                }
            builder?.setTitle("Recupere sua senha")
            builder?.setMessage("Se seu e-mail for encontrado, nós te enviaremos as definições da senha.")
            builder?.setPositiveButton("OK") { _, _ ->
                requireContext().toast("Email enviado!!")
            }
            builder?.setNegativeButton("Cancelar", null)
            builder?.show()
        }
    }

    /**
     * Name fields are always cleared; email and password are reset only when they hold text.
     */
    private fun cleanFields() {
        mBinding?.edtFirstNameIntro?.text?.clear()
        mBinding?.edtLastNameIntro?.text?.clear()
        if (mBinding?.edtEmailIntro?.text?.isNotEmpty() == true) {
            mBinding?.edtEmailIntro?.setText(null)
        }
        if (mBinding?.edtPasswordIntro?.text?.isNotEmpty() == true) {
            mBinding?.edtPasswordIntro?.setText(null)
        }
    }

    /**
     * Slides the view horizontally from the login layout's measured width to its current screen x
     * over 500 ms; fromSide 2 negates the start. With a width of 1080 and the view at x 0, login
     * and recovery animate from 1080 to 0 and create account from -1080 to 0.
     */
    private fun moveView(view: View, fromSide: Int) {
        val layoutIntro = mBinding?.layoutLoginIntro
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        var middleWidth = layoutIntro?.measuredWidth
        val viewLocations = IntArray(2)
        view.getLocationOnScreen(viewLocations)
        // creating an account slides in from the other side
        if (fromSide == 2) {
            middleWidth = -middleWidth!!
        }
        var slideToRight: TranslateAnimation? = null
        if (middleWidth != null) {
            slideToRight = TranslateAnimation(
                middleWidth.toFloat(), viewLocations[0].toFloat(),
                0f, 0f
            )
        }

        // define duration
        slideToRight?.duration = 500

        // serve to keep the end position
        slideToRight?.fillAfter = true
        if (slideToRight != null) {
            setAnimationsAttributes(slideToRight, fromSide)
        }

        view.startAnimation(slideToRight)
    }

    /**
     * When the slide starts, the button of the other flow is hidden: the create flow hides the
     * login button, and any other side hides the create button; onDoBack shows it again.
     */
    fun setAnimationsAttributes(anim: Animation, fromSide: Int) {
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // hide the other button when the animation starts
                if (fromSide == 2) {
                    mBinding?.btnLoginIntro?.visibility = View.GONE
                } else {
                    mBinding?.btnCreateLoginIntro?.visibility = View.GONE
                }
            }

            override fun onAnimationEnd(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * First tap opens the login panel and marks login as prepared; the second stores the NEW_USER
     * flag and submits, turning any exception into a generic toast.
     */
    fun setLayoutLogginUser() {
        if (!mLoginPrepared) {
            if (mAuthStatus != 1) setVisibilityViews(1)
            mBinding?.layoutMiddleIntro?.let { moveView(it, 1) }
            mLoginPrepared = true
            mCreateLoginPrepared = false
            mRemmenberPassword = false
        } else {
            try {
                PreferenceHelper.saveCustomData(context, "NEW_USER", true)
                doAuthentication()
            } catch (ex: Exception) {
                ex.printStackTrace()
                requireContext().toast("Ocorreu algum erro na comunicação com o servidor")
            }
        }
    }

    /**
     * Same two-tap pattern as login, but the first tap also clears the fields left from any
     * earlier flow.
     */
    fun setLayoutCreateUser() {
        if (!mCreateLoginPrepared) {
            if (mAuthStatus != 2) setVisibilityViews(2)
            setVisibilityViews(2)
            mBinding?.layoutMiddleIntro?.let { moveView(it, 2) }
            cleanFields()
            mCreateLoginPrepared = true
            mLoginPrepared = false
            mRemmenberPassword = false
        } else {
            try {
                PreferenceHelper.saveCustomData(context, "NEW_USER", true)
                doCreateLogin()
            } catch (ex: Exception) {
                ex.printStackTrace()
                requireContext().toast("Ocorreu algum erro na comunicação com o servidor")
            }
        }
    }

    @Throws(JSONException::class)
    private fun doAuthentication() {
        // Fetched lazily because onCreate ran before mBinding existed.
        if (progressBar == null) progressBar = mBinding?.progressLogin
        progressBar!!.visibility = View.VISIBLE
        progressBar!!.progress = 0
        // recebe o conteúdo digitado nos campos username e password
        getContentViews()

        // valida os campos.
        if (mUsername!!.isEmpty() && mUsername!!.isBlank()) {
            requireContext().toast("Digite um email válido!")
            return
        }
        if (mPassword!!.isEmpty() && mPassword!!.isBlank()) {
            requireContext().toast("Digite uma senha válida!")
            return
        }

        // Verifica os estados de conexão com a rede: Desconectado (no)
        // or conectado (yes)
        if (requireContext().isNetworkConnected()) {
            // On failure the callback clears the email and password fields and logs the message;
            // success needs no action here.
            UserManager.instance(activity).signIn(
                mUsername.toString(),
                mPassword.toString()
            ) { isSucessfull: Boolean, errorMessage: String ->
                if (!isSucessfull) {
                    // clear entries
                    mBinding?.edtEmailIntro?.text?.clear()
                    mBinding?.edtPasswordIntro?.text?.clear()
                    Log.e("LOGIN", errorMessage)
                }
            }
        }
    }

    /**
     * Same flow as doAuthentication with four fields checked in order (first name, last name,
     * email, password), each failure showing its own string resource before sign-up is attempted.
     */
    private fun doCreateLogin() {
        if (progressBar == null) progressBar = mBinding?.progressLogin
        progressBar!!.visibility = View.VISIBLE
        progressBar!!.progress = 0

        // recebe o conteúdo digitado nos campos
        getContentViews()

        // valida os campos.
        if (mName!!.isEmpty() && mName!!.isBlank()) {
            requireContext().toast(getString(R.string.digite_name_valid))
            return
        }
        if (mLastName!!.isEmpty() && mLastName!!.isBlank()) {
            requireContext().toast(getString(R.string.digite_lastname_valid))
            return
        }
        if (mUsername!!.isEmpty() && mUsername!!.isBlank()) {
            requireContext().toast(getString(R.string.digita_email_valido))
            return
        }
        if (mPassword!!.isEmpty() && mPassword!!.isBlank()) {
            requireContext().toast(getString(R.string.digita_senha_valida))
            return
        }

        // Verifica os estados de conexão com a rede: Desconectado (no)
        // or conectado (yes)
        if (requireContext().isNetworkConnected()) {
            // Uses the context stored in onAttach rather than the activity used by sign-in.
            UserManager.instance(mContext)
                .signUp(
                    mName.toString(),
                    mLastName.toString(),
                    mUsername.toString(),
                    mPassword.toString()
                ) { isSucessfull: Boolean, errorMessage: String ->
                    // em caso de erro, limpa os campos.
                    if (!isSucessfull) {
                        // The clearing runs inside a coroutine launched in the ViewModel's scope;
                        // the error is logged right away.
                        loginViewModel.viewModelScope.launch {
                            // clear entries
                            mBinding?.edtEmailIntro?.text?.clear()
                            mBinding?.edtPasswordIntro?.text?.clear()
                        }
                        Log.e("LOGIN", errorMessage)
                    }
                }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for doCreateLogin; being lateinit, reading it before the fragment is attached would
        // throw.
        mContext = context
    }

    override fun onAuthResultCallback(
        isSuccesfull: Boolean?, authResponse: String?,
        firebaseUid: String?
    ) {
    }

    private fun getContentViews() {
        // Any?.toString() returns the text "null" when the binding or field is missing, so these
        // fields are never null after this call.
        mUsername = mBinding?.edtEmailIntro?.text.toString()
        mPassword = mBinding?.edtPasswordIntro?.text.toString()
        mName = mBinding?.edtFirstNameIntro?.text.toString()
        mLastName = mBinding?.edtLastNameIntro?.text.toString()
    }

    /**
     * Shows again whichever button the slide hid, then resets to panel 0 only from the login or
     * create panels; from recovery the panel and its flag stay as they are.
     */
    override fun onDoBack() {
        if (mCreateLoginPrepared) mBinding?.btnLoginIntro?.visibility =
            View.VISIBLE else mBinding?.btnCreateLoginIntro?.visibility = View.VISIBLE
        if (mAuthStatus == 1 || mAuthStatus == 2) {
            setVisibilityViews(0)
            mLoginPrepared = false
            mCreateLoginPrepared = false
            mRemmenberPassword = false
        }
    }

    override fun onLoginApplication(
        token: String,
        completion: (isSuccessfull: Boolean, errorMessage: String) -> Unit,
        success: Boolean
    ) {
        // Hands the token and callback straight to UserManager.login.
        UserManager.login(token, completion, success)
    }

    override fun onCreateLoginResultCallback(isSucessfull: Boolean?) {
        TODO("Not yet implemented")
    }

    companion object {
        // conjunto de BGs.
        internal var bgs = intArrayOf(R.drawable.first_2x, R.drawable.second_2x, R.drawable.third_2x)
        internal lateinit var img: ImageView

        // identificador de qual fragmento estamos apresentando
        private const val ARG_SECTION_NUMBER = "section_number"
        /**
         * Stores the section number under ARG_SECTION_NUMBER so onCreate can read it from the
         * arguments.
         */
        fun newInstance(sectionNumber: Int): IntroFragments {
            val fragments = IntroFragments()
            val args = Bundle()
            args.putInt(ARG_SECTION_NUMBER, sectionNumber)
            fragments.arguments = args
            return fragments
        }
    }
}
