/*
 * Shows the signed-in user's stored account details in a view-based screen and offers logoff and
 * account deletion, each behind a confirmation dialog. onCreate wires the toolbar, both buttons
 * and the deletion observer, then fills the fields from the session preferences. Logoff runs its
 * cleanup straight from the dialog. Deletion goes through AccountViewModel, and its cleanup runs
 * only when eventDelete reports success. Both paths open LoginActivity2 and then finish this
 * activity.
 */
package br.com.ralrilia.reader.ui.account

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.databinding.ActivityAccount2Binding
import br.com.ralrilia.reader.helper.PreferenceHelper
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.ui.login.LoginActivity2
import br.com.ralrilia.reader.utils.FUtils
import br.com.ralrilia.reader.utils.extension.toast

class AccountActivity2 :
    AppCompatActivity(),
    View.OnClickListener {
    private lateinit var binding: ActivityAccount2Binding
    private lateinit var viewModel: AccountViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccount2Binding.inflate(this.layoutInflater)
        setContentView(binding.root)
        // ViewModelProvider scoped to this activity returns the same AccountViewModel after
        // recreation, so the Factory is used only when none exists yet.
        viewModel =
            ViewModelProvider(this, AccountViewModel.Factory(this))[AccountViewModel::class.java]
        setSupportActionBar(binding.toolbarAccount)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        binding.logoffButton.setOnClickListener(this)
        binding.deleteButton.setOnClickListener(this)
        // The observer is registered before any click can reach delete(), so a deletion started
        // from this screen already has its observer attached.
        observer()
        // The four fields are filled only for a signed-in user. Each read passes "-1" as the
        // fallback when the key is missing.
        if (UserManager.isSignedIn()) {
            binding.txtUserIdEditText.setText(
                PreferenceHelper.customPrefs(applicationContext, "br.com.ralrilia.reader.session").getString("USER_KEY_ID", "-1")
            )
            binding.txtUserEmailEditText.setText(
                PreferenceHelper.customPrefs(applicationContext, "br.com.ralrilia.reader.session").getString("USER_EMAIL", "-1")
            )
            binding.txtUserNameEditText.setText(
                PreferenceHelper.customPrefs(applicationContext, "br.com.ralrilia.reader.session").getString("USER_NAME", "-1")
            )
            binding.txtUserLastNameEditText.setText(
                PreferenceHelper.customPrefs(applicationContext, "br.com.ralrilia.reader.session").getString("USER_LASTNAME", "-1")
            )
        }
    }

    override fun onResume() {
        super.onResume()
        FUtils.instance().setScreenName("Conta")
    }

    /**
     * Opens LoginActivity2 with a fade but does not finish this activity; both callers call
     * finish() after the rest of their cleanup.
     */
    private fun callbackExit() {
        val intent = Intent(applicationContext, LoginActivity2::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Confirming runs the logoff steps in this order: sign out, clear reading progress and books,
     * open login, clear user data, notify CentralCustomListener, then finish. "Cancelar" has no
     * listener, so it only closes the dialog.
     */
    private fun callbackUserLogout() {
        val dialog = AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
        dialog.setTitle("Logoff")
        dialog.setMessage("Deseja realmente sair da sua conta?")
        dialog.setPositiveButton("OK") { _, _ ->
            UserManager.signOut()
            removeProgress()
            removeBooks()
            callbackExit()
            UserManager.clearData()
            CentralCustomListener.onCloseApplication()
            finish()
        }
        dialog.setNegativeButton("Cancelar", null)
        dialog.show()
    }

    private fun removeBooks() {
        ReaderActivity.removeAll(this)
    }

    private fun removeProgress() {
        Prefs(this).removeSharedPreferences(this, "progressBook")
        Prefs(this).removeSharedPreferences(this, "progressBookprogress")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            this.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The listener is set only on the two buttons in onCreate, so view is expected to be non-null;
     * the !! throws otherwise.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.logoffButton -> {
                callbackUserLogout()
            }

            R.id.delete_button -> {
                showDialog()
            }
        }
    }

    private fun showDialog() {
        val dialog = AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
        dialog.setTitle("Deletar conta")
        dialog.setMessage(getString(R.string.delete_account_confirmation))
        dialog.setPositiveButton("OK") { _, _ -> delete() }
        dialog.setNegativeButton("Cancelar", null)
        dialog.show()
    }

    private fun delete() {
        viewModel.delete()
    }

    /**
     * The observer is tied to this activity's lifecycle, and a null event is skipped. Success and
     * error are checked separately. On success the logoff cleanup runs, but clearData comes before
     * opening login and signOut comes after it.
     */
    private fun observer() {
        viewModel.eventDelete.observe(this) { event ->
            event ?: return@observe
            event.success?.let {
                toast(it.message)
                UserManager.clearData()
                callbackExit()
                UserManager.signOut()
                removeProgress()
                removeBooks()
                CentralCustomListener.onCloseApplication()
                finish()
            }
            event.error?.let { toast(it) }
        }
    }
}
