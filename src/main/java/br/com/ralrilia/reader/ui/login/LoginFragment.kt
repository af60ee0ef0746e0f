/*
 * Runs a sign-in and sign-up screen over a background video, where each of two buttons first
 * switches the form into its own mode and submits on a second press. mAuthStatus records which
 * fields are visible, and the signInPrepared and signUpPrepared flags record which mode is armed,
 * which also decides the validation that edits trigger. Text edits and switch toggles send the
 * current field values to LoginViewModel. The view model's form-state LiveData then enables
 * buttons and sets field errors. Submit outcomes return through result and user LiveData, leading
 * to makeCPBVerificationRequest and, when isLoginSuccessful emits true, to MainActivity.
 */
package br.com.ralrilia.reader.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.databinding.FragmentLoginBinding
import br.com.ralrilia.reader.helper.PreferenceHelper
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.ui.main.MainActivity
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.extension.toast

class LoginFragment : Fragment(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned in onViewCreated before any listener or observer is registered, so every callback
     * below can use it; touching it earlier throws.
     */
    private lateinit var loginViewModel: LoginViewModel

    /**
     * 0 means no form, 1 sign-in and 2 sign-up. Only setVisibilityViews writes it, and the button
     * handlers read it to skip reapplying a layout that is already shown.
     */
    private var mAuthStatus = 0

    /**
     * Becomes true after the first btnLogin press, so the next press authenticates. The setLayout
     * methods always set these two flags opposite each other, so at most one is true at a time.
     */
    private var signInPrepared = false
    private var signUpPrepared = false
    /**
     * While true, a btnLogin press resets the button state instead of authenticating. The recover
     * dialog's OK button sets it back to false.
     */
    private var hasEnteredRecover = false

    /**
     * Set in onCreateView. The binding getter throws until then.
     */
    private lateinit var _binding: FragmentLoginBinding
    val binding: FragmentLoginBinding get() = _binding

    companion object {
        fun newInstance() = LoginFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater and does not attach to the container;
        // the returned root is attached by the fragment framework.
        _binding = FragmentLoginBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment as ViewModelStoreOwner, so repeated calls return the same
        // LoginViewModel instance while the fragment's store lives.
        loginViewModel = ViewModelProvider(this, LoginViewModel.Factory(requireContext()))
            .get(LoginViewModel::class.java)

        setListeners()
        loginViewModel.playVideo(binding.videoView)
        // mAuthStatus is still 0 here, so the screen starts with every form field hidden and the
        // video overlay at 0.4 alpha.
        setVisibilityViews(mAuthStatus)
        liveDataObservers()
        firebaseObserver()
        observerView()
        // The last argument is the start offset for the clickable span built in setLinkTextView;
        // the span runs from that offset to the end of the link.
        setTextViewHTML(binding.txtUsersTerms, "<a href=''>Aceitar os Termos de Uso</a>", 11)
        setTextViewHTML(binding.txtPolicy, "<a href=''>Aceitar a Política de Privacidade</a>", 10)
        setTextViewHTML(binding.txtforgotPassword, "<a href=''>Esqueceu a senha?</a>", 0)

        // A null result is ignored. An error is toasted and the progress bar is hidden, while
        // navigation after a success is handled by the isLoginSuccessful observer.
        loginViewModel.loginResult.observe(viewLifecycleOwner) { loginResult ->
            if (loginResult == null) {
                return@observe
            }
            loginResult.error?.let {
                showLoginFailed(it)
                binding.progressLogin.visibility = View.GONE
            }
            loginResult.success?.let {

            }
        }

        // Both the error and the success message go through showLoginFailed, so either outcome
        // ends up as the same long toast.
        loginViewModel.recoverResult.observe(viewLifecycleOwner) { recoverResult ->
            recoverResult?.error?.let { showLoginFailed(it) }
            recoverResult?.success?.let { showLoginFailed(it.message) }
        }

        // btnLogin is enabled only while the entered data is valid. Errors are set here but never
        // cleared; the watcher calls clearErrors before each validation.
        loginViewModel.loginFormState.observe(viewLifecycleOwner) { loginState ->
            if (loginState == null) {
                return@observe
            }
            binding.btnLogin.isEnabled = loginState.isDataValid
            loginState.emailError?.let {
                binding.edtEmail.error = getString(it)
            }
            loginState.passwordError?.let {
                binding.edtPassword.error = getString(it)
            }
        }

        // The progress bar is hidden in both branches, and a success shows the welcome toast
        // through updateUiWithUser.
        loginViewModel.signupResult.observe(viewLifecycleOwner) { signupResult ->
            if (signupResult == null) {
                return@observe
            }
            signupResult.error?.let {
                binding.progressLogin.visibility = View.GONE
                showSignupFailed(it)
            }
            signupResult.success?.let {
                binding.progressLogin.visibility = View.GONE
                updateUiWithUser(it)
            }
        }

        binding.apply {
            // Unlike the login state, this observer also clears errors. The email error is cleared
            // when it is null, and both password errors are cleared only when both are null. For
            // example, with passwordError null and repeatPasswordError set, neither is cleared and
            // only the confirm field gets the message.
            loginViewModel.signupFormState.observe(viewLifecycleOwner) { signupState ->
                if (signupState == null) {
                    return@observe
                }
                btnCreateLogin.isEnabled = signupState.isDataValid
                signupState.firstnameError?.let {
                    edtFirstName.error = getString(it)
                }
                signupState.lastnameError?.let {
                    edtLastName.error = getString(it)
                }
                signupState.emailError?.let {
                    edtEmail.error = getString(it)
                }
                if (signupState.emailError == null) {
                    edtEmail.error = null
                }
                if (signupState.passwordError == null && signupState.repeatPasswordError == null) {
                    edtPassword.error = null
                    edtConfirmPassword.error = null
                }
                signupState.passwordError?.let {
                    edtPassword.error = getString(it)
                }
                signupState.repeatPasswordError?.let {
                    edtConfirmPassword.error = getString(it)
                }
                // Term and policy errors are shown on the TextViews next to the switches, not on
                // the switches themselves.
                signupState.termsSwitchCheckedError?.let {
                    txtUsersTerms.error = getString(it)
                }
                signupState.policiesSwitchCheckedError?.let {
                    txtPolicy.error = getString(it)
                }
            }

            // One watcher is shared by all five text fields, so each edit validates the whole form
            // of the armed mode. Validation runs in both onTextChanged and afterTextChanged, and
            // only the second clears stale errors first. With neither mode armed, edits do
            // nothing.
            val afterTextChangedListener = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (signInPrepared) {
                        loginViewModel.loginDataChanged(
                            edtEmail.text.toString(),
                            edtPassword.text.toString()
                        )
                    } else if (signUpPrepared) {
                        loginViewModel.signupDataChanged(
                            edtFirstName.text.toString(),
                            edtLastName.text.toString(),
                            edtEmail.text.toString(),
                            edtPassword.text.toString(),
                            edtConfirmPassword.text.toString(),
                            swtUserTerms.isChecked,
                            swtPolicy.isChecked
                        )
                    }
                }

                // Clearing errors here before revalidating keeps only the errors reported for the
                // current values visible.
                override fun afterTextChanged(s: Editable) {
                    if (signInPrepared) {
                        clearErrors()
                        loginViewModel.loginDataChanged(
                            edtEmail.text.toString(),
                            edtPassword.text.toString()
                        )
                    } else if (signUpPrepared) {
                        clearErrors()
                        loginViewModel.signupDataChanged(
                            edtFirstName.text.toString(),
                            edtLastName.text.toString(),
                            edtEmail.text.toString(),
                            edtPassword.text.toString(),
                            edtConfirmPassword.text.toString(),
                            swtUserTerms.isChecked,
                            swtPolicy.isChecked,
                        )
                    }

                }
            }

            edtFirstName.addTextChangedListener(afterTextChangedListener)
            edtLastName.addTextChangedListener(afterTextChangedListener)
            edtEmail.addTextChangedListener(afterTextChangedListener)
            edtPassword.addTextChangedListener(afterTextChangedListener)
            edtConfirmPassword.addTextChangedListener(afterTextChangedListener)
            // Both switches route to onCheckedChanged, which runs sign-up validation whichever
            // mode is armed.
            swtUserTerms.setOnCheckedChangeListener(this@LoginFragment)
            swtPolicy.setOnCheckedChangeListener(this@LoginFragment)
        }
    }

    private fun observerView() {
        // A true event hides btnLogin and a false event hides btnCreateLogin. Neither branch makes
        // a button visible again.
        loginViewModel.moveViewEvent.observe(viewLifecycleOwner) { side ->
            if (side) {
                binding.btnLogin.visibility = View.GONE
            } else {
                binding.btnCreateLogin.visibility = View.GONE
            }
        }

        // The emitted VideoView is handed back to the view model along with a context to render
        // it.
        loginViewModel.playVideoEvent.observe(viewLifecycleOwner) { videoView ->
            loginViewModel.renderVideo(videoView, requireContext())
        }
    }

    private fun firebaseObserver() {
        // Null values are ignored. True opens MainActivity and finishes the host activity, false
        // shows the login-failed toast, and the progress bar is hidden in either case.
        loginViewModel.isLoginSuccessful.observe(viewLifecycleOwner) { isSuccessful ->
            isSuccessful?.let {
                if (it) {
                    val intent = Intent(requireContext(), MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    requireContext().startActivity(intent)
                    (requireContext() as Activity).finish()
                } else {
                    showLoginFailed(requireContext().getString(R.string.login_failed))
                }
                binding.progressLogin.visibility = View.GONE
            }
        }
    }

    private fun liveDataObservers() {
        // A non-null user from sign-in stores USER_ANONYMOUS as false. It also sets
        // UserManager.doRestorePurchases when the session preferences hold NEW_USER true (default
        // false), then asks the view model for makeCPBVerificationRequest. A null user shows a
        // failure and hides the progress bar.
        loginViewModel.getFirebaseUserLoginLiveData().observe(viewLifecycleOwner) { firebaseUser ->
            if (firebaseUser != null) {
                PreferenceHelper.saveCustomData(requireContext(), "USER_ANONYMOUS", false)
                if (PreferenceHelper.customPrefs(requireContext(), "br.com.ralrilia.reader.session")
                        .getBoolean("NEW_USER", false)
                ) {
                    UserManager.doRestorePurchases = true
                }

                loginViewModel.makeCPBVerificationRequest()

            } else {
                showLoginFailed(requireContext().getString(R.string.login_failed))
                binding.progressLogin.visibility = View.GONE
            }
        }

        // The sign-up user path runs the same verification request without writing preferences,
        // and a null user is reported through showSignupFailed.
        loginViewModel.getFirebaseUserLiveData().observe(viewLifecycleOwner) { firebaseUser ->
            if (firebaseUser != null) {
                loginViewModel.makeCPBVerificationRequest()
            } else {
                showSignupFailed(requireContext().getString(R.string.login_failed))
                binding.progressLogin.visibility = View.GONE
            }
        }
    }

    private fun setListeners() {
        binding.btnLogin.setOnClickListener(this)
        binding.btnCreateLogin.setOnClickListener(this)
        binding.buttonGuest.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Matches by view identity against the binding's buttons, so a view not listed here falls
        // through with no action.
        when (v) {
            binding.btnLogin -> setLayoutLoggingUser()
            binding.btnCreateLogin -> setLayoutCreateUser()
            binding.buttonGuest -> skip()
        }
    }

    /**
     * Guest entry opens MainActivity with no sign-in, cross-fades, and finishes this activity so
     * Back does not return here.
     */
    private fun skip() {
        requireActivity().startActivity(Intent(requireContext(), MainActivity::class.java))
        requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        requireActivity().finish()
    }

    /**
     * The first press shows the sign-in fields, animates with mode 1, empties the fields and arms
     * sign-in. A later press submits. Exceptions thrown synchronously by doAuthentication are
     * toasted and the progress bar is hidden.
     */
    private fun setLayoutLoggingUser() {
        if (!signInPrepared) {
            if (1 != mAuthStatus) {
                setVisibilityViews(1)
            }
            loginViewModel.animateView(binding.layoutLogin, binding.layoutForm, 1)
            // cleanFields runs while the flags still describe the previous mode, so the watcher
            // calls it triggers validate the old form. The enabled states set just below then
            // override whatever that validation set.
            cleanFields()
            signInPrepared = true
            signUpPrepared = false
            binding.btnCreateLogin.isEnabled = true
            // btnLogin stays disabled until loginFormState reports valid email and password.
            binding.btnLogin.isEnabled = false
        } else {
            if (!hasEnteredRecover) {
                try {
                    doAuthentication()
                } catch (e: Exception) {
                    e.printStackTrace()
                    context?.toast("Ocorreu algum erro na comunicação com a CPB")
                    binding.progressLogin.visibility = View.GONE
                }
            } else {
                // Leaving recovery only restores the armed sign-in button state, without
                // submitting anything.
                hasEnteredRecover = false
                binding.btnCreateLogin.isEnabled = true
                binding.btnCreateLogin.isClickable = true
                binding.btnLogin.isEnabled = false
                signInPrepared = true
                signUpPrepared = false
            }
        }
    }

    /**
     * Mirrors setLayoutLoggingUser for sign-up with mode 2. The second press calls doCreateLogin,
     * which is reachable only once signupFormState has re-enabled btnCreateLogin.
     */
    private fun setLayoutCreateUser() {
        if (!signUpPrepared) {
            if (2 != mAuthStatus) {
                setVisibilityViews(2)
            }
            setVisibilityViews(2)
            loginViewModel.animateView(binding.layoutLogin, binding.layoutForm, 2)
            cleanFields()
            signUpPrepared = true
            signInPrepared = false
            binding.btnCreateLogin.isEnabled = false
            binding.btnLogin.isEnabled = true
        } else {
            doCreateLogin()
        }
    }

    // 1 = sign in, 2 = sign up, anything else hides the form
    private fun setVisibilityViews(sideOperation: Int) {
        // Each branch stores the matching mAuthStatus and dims the video overlay to 0.8 while a
        // form is shown. The first visible field in the form gets focus.
        when (sideOperation) {
            2 -> {
                mAuthStatus = 2
                binding.alphaVideo.alpha = 0.8f
                binding.wrapEdtFirstName.visibility = View.VISIBLE
                binding.wrapEdtFirstName.requestFocus()
                binding.wrapEdtLastName.visibility = View.VISIBLE
                binding.wrapEdtEmail.visibility = View.VISIBLE
                binding.wrapEdtPassword.visibility = View.VISIBLE
                binding.wrapEdtConfirmPassword.visibility = View.VISIBLE
                binding.txtforgotPassword.visibility = View.GONE
                binding.layoutUserTerms.visibility = View.VISIBLE
                binding.layoutPolicy.visibility = View.VISIBLE
            }
            // Sign-in shows only email and password plus the forgot-password link, and hides the
            // name, confirm, terms and policy rows.
            1 -> {
                mAuthStatus = 1
                binding.alphaVideo.alpha = 0.8f
                binding.wrapEdtFirstName.visibility = View.GONE
                binding.wrapEdtLastName.visibility = View.GONE
                binding.wrapEdtEmail.visibility = View.VISIBLE
                binding.wrapEdtEmail.requestFocus()
                binding.wrapEdtConfirmPassword.visibility = View.GONE
                binding.wrapEdtPassword.visibility = View.VISIBLE
                binding.txtforgotPassword.visibility = View.VISIBLE
                binding.layoutUserTerms.visibility = View.GONE
                binding.layoutPolicy.visibility = View.GONE
            }
            else -> {
                mAuthStatus = 0
                binding.alphaVideo.alpha = 0.4f
                binding.wrapEdtFirstName.visibility = View.GONE
                binding.wrapEdtLastName.visibility = View.GONE
                binding.wrapEdtEmail.visibility = View.GONE
                binding.wrapEdtPassword.visibility = View.GONE
                binding.wrapEdtConfirmPassword.visibility = View.GONE
                binding.txtforgotPassword.visibility = View.GONE
                binding.layoutUserTerms.visibility = View.GONE
                binding.layoutPolicy.visibility = View.GONE
            }
        }
    }

    /**
     * Parses the HTML, with block separator flags on Nougat and higher. It then replaces each
     * URLSpan with a ClickableSpan and adds a click listener that branches on the TextView's id.
     * LinkMovementMethod is what lets the spans receive taps.
     */
    private fun setTextViewHTML(text: TextView, html: String, begin: Int) {
        val sequence: Spanned = if (Utils.isNougatOrHigher()) {
            Html.fromHtml(
                html,
                Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
            )
        } else {
            Html.fromHtml(html)
        }

        val strBuilder = SpannableStringBuilder(sequence)
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) {
            setLinkTextView(strBuilder, span, begin)
        }
        text.text = strBuilder
        text.setOnClickListener {
            when {
                it?.id == R.id.txtUsersTerms -> {
                }
                it?.id == R.id.txtPolicy -> {
                }
                it?.id == R.id.txtforgotPassword -> {
                    // An empty email field gets focus and a toast. Otherwise a confirmation dialog
                    // opens, and its OK button sends the email to recover, whose outcome arrives
                    // through recoverResult.
                    if (binding.edtEmail.text?.length == 0) {
                        binding.edtEmail.requestFocus()
                        Toast.makeText(requireContext(), "Preencha o campo de email!", Toast.LENGTH_SHORT).show()
                    } else {
                        val alertDialogBuilder = AlertDialog.Builder(
                            requireContext(),
                            androidx.appcompat.R.style.Base_Theme_AppCompat_Light_Dialog_Alert
                        ).apply {
                            setTitle("Recupere sua senha")
                            setMessage("Se seu e-mail for encontrado, nós te enviaremos as definições da senha.")
                            setPositiveButton("OK") { _, _ ->
                                hasEnteredRecover = false
                                loginViewModel.recover(binding.edtEmail.text.toString(), requireContext())
                            }
                            setNegativeButton("Cancelar", null)
                        }
                        alertDialogBuilder.show()
                    }
                }
            }
        }
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Copies the URLSpan's end and flags, spans from pos to that end, and removes the original so
     * only the new span handles taps. For example, a link ending at 20 with pos 11 makes
     * characters 11 to 19 clickable.
     */
    private fun setLinkTextView(strBuilder: SpannableStringBuilder, span: URLSpan, pos: Int) {
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        strBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(textView: View) {
                // The terms switch is only ever turned on here, never off. Turning it on fires
                // onCheckedChanged and so reruns sign-up validation.
                if (!binding.swtUserTerms.isChecked) {
                    binding.swtUserTerms.isChecked = true
                }
            }
        }, pos, end, flags)
        strBuilder.removeSpan(span)
    }

    /**
     * Each setText("") fires the shared TextWatcher, and the final clearErrors removes any errors
     * that those validations set.
     */
    private fun cleanFields() {
        binding.apply {
            edtFirstName.setText("")
            edtLastName.setText("")
            edtEmail.setText("")
            edtPassword.setText("")
            edtConfirmPassword.setText("")
        }
        clearErrors()
    }

    /**
     * Covers the five text fields and the terms label. The policy label's error is cleared only by
     * onCheckedChanged when that switch is checked.
     */
    private fun clearErrors() {
        binding.apply {
            edtFirstName.error = null
            edtLastName.error = null
            edtEmail.error = null
            edtPassword.error = null
            edtConfirmPassword.error = null
            txtUsersTerms.error = null
        }
    }

    /**
     * Either switch reruns sign-up validation with every current value. The terms switch also
     * clears all errors first, and checking a switch clears its own label's error.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when {
            buttonView?.id == R.id.swtUserTerms -> {
                clearErrors()
                loginViewModel.signupDataChanged(
                    binding.edtFirstName.text.toString(),
                    binding.edtLastName.text.toString(),
                    binding.edtEmail.text.toString(),
                    binding.edtPassword.text.toString(),
                    binding.edtConfirmPassword.text.toString(),
                    binding.swtUserTerms.isChecked,
                    binding.swtPolicy.isChecked
                )
                if (isChecked) {
                    binding.txtUsersTerms.error = null
                }
            }
            buttonView?.id == R.id.swtPolicy -> {
                loginViewModel.signupDataChanged(
                    binding.edtFirstName.text.toString(),
                    binding.edtLastName.text.toString(),
                    binding.edtEmail.text.toString(),
                    binding.edtPassword.text.toString(),
                    binding.edtConfirmPassword.text.toString(),
                    binding.swtUserTerms.isChecked,
                    binding.swtPolicy.isChecked
                )
                if (isChecked) {
                    binding.txtPolicy.error = null
                }
            }
        }
    }

    /**
     * The progress bar is shown before signIn and hidden by a login error, by an isLoginSuccessful
     * result, or by a null user.
     */
    private fun doAuthentication() {
        binding.progressLogin.visibility = View.VISIBLE
        val username = binding.edtEmail.text.toString()
        val password = binding.edtPassword.text.toString()
        loginViewModel.signIn(username, password)
    }

    /**
     * The confirm password and switch states are not sent. They only gate btnCreateLogin through
     * signupFormState, which enables it only for valid data.
     */
    private fun doCreateLogin() {
        binding.progressLogin.visibility = View.VISIBLE
        val email = binding.edtEmail.text.toString()
        val password = binding.edtPassword.text.toString()
        val firstName = binding.edtFirstName.text.toString()
        val lastName = binding.edtLastName.text.toString()
        loginViewModel.signup(firstName, lastName, email, password)
    }

    /**
     * Uses the application context, so nothing is shown when the fragment is already detached and
     * context is null.
     */
    private fun showLoginFailed(errorString: String) {
        context?.applicationContext?.let {
            Toast.makeText(it, errorString, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Behaves the same as showLoginFailed and is used for the sign-up failure paths.
     */
    private fun showSignupFailed(errorString: String) {
        context?.applicationContext?.let {
            Toast.makeText(it, errorString, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shows the fixed sign-up success string as a long toast, and only while the fragment has a
     * context.
     */
    private fun updateUiWithUser(model: SignedUpUserView) {
        val welcome = getString(R.string.signup_sucessfull)
        context?.applicationContext?.let {
            Toast.makeText(it, welcome, Toast.LENGTH_LONG).show()
        }
    }
}
