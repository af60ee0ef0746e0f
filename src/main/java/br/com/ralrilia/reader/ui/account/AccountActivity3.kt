/*
 * Hosts a Compose version of the account screen: AccountActivity3 builds AccountViewModel and sets
 * AccountScreen as its content. The screen lists the session's user fields when signed in and
 * holds two flags that decide whether the logoff or delete confirmation dialog is composed.
 * Confirming logoff runs handleLogout directly. Confirming deletion calls handleDelete, which
 * starts the request and attaches an observer that performs the same cleanup once the view model
 * reports success. Every cleanup path finishes the Context only when it is a ComponentActivity.
 */
package br.com.ralrilia.reader.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.helper.PreferenceHelper
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.ui.login.LoginActivity2
import br.com.ralrilia.reader.ui.theme.CPBBooksTheme
import br.com.ralrilia.reader.utils.FUtils
import br.com.ralrilia.reader.utils.extension.toast

class AccountActivity3 : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Scoped to the activity, the view model outlives configuration changes, and the Factory
        // runs only when none exists yet. Creating it outside setContent keeps recompositions from
        // looking it up again.
        val viewModel =
            ViewModelProvider(this, AccountViewModel.Factory(this))[AccountViewModel::class.java]
        setContent {
            CPBBooksTheme {
                // Navigating up finishes the activity rather than starting another one.
                AccountScreen(onNavigateUp = { finish() }, model = viewModel)
            }
        }
    }
}

/**
 * model is nullable and defaults to null. With no model, confirming deletion changes nothing,
 * because handleDelete skips every step through safe calls.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountScreen(
    modifier: Modifier = Modifier,
    onNavigateUp: () -> Unit = {},
    model: AccountViewModel? = null
) {
    var showLogoutDialog by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // exitUntilCollapsed shrinks the large top bar as the content scrolls up and expands it again
    // only back at the top. The nestedScroll modifier on the Scaffold feeds it the column's
    // scroll.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()

    // Registers the screen name
    DisposableEffect(Unit) {
        // Keyed on Unit, so the call runs once when the screen enters composition, not on each
        // recomposition. Nothing needs undoing, hence the empty onDispose.
        FUtils.instance().setScreenName("Conta")
        onDispose { }
    }

    Scaffold(
        modifier = modifier
            .fillMaxSize()
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            LargeTopAppBar(
                title = { Text(text = stringResource(id = R.string.navigation_account)) },
                navigationIcon = {
                    IconButton(
                        onClick = onNavigateUp
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(id = R.string.toolbar_voltar)
                        )
                    }
                },
                scrollBehavior = scrollBehavior
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            Column(verticalArrangement = Arrangement.Top) {
                // isSignedIn and the four preference reads happen during composition. Each read
                // falls back to "1" when the key is missing, and toString turns the nullable
                // result into a String.
                if (UserManager.isSignedIn()) {

                    UserData(
                        label = stringResource(id = R.string.user_id),
                        value = PreferenceHelper.customPrefs(context, "br.com.ralrilia.reader.session")
                            .getString("USER_KEY_ID", "1").toString()
                    )

                    UserData(
                        label = stringResource(id = R.string.user_email),
                        value = PreferenceHelper.customPrefs(context, "br.com.ralrilia.reader.session")
                            .getString("USER_EMAIL", "1").toString()
                    )

                    UserData(
                        label = stringResource(id = R.string.user_name),
                        value = PreferenceHelper.customPrefs(context, "br.com.ralrilia.reader.session")
                            .getString("USER_NAME", "1").toString()
                    )

                    UserData(
                        label = stringResource(id = R.string.user_last_name),
                        value = PreferenceHelper.customPrefs(context, "br.com.ralrilia.reader.session")
                            .getString("USER_LASTNAME", "1").toString()
                    )
                }
                // Only flips the flag; the dialog itself is composed further down once
                // showLogoutDialog is true.
                Button(
                    onClick = { showLogoutDialog = true },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFBDBCBC)),
                    content = { Text(text = stringResource(id = R.string.action_logoff)) }
                )
            }
            Column(verticalArrangement = Arrangement.Top) {
                Button(
                    onClick = { showDeleteDialog = true },
                    modifier = Modifier
                        .fillMaxWidth(),
                    colors = ButtonDefaults
                        .buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    content = { Text(text = stringResource(id = R.string.action_delete_account)) }
                )
            }
        }
        // The dialog is composed only while the flag is set, so the visible value passed below is
        // always true. remember keeps the callbacks as the same objects across recompositions, and
        // the logout one is rebuilt only when context changes.
        if (showLogoutDialog) {
            val logoutAction = remember(context) {
                {
                    handleLogout(context)
                }
            }
            // No keys are needed because the lambda writes through the remembered state, which
            // stays the same object for the life of this composition.
            val dismissLogout = remember() {
                {
                    showLogoutDialog = false
                }
            }
            ShowAlertDialog(
                visible = showLogoutDialog,
                title = stringResource(R.string.action_logoff),
                message = stringResource(R.string.action_logoff_confirmation),
                onConfirm = logoutAction,
                onDismiss = dismissLogout
            )
        }
        if (showDeleteDialog) {
            // Keyed on model and context, so a new view model or context yields a fresh callback
            // instead of one holding the old pair.
            val deleteAction = remember(model, context) {
                {
                    handleDelete(model, context)
                }
            }
            // Confirming does not clear showDeleteDialog, so the dialog stays up while the request
            // runs and after an error toast. Only this callback hides it.
            val dismissDelete = remember() {
                {
                    showDeleteDialog = false
                }
            }
            ShowAlertDialog(
                visible = showDeleteDialog,
                title = stringResource(R.string.action_delete_account),
                message = stringResource(R.string.delete_account_confirmation),
                onConfirm = deleteAction,
                onDismiss = dismissDelete
            )
        }
    }
}

/**
 * Passes both names to Prefs for removal; the same two are cleared on logoff and after a
 * successful deletion.
 */
