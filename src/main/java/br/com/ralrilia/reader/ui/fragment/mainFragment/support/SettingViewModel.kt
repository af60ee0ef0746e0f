/*
 * Backs the settings screen. It turns login and phone-permission checks into one-shot LiveData
 * events that the screen observes, builds intents for calling, messaging and opening or installing
 * apps, and restores in-app purchases. Each Boolean event is set to true by a check method and
 * reset to false by its matching Complete method once the screen has acted, so it does not fire
 * again when observed again. Restore connects a billing client, queries owned one-time products
 * and hands each acknowledged purchase to grantEntitlement. That method flags matching books in
 * the shared list and records the buyer in Firestore, and outcomes and failures reach the screen
 * through eventRestore.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.support

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.RestoreResult
import br.com.ralrilia.reader.ui.main.MainActivity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * The context is used for permission checks, package lookups and starting activities, and the
 * Factory supplies it.
 */
class SettingViewModel(
    private val context: Context
) : ViewModel() {

    /**
     * Assigned only inside restore, so reading it before restore has run throws.
     */
    lateinit var billingClient: BillingClient

    private val _permissionGranted = MutableLiveData<Boolean>()
    val permissionGranted: LiveData<Boolean> = _permissionGranted

    private val _askForPermission = MutableLiveData<Boolean>()
    val askForPermission: LiveData<Boolean> = _askForPermission

    private val _eventAccountFragment = MutableLiveData<Boolean>()
    val eventAccountFragment: LiveData<Boolean> = _eventAccountFragment

    private val _eventLoginFragment = MutableLiveData<Boolean>()
    val eventLoginFragment: LiveData<Boolean> = _eventLoginFragment

    /**
     * Each value carries either a message for success or an errorMessage for a failure.
     */
    private val _eventRestore = MutableLiveData<RestoreResult>()
    val eventRestore: LiveData<RestoreResult> = _eventRestore

    /**
     * Exactly one of the two navigation events is raised, chosen by sign-in state, and the
     * observer should call the matching Complete method after navigating.
     */
    fun verifyLogin() {
        if (UserManager.isSignedIn())
            _eventAccountFragment.value = true
        else
            _eventLoginFragment.value = true
    }

    fun eventAccountFragmentComplete() {
        _eventAccountFragment.value = false
    }

    fun eventLoginFragmentComplete() {
        _eventLoginFragment.value = false
    }

    fun getWhatsAppUri(): Uri {
        return getWhatsAppUrl().toUri()
    }

    private fun getWhatsAppUrl() = "https://api.whatsapp.com/send?phone=+55 15900000000"

    /**
     * A granted permission lets the screen start the call with getPhoneIntent, otherwise it must
     * request the permission first; makeCallComplete and askForPermissionComplete reset the two
     * flags.
     */
    fun checkPermission() {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            _permissionGranted.value = true
        } else {
            _askForPermission.value = true
        }
    }

    fun makeCallComplete() {
        _permissionGranted.value = false
    }

    fun askForPermissionComplete() {
        _askForPermission.value = false
    }

    /**
     * ACTION_CALL places the call directly, which is why checkPermission must report CALL_PHONE as
     * granted before this intent is started.
     */
    fun getPhoneIntent(): Intent {
        return Intent(Intent.ACTION_CALL).setData(getPhoneUri())
    }

    private fun getPhoneUri(): Uri {
        return "tel:08000000000".toUri()
    }

    /**
     * An installed package yields a launch intent and is opened; a missing one makes
     * getLaunchIntentForPackage return null, so the elvis branch opens its store page instead.
     * Both intents add NEW_TASK because the context need not be an Activity.
     */
    fun checkApp(appId: String) {
        context.packageManager.getLaunchIntentForPackage(appId)?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(it)
        } ?: run {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = "https://play.google.com/store/apps/details?id=$appId".toUri()
            context.startActivity(intent)
        }
    }

    fun startActivity(clazz: Class<*>) {
        val intent = Intent(context, clazz)
        context.startActivity(intent)
    }

    /**
     * Every call builds and connects a fresh client and replaces the one held in billingClient.
     */
    fun restore() {
        viewModelScope.launch {
            // This listener only hears results of purchase flows, and every code is ignored
            // because restore reads owned purchases through the query below.
            val purchasesUpdatedListener =
                PurchasesUpdatedListener { billingResult, _ ->
                    when (billingResult.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {}
                        BillingClient.BillingResponseCode.USER_CANCELED -> {}
                        else -> {}
                    }
                }

            // The billing library requires pending-purchase support to be enabled before the
            // client is built.
            val pendingPurchasesParams = PendingPurchasesParams
                .newBuilder()
                .enableOneTimeProducts()
                .build()

            billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(pendingPurchasesParams)
                .build()

            // Connecting is asynchronous, so the purchase query can only run inside
            // onBillingSetupFinished after an OK result.
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        val paramas = QueryPurchasesParams
                            .newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                        // Only INAPP products are queried, and a non-OK query result posts no
                        // event at all.
                        billingClient.queryPurchasesAsync(paramas) { billingResult1: BillingResult, purchases: MutableList<Purchase> ->
                            if (billingResult1.responseCode == BillingClient.BillingResponseCode.OK) {
                                for (purchase in purchases) {
                                    // Pending purchases, and purchased ones not yet acknowledged,
                                    // are skipped and leave their books unchanged.
                                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                        if (purchase.isAcknowledged) {
                                            grantEntitlement(purchase)
                                        }
                                    }
                                }
                                // viewModelScope runs on the main dispatcher, which LiveData value
                                // assignment needs. The success event is posted once the writes
                                // have been started, not after they finish, so a later write
                                // failure can replace it with an error.
                                viewModelScope.launch { _eventRestore.value = RestoreResult(message = "Compras restauradas") }
                                // Listeners are told the library changed because entries in the
                                // shared book list may now be flagged as purchased.
                                CentralCustomListener.onLibraryUpdated()
                            }
                        }
                    } else {
                        Timber.e("Erro ao iniciar conexão com o Google Play")
                        viewModelScope.launch {
                            _eventRestore.value = RestoreResult(errorMessage = "Erro ao iniciar conexão com o Google Play")
                        }
                    }
                }

                // A lost connection reports the same error as a failed setup, and no reconnection
                // is attempted here.
                override fun onBillingServiceDisconnected() {
                    viewModelScope.launch {
                        _eventRestore.value = RestoreResult(errorMessage = "Erro ao iniciar conexão com o Google Play")
                    }
                }
            })
        }
    }

    /**
     * A signed-in user with a null UID gets neither an update nor an error event.
     */
    fun grantEntitlement(purchase: Purchase) {
        if (UserManager.isSignedIn()) {
            UserManager.getUID()?.let { uid ->
                val document: MutableMap<String, Any> = HashMap()
                val purchasers: MutableMap<String, Boolean> = HashMap()
                // Loop through each book in the main book list.
                for (book in MainActivity.bookList) {
                    val productId = book.uid // Get the uid from the book object.

                    // Check if the purchase object contains this product ID.
                    if (purchase.skus.contains(productId)) {
                        // If it matches, update the local book object.
                        val bookIndex = MainActivity.bookList.indexOf(book)
                        // This mutates the list held by MainActivity, so other screens reading it
                        // see the purchase at once.
                        MainActivity.bookList[bookIndex].purchased = true

                        // Prepare the data for Firestore.
                        purchasers[uid] = true
                        // With merge, the nested map is combined field by field: an existing
                        // purchase of {otherUid: true} becomes {otherUid: true, uid: true}.
                        document["purchase"] = purchasers

                        // Update the book document in Firestore.
                        FirebaseFirestore.getInstance()
                            .collection("books")
                            .document(book.documentID)
                            .set(document, SetOptions.merge())
                            .addOnSuccessListener {
                                // Firestore update was successful.
                            }
                            .addOnFailureListener {
                                // Each failed book write posts its own error event.
                                viewModelScope.launch { _eventRestore.value = RestoreResult(errorMessage = "A operação falhou, tente novamente") }
                            }
                    }
                }
            }
        } else {
            viewModelScope.launch { _eventRestore.value = RestoreResult(errorMessage = "Usuário deslogado") }
        }
    }

    /**
     * Supplies the context that the ViewModel constructor needs, which the default provider cannot
     * do.
     */
    class Factory(private val context: Context) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(SettingViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return SettingViewModel(
                    context
                ) as T
            }
            // Any class other than SettingViewModel or its supertypes is rejected.
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }
}
