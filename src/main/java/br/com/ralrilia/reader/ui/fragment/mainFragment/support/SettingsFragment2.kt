/*
 * Builds a support and settings screen whose rows all report clicks to one onClick, which hands
 * most decisions to a SettingViewModel and reacts to the LiveData values that view model exposes.
 * onCreateView inflates the binding, builds the view model, asks it to verify the login, attaches
 * the observers and registers the permission launcher. onViewCreated then wires the row listeners.
 * The phone row runs checkPermission, then askForPermission, then requestPermission, and ends in
 * makeCall. Observed one-shot values are acknowledged through the matching *Complete method on the
 * view model once handled.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.support

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.databinding.FragmentSettings2Binding
import br.com.ralrilia.reader.helper.PreferenceHelper
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.ui.about.AppAboutActivity2
import br.com.ralrilia.reader.ui.account.AccountActivity3
import br.com.ralrilia.reader.ui.login.LoginActivity2
import br.com.ralrilia.reader.ui.policies.PrivacyPolicies2
import br.com.ralrilia.reader.ui.terms.UserTermsActivity2
import br.com.ralrilia.reader.utils.FUtils

class SettingsFragment2 : Fragment(), View.OnClickListener {
    //region PARAMETERS
    private lateinit var _binding: FragmentSettings2Binding
    /**
     * Obtained through ViewModelProvider scoped to this fragment, so the same instance is returned
     * while the fragment lives.
     */
    private lateinit var settingViewModel: SettingViewModel
    /**
     * Registered in onCreateView, while the fragment is still at CREATED, which
     * registerForActivityResult requires.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    //endregion

    companion object {
        fun newInstance(): SettingsFragment2 = SettingsFragment2()
    }

    //region LIFE CYCLE
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inside apply, this is the binding, so the fragment must be named with
        // this@SettingsFragment2 to act as the shared click listener.
        binding.apply {
            constraintLayoutAccountDataSetting.setOnClickListener(this@SettingsFragment2)
            constraintLayoutAccountSetting.setOnClickListener(this@SettingsFragment2)
            constraintLayoutAccountDeviceSetting.setOnClickListener(this@SettingsFragment2)

            constraintLayoutSupportWhatsAppSetting.setOnClickListener(this@SettingsFragment2)
            constraintLayoutSupportPhoneSetting.setOnClickListener(this@SettingsFragment2)

            constraintLayoutMoreAppCpbLojaSetting.setOnClickListener(this@SettingsFragment2)
            constraintLayoutMoreEscolaSabatinaSetting.setOnClickListener(this@SettingsFragment2)
            constraintLayoutMoreNovoHinarioSetting.setOnClickListener(this@SettingsFragment2)

            constraintLayoutInformationPolicySetting.setOnClickListener(this@SettingsFragment2)
            constraintLayoutInformationTermsSetting.setOnClickListener(this@SettingsFragment2)
            constraintLayoutInformationAboutSetting.setOnClickListener(this@SettingsFragment2)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reported on every resume, not only the first time the screen appears.
        FUtils.instance().setScreenName("Suporte")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this._binding = FragmentSettings2Binding.inflate(layoutInflater)

        val factory = SettingViewModel.Factory(requireContext())
        // The factory receives the fragment's context, so this must run after the fragment is
        // attached.
        this.settingViewModel = ViewModelProvider(this, factory)[SettingViewModel::class.java]
        // Called before the observers exist; LiveData hands its latest value to an observer when
        // it attaches, so a value set here still reaches observerModel.
        this.settingViewModel.verifyLogin()

        this.observerModel()

        // A denied permission does nothing here; only a grant leads to the call.
        this.requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) this.makeCall()
        }

        return this.binding.root
    }
    //endregion

    //region CALLBACK
    private fun observerModel() {
        this.settingViewModel.apply {
            permissionGranted.observe(viewLifecycleOwner) {
                // The value may be null, so only an explicit true starts a call.
                if (it != null && it) makeCall()
            }

            askForPermission.observe(viewLifecycleOwner) {
                if (it != null && it) {
                    // The request flag is cleared through the view model before the permission
                    // prompt or call begins.
                    this@SettingsFragment2.settingViewModel.askForPermissionComplete()
                    this@SettingsFragment2.requestPermission()
                }
            }
        }

        this.settingViewModel.eventAccountFragment.observe(viewLifecycleOwner) { trigger ->
            if (trigger) {
                // The account-data row and the login row are shown one at a time; this branch
                // shows the data row and hides the login row.
                this.binding.constraintLayoutAccountDataSetting.visibility = View.VISIBLE
                // Reads the name from the session preferences, and shows the literal "-1" when no
                // name is stored.
                this.binding.textNameSetting.text = PreferenceHelper.customPrefs(requireContext(), "br.com.ralrilia.reader.session")
                        .getString("USER_NAME", "-1")
                this.binding.constraintLayoutAccountSetting.visibility = View.GONE

                this.settingViewModel.eventAccountFragmentComplete()
            }
        }

        this.settingViewModel.eventLoginFragment.observe(viewLifecycleOwner) { trigger ->
            if (trigger) {
                this.binding.constraintLayoutAccountSetting.visibility = View.VISIBLE
                this.binding.constraintLayoutAccountDataSetting.visibility = View.GONE

                this.settingViewModel.eventLoginFragmentComplete()
            }
        }

        this.settingViewModel.eventRestore.observe(viewLifecycleOwner) { event ->
            if (event == null) return@observe
            event.error?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
            event.success?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        }
    }
    //endregion

    //region INTERFACE
    override fun onClick(view: View?) {
        // A null view matches no branch, so the click is ignored.
        when (view?.id) {
            R.id.constraintLayout_account_setting -> {
                this.settingViewModel.verifyLogin()
                // The sign-in dialog opens straight away, whatever verifyLogin then reports.
                this.callbackUserNotSigned()
            }
            R.id.constraintLayout_account_data_setting -> {
                this.settingViewModel.verifyLogin()
                startActivity(Intent(context, AccountActivity3::class.java))
            }
            R.id.constraintLayout_account_device_setting -> {
                // The sign-in state is checked here in the fragment, not through the view model.
                if (UserManager.isSignedIn()) {
                    Toast.makeText(requireContext(), "Restaurando compras...", Toast.LENGTH_SHORT).show()
                    this.settingViewModel.restore()
                } else this.callbackUserNotSigned()
            }
            R.id.constraintLayout_support_whatsApp_setting -> {
                startActivity(Intent(Intent.ACTION_VIEW).setData(this.settingViewModel.getWhatsAppUri()))

                FUtils.instance().sendEventSupport("Suporte", "WhatsApp CPB")
            }
            R.id.constraintLayout_support_phone_setting -> {
                // Only starts the chain; the actual prompt or call comes from the askForPermission
                // and permissionGranted observers.
                this.settingViewModel.checkPermission()

                FUtils.instance().sendEventSupport("Suporte", "Telefone CPB")
            }
            R.id.constraintLayout_more_app_cpbLoja_setting -> {
                // The view model receives only a package name and decides what to open.
                this.settingViewModel.checkApp("br.com.ralrilia.ecommerce")

                FUtils.instance().sendEventSupport("Suporte", "CPB Loja")
            }
            R.id.constraintLayout_more_escolaSabatina_setting -> {
                this.settingViewModel.checkApp("br.com.ralrilia.escolasabatina")

                FUtils.instance().sendEventSupport("Suporte", "App Escola Sabatina")
            }
            R.id.constraintLayout_more_novoHinario_setting -> {
                this.settingViewModel.checkApp("br.com.ralrilia.newhymnal")

                FUtils.instance().sendEventSupport("Suporte", "Novo Hinário Adventista")
            }
            // These three rows open their screens through the view model's startActivity, not the
            // fragment's own.
            R.id.constraintLayout_information_policy_setting -> this.settingViewModel.startActivity(PrivacyPolicies2::class.java)
            R.id.constraintLayout_information_terms_setting -> this.settingViewModel.startActivity(UserTermsActivity2::class.java)
            R.id.constraintLayout_information_about_setting -> this.settingViewModel.startActivity(AppAboutActivity2::class.java)
        }
    }

    private fun requestPermission() {
        // When CALL_PHONE is already granted, the call starts at once; otherwise the launcher
        // asks, and its callback calls makeCall only on a grant.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            this.makeCall()
        } else this.requestPermissionLauncher.launch(Manifest.permission.CALL_PHONE)
    }

    private fun makeCall() {
        // The pending-call state is reset before the phone intent is started.
        this.settingViewModel.makeCallComplete()
        startActivity(this.settingViewModel.getPhoneIntent())
    }

    private fun callbackUserNotSigned() {
        // When the fragment has no context, builder is null, every builder?. call below is
        // skipped, and no dialog appears.
        val builder = context?.let { AlertDialog.Builder(it, R.style.Base_Theme_AppCompat_Light_Dialog_Alert) }
        builder?.setTitle("Acesso")
        builder?.setMessage("Você precisa estar logado pra isso. Deseja fazer login?")
        // OK signs out, opens the login screen, clears user data and then asks the listener to
        // close the application, in that order.
        builder?.setPositiveButton("OK") { _, _ ->
            UserManager.signOut()
            startActivity(Intent(context, LoginActivity2::class.java))
            UserManager.clearData()
            CentralCustomListener.onCloseApplication()
        }
        // A null listener means Cancel only dismisses the dialog.
        builder?.setNegativeButton("Cancelar", null)
        builder?.show()
    }
    //endregion

    //region SETTERS AND GETTERS
    val binding: FragmentSettings2Binding
        get() {
            // Returns the lateinit field directly, so the same rule applies as for _binding.
            return this._binding
        }
    //endregion
}