private fun removeProgress(context: Context) {
    Prefs(context).removeSharedPreferences(context, "progressBook")
    Prefs(context).removeSharedPreferences(context, "progressBookprogress")
}

private fun removeBooks(context: Context) {
    ReaderActivity.removeAll(context)
}

/**
 * Starts the login screen from whatever Context the composable supplied, with no transition
 * animation set.
 */
private fun navigateToLogin(context: Context) {
    context.startActivity(Intent(context, LoginActivity2::class.java))
}

/**
 * Follows the confirmed-logoff order: sign out, drop progress and books, open login, clear user
 * data, notify CentralCustomListener, then finish the host if it is a ComponentActivity.
 */
private fun handleLogout(context: Context) {
    UserManager.signOut()
    removeProgress(context)
    removeBooks(context)
    navigateToLogin(context)
    UserManager.clearData()
    CentralCustomListener.onCloseApplication()
    (context as? ComponentActivity)?.finish()
}

/**
 * The success cleanup matches handleLogout except that clearData runs first and signOut runs after
 * login opens. An error only shows its message as a toast.
 */
private fun handleDelete(model: AccountViewModel?, context: Context) {
    model?.delete()
    // The cast throws unless the composable is hosted by a ComponentActivity, and the observer
    // lives as long as that activity. It is attached once, after the first delete() starts, so a
    // value set before that is delivered on registration and a retry's answer arrives only once.
    if (model?.eventDelete?.hasObservers() == true) return
    model?.eventDelete?.observe(context as ComponentActivity) { data ->
        data?.success?.let {
            context.toast(it.message)
            UserManager.clearData()
            navigateToLogin(context)
            UserManager.signOut()
            removeProgress(context)
            removeBooks(context)
            CentralCustomListener.onCloseApplication()
            (context as? ComponentActivity)?.finish()
        }
        data?.error?.let {
            context.toast(it)
        }
    }
}


/**
 * Wraps the Material3 AlertDialog with fixed positive and negative labels from resources. A back
 * press or a tap outside triggers onDismissRequest, which calls onDismiss just like the negative
 * button. The dialog never hides itself, so callers clear their own flag.
 */
@Composable
fun ShowAlertDialog(
    visible: Boolean,
    title: String,
    message: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            TextButton(
                onClick = { onConfirm() }
            ) {
                Text(text = stringResource(id = R.string.label_positive))
            }
        },
        dismissButton = {
            TextButton(
                onClick = { onDismiss() }
            ) {
                Text(text = stringResource(id = R.string.label_negative))
            }
        },
        title = {
            Text(text = title)
        },
        text = {
            Text(text = message)
        }
    )
}

/**
 * Shows one row per user field: the label above the value, then a divider unless showDivider is
 * false. Every call here keeps the default, so each row ends with a divider.
 */
@Composable
private fun UserData(
    modifier: Modifier = Modifier,
    label: String,
    value: String,
    showDivider: Boolean = true
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable {  }
            .padding(horizontal = 10.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = label,
            color = Color.Black,
            fontSize = 14.sp
        )
        Text(
            text = value,
            color = Color.Gray,
            fontSize = 12.sp
        )
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier.padding(top = 10.dp),
                thickness = (0.5).dp,
                color = Color(0xFFE0E0E0)
            )
        }
    }
}
