/*
 * Drives a book's product screen: it decides what the main button offers (open, download, buy or
 * free), runs Google Play Billing purchases, redeems vouchers, downloads the book file from
 * Firebase Storage and tracks the favorite flag. Construction starts a billing connection whose
 * success loads the book's product details into productDetails, which purchase() needs later; it
 * also loads the favorite state. Button clicks act on the current buttonState action, so
 * initializeButtonState must run first. Purchase outcomes come back through the billing listener,
 * which records ownership in the repository, acknowledges the purchase and switches the button to
 * download. Voucher redemption tries the e-commerce service first, falls back to the education
 * service, and reports through voucherState.
 */
package br.com.ralrilia.reader.ui.product

import android.content.Context
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity2
import br.com.ralrilia.reader.data.ProductDataSource
import br.com.ralrilia.reader.data.ProductRepository
import br.com.ralrilia.reader.helper.JsonHelper
import br.com.ralrilia.reader.helper.PreferenceHelper
import br.com.ralrilia.reader.helper.PreferenceHelper.get
import br.com.ralrilia.reader.listener.APIResult
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.ActionResult
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.PurchaseResult
import br.com.ralrilia.reader.model.ViewResult
import br.com.ralrilia.reader.model.VoucherResult
import br.com.ralrilia.reader.model.VoucherResult2
import br.com.ralrilia.reader.model.VoucherResultEcommerce
import br.com.ralrilia.reader.service.callback.APIListener
import br.com.ralrilia.reader.ui.ButtonAction
import br.com.ralrilia.reader.ui.ButtonState
import br.com.ralrilia.reader.ui.DownloadProgress
import br.com.ralrilia.reader.ui.FavoriteState
import br.com.ralrilia.reader.ui.UiState
import br.com.ralrilia.reader.ui.VoucherState
import br.com.ralrilia.reader.ui.product.setUpdatePurchase as writeVoucherPurchase
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.FUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.common.collect.ImmutableList
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import timber.log.Timber

/**
 * context is used for file paths, preferences and the billing client. book is the one whose
 * product id is queried at start and whose purchases the billing listener handles, even when a
 * method is called with a different Book2.
 */
class ProductViewModel(
    private val context: Context,
    internal val repository: ProductRepository,
    internal val book: Book2 = Book2()
) : ViewModel() {

    internal val _eventClient = MutableLiveData<PurchaseResult>()
    val eventClient: LiveData<PurchaseResult> = _eventClient


    /**
     * Label for the older view path: stateButton writes it alongside uiState, and also for
     * signed-out users.
     */
    internal val _eventView = MutableLiveData<ViewResult>()
    val eventView: LiveData<ViewResult> = _eventView

    /**
     * first is true when the owned file is already on disk and can be opened; second is true when
     * it must be downloaded first. handleOpenBookClick sets exactly one of them.
     */
    val openBookEvent = MutableLiveData<Pair<Boolean, Boolean>>()
    // The voucher state in the older product screen's form: an outcome, or null while none is known.
    val eventVoucher: LiveData<VoucherResult2?> by lazy {
        // by lazy is needed because properties initialize in declaration order, and voucherState
        // is declared further down; an eager map here would read it before it exists. Initial and
        // Loading both map to null.
        voucherState.asLiveData().map {
            when (it) {
                is VoucherState.Success -> VoucherResult2(successPurchase = it.message)
                is VoucherState.Error -> VoucherResult2(errorPurchase = it.message)
                else -> null
            }
        }
    }


    /**
     * Starts as Loading. Only stateButton and handleOpenBookClick move it to Success with a label.
     */
    private val _uiState = MutableStateFlow<UiState>(UiState.Loading)
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    // Estados adicionais
    internal val _buttonState = MutableStateFlow<ButtonState>(ButtonState.Loading)
    /**
     * Stays Loading until initializeButtonState produces a Ready state. handleButtonClick acts
     * only on an enabled Ready state, so a click before that does nothing.
     */
    val buttonState: StateFlow<ButtonState> = _buttonState.asStateFlow()

    internal val _actionResult = MutableStateFlow<ActionResult?>(null)
    /**
     * null means there is no pending message. clearActionResult resets it after the UI has shown
     * one.
     */
    val actionResult: StateFlow<ActionResult?> = _actionResult.asStateFlow()

    internal val _productDetails = MutableStateFlow<List<ProductDetails>>(emptyList())
    /**
     * Filled by queryProductDetails. purchase() searches it by product id, so it must hold the
     * book's entry before a purchase can start. An empty list marks a failed or unfinished query.
     */
    val productDetails: StateFlow<List<ProductDetails>> = _productDetails.asStateFlow()

    internal val _voucherState = MutableStateFlow<VoucherState>(VoucherState.Initial)
    /**
     * Only Success and Error carry a message. The others become null in eventVoucher.
     */
    val voucherState: StateFlow<VoucherState> = _voucherState.asStateFlow()

    private val _favoriteState = MutableStateFlow<FavoriteState>(FavoriteState.Initial)
    /**
     * Stays Initial until checkFavoriteStatus runs. toggleFavorite works only from Success,
     * because it needs the current isFavorite value to flip.
     */
    val favoriteState: StateFlow<FavoriteState> = _favoriteState.asStateFlow()

    /**
     * Billing library callback for every purchase update. It always checks against the
     * constructor's book, not the book passed to purchase().
     */
    private val _purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, list: MutableList<Purchase>? ->
            when (billingResult.responseCode) {
                // One update can carry several purchases, and each goes to handlePurchase. That
                // method keeps only unacknowledged, purchased ones for this book. A null list does
                // nothing.
                BillingClient.BillingResponseCode.OK -> {
                    if (list != null) {
                        for (purchase in list) {
                            Timber.tag("listener").d("listener purchase Update");
                            handlePurchase(purchase, book)
                        }
                    }
                }

                // Restores the buy button with the cached product details so the user can try
                // again.
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    _actionResult.value = ActionResult.Error("Compra cancelada")
                    _buttonState.value = ButtonState.Ready(
                        text = "E-Book $${book.originalValue}",
                        action = ButtonAction.Purchase(_productDetails.value)
                    )
                }

                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    // Already owned: the button goes straight to download without a repository
                    // write. The writes are launched in viewModelScope so they happen on the main
                    // dispatcher.
                    viewModelScope.launch {
                        _actionResult.value = ActionResult.Success("Você já possui este livro")
                        _buttonState.value = ButtonState.Ready(
                            text = "BAIXAR",
                            action = ButtonAction.Download
                        )
                    }
                }
            }
        }

    /**
     * Has no replay. handleButtonClick emits the book after each action, and only collectors
     * already subscribed receive it; emit waits for them.
     */
    private val _bookStatusChanged = MutableSharedFlow<Book2>()
    val bookStatusChanged: SharedFlow<Book2> = _bookStatusChanged

    /**
     * Always passes the application context, not the one given, and builds a fresh repository over
     * a new ProductDataSource for each view model.
     */
    class Factory(
        private val context: Context,
        private val book: Book2 = Book2()
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(ProductViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return ProductViewModel(
                    context.applicationContext,
                    ProductRepository(ProductDataSource()),
                    book
                ) as T
            }
            // Any other class requested from this factory is rejected.
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }

    /**
     * Set in init. acknowledgePurchase and purchase use this same client directly, and
     * queryProductDetails receives it as a parameter.
     */
    private var billingClient: BillingClient

    init {
        // Enables pending purchases for one-time products. A pending purchase is ignored by
        // handlePurchase until its state becomes PURCHASED.
        val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()  // Para produtos únicos
            .build()
        billingClient = BillingClient.newBuilder(context)
            .setListener(_purchasesUpdatedListener)
            .enablePendingPurchases(pendingPurchasesParams)
            .build()

        // The connection is asynchronous. Product details are queried only once setup reports OK,
        // so until then productDetails stays empty and purchase() reports missing details.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails(book, billingClient)
                } else {
                    Timber.e("Erro ao iniciar conexão com o Google Play")
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
        // The favorite lookup runs alongside billing setup and does not wait for it.
        checkFavoriteStatus(book)
    }

    fun download(book: Book2) {
        viewModelScope.launch {
            // Each call starts its own collection of a new download flow. DownloadCollector
            // receives every progress value for this book.
            downloadProgressFlow(book).collect(DownloadCollector(this@ProductViewModel, book))
        }
    }

    fun open(book: Book2, activity: ComponentActivity) {
        viewModelScope.launch {
            // Opening runs in viewModelScope, so it is dropped if the view model is cleared first.
            ReaderActivity2.openBook(activity, book)
        }
    }

    /**
     * Asks Play for one in-app product whose id is the book's uid. The result arrives in a
     * callback, and state is written back through viewModelScope.
     */
    fun queryProductDetails(book: Book2, billingClient: BillingClient) {
        // Configura os parâmetros para consultar os dados do produto
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(book.uid)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                )
            )
            .build()

        // Consulta os detalhes do produto
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                && !productDetailsList.productDetailsList.isNullOrEmpty()
            ) {
                val products = productDetailsList.productDetailsList
                // The whole returned list is stored, although purchase() uses only the entry whose
                // productId matches the book's uid.
                viewModelScope.launch {
                    _productDetails.value = products
                }
            } else {
                Timber.e("Erro ao coletar informação do produto")
                // Atualiza a lista de produtos para vazia em caso de erro
                viewModelScope.launch {
                    // This empty list also ends up in later ButtonAction.Purchase states, so a buy
                    // attempt then stops with the missing-details error.
                    _productDetails.value = emptyList()
                }
            }

        }
    }

    /**
     * Processes only a completed, not yet acknowledged purchase whose first product id is this
     * book's uid. Pending, already acknowledged or other-product purchases are dropped silently.
     * Example: products ["abc"] with book.uid "abc" passes; ["xyz"] does not.
     */
    fun handlePurchase(purchase: Purchase, book: Book2) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged && purchase.products[0] == book.uid) {
                viewModelScope.launch {
                    try {
                        // handleExistingPurchase catches its own errors, so the catch below mainly
                        // sees the signed-out exception from onPurchasesUpdated. On that path the
                        // button is recomputed from ownership and price.
                        onPurchasesUpdated(purchase, book)
                        _actionResult.value = ActionResult.Success("Compra realizada com sucesso")
                        _buttonState.value = ButtonState.Ready(
                            text = "BAIXAR",
                            action = ButtonAction.Download
                        )
                    } catch (e: Exception) {
                        _actionResult.value =
                            ActionResult.Error("Erro ao processar a compra: ${e.message}")
                        initializeButtonState(book)
                    }
                }
            }
        }
    }

    /**
     * Records ownership for the signed-in user. When a Play purchase is given, it first reports
     * and acknowledges that purchase; with purchase null it only writes ownership, as for a book
     * already owned. Any thrown step lands in the catch, which restores the buy button.
     */
    internal suspend fun handleExistingPurchase(book: Book2, purchase: Purchase? = null) {
        try {
            if (!UserManager.isSignedIn()) throw Exception("Usuário deslogado")
            val uid = UserManager.getUID() ?: throw Exception("UID não encontrado")
            val map = HashMap<String, Any>()
            // book.purchase is changed in place, so the in-memory book shows ownership before the
            // repository write. Without an existing map, a new one holding only this uid is sent.
            // Example: {u1=true} with uid u2 becomes {u1=true, u2=true}.
            book.purchase?.let {
                it[uid] = true
                map["purchase"] = it
            } ?: run {
                val mapPurchases = HashMap<String, Boolean>()
                mapPurchases[uid] = true
                map["purchase"] = mapPurchases
            }

            purchase?.let {
                FUtils.instance().sendPurchase(it, book)
                // The acknowledgement is only started here. acknowledgePurchase returns at once
                // and reports its result later through actionResult.
                acknowledgePurchase(it)
            }
            // Runs after the acknowledgement request. If it throws, the local map already shows
            // ownership while the button goes back to buy.
            repository.updatePurchases2(book, map)

            // The message tells a new purchase from an existing one by whether purchase was
            // passed.
            _actionResult.value = ActionResult.Success(if (purchase != null) "Compra realizada com sucesso" else "Você já possui este livro")
            _buttonState.value = ButtonState.Ready(
                text = "BAIXAR",
                action = ButtonAction.Download
            )
        } catch (e: Exception) {
            _actionResult.value = ActionResult.Error("Erro ao processar compra: ${e.message}")
            _buttonState.value = ButtonState.Ready(
                text = "E-Book $${book.originalValue}",
                action = ButtonAction.Purchase(_productDetails.value)
            )
            Timber.e(e)
        }
    }

    /**
     * Calls handleExistingPurchase once for each product id equal to book.uid and skips other ids.
     * It throws when the user is signed out, and handlePurchase turns that into an error result.
     */
    private suspend fun onPurchasesUpdated(purchase: Purchase, book: Book2) {
        if (!UserManager.isSignedIn()) throw Exception("Usuário deslogado")
        val products = purchase.products
        for (product in products) {
            if (book.uid == product) {
                handleExistingPurchase(book, purchase)
            }
        }
    }

    /**
     * Confirms receipt of the purchase to Play using its token. The callback may run off the main
     * thread, so each state write is launched in viewModelScope. Its outcome overwrites
     * actionResult and can replace the purchase success message set just before.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        billingClient.acknowledgePurchase(acknowledgeParams) { billingResult: BillingResult ->
            try {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("listener", "Compra confirmada com sucesso")
                    viewModelScope.launch {
                        _actionResult.value = ActionResult.Success(
                            message = "Compra confirmada"
                        )
                    }
                } else {
                    Log.e("listener", "Erro ao confirmar compra: ${billingResult.debugMessage}")
                    viewModelScope.launch {
                        _actionResult.value = ActionResult.Error(
                            message = "Erro ao confirmar compra"
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e("listener", "Erro ao processar compra: ${e.message}")
                viewModelScope.launch {
                    _actionResult.value = ActionResult.Error(
                        message = "Erro ao processar compra"
                    )
                }
            }
        }
    }


    /**
     * Older label logic that drives eventView and uiState instead of buttonState. Ownership is
     * read from book.purchase keyed by the current user's uid; a missing map or key counts as not
     * owned.
     */
    fun stateButton(book: Book2) {
        val fileExists = Utils.fileExists(Utils.getPath(context, book.id))
        val signedIn = UserManager.isSignedIn()

        if (signedIn) {
            val isPurchase = book.purchase?.get(UserManager.getUID()) ?: false

            when {
                isPurchase -> {
                    if (fileExists) {
                        _eventView.value = ViewResult("ABRIR")
                        _uiState.value = UiState.Success("ABRIR")
                    } else {
                        _eventView.value = ViewResult("BAIXAR")
                        _uiState.value = UiState.Success("BAIXAR")
                    }
                }

                // The book counts as paid unless its value is zero as a Double, Long or Int, or
                // its text is "0"; any one zero form makes it free. Example: 19.9 passes every
                // check and shows "E-Book $19.9", while an Int 0 fails and shows GRÁTIS. A paid
                // book already on disk shows ABRIR even when not owned.
                book.originalValue != 0.0 && book.originalValue.toString() != "0" &&
                        book.originalValue != 0L && book.originalValue != 0 -> {
                    if (fileExists) {
                        _eventView.value = ViewResult("ABRIR")
                        _uiState.value = UiState.Success("ABRIR")
                    } else {
                        _eventView.value = ViewResult("E-Book $${book.originalValue}")
                        _uiState.value = UiState.Success("E-Book $${book.originalValue}")
                    }
                }

                else -> {
                    _eventView.value = ViewResult("GRÁTIS")
                    _uiState.value = UiState.Success("GRÁTIS")
                }
            }
        } else {
            // Signed-out users get only the price or free label. The file on disk is not
            // considered, and uiState keeps its previous value.
            if (book.originalValue != 0.0 && book.originalValue.toString() != "0" &&
                book.originalValue != 0L && book.originalValue != 0
            ) {
                _eventView.value = ViewResult("E-Book $${book.originalValue}")
            } else {
                _eventView.value = ViewResult("GRÁTIS")
            }
        }
    }
    /**
     * Delegates to the setFavorite overload that takes the book first, running it inside this
     * coroutine.
     */
    fun setFavorite(state: Boolean, mBook: Book2) {
        viewModelScope.launch {
            val map = HashMap<String, Any>()
            mBook.favorities?.let { map["favorities"] = it }
            setFavorite(mBook, state)
        }
    }

    fun purchase(book: Book2, activity: ComponentActivity) {
        viewModelScope.launch {
            // Needs the product details that queryProductDetails cached for this book's uid.
            // Without them it stops with an error and keeps the buy button.
            val productDetails = _productDetails.value.find { it.productId == book.uid }
            if (productDetails == null) {
                _actionResult.value = ActionResult.Error("Detalhes do produto não encontrados")
                _buttonState.value = ButtonState.Ready(
                    text = "E-Book $${book.originalValue}",
                    action = ButtonAction.Purchase(_productDetails.value)
                )
                return@launch
            }

            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            )

            val params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // launchBillingFlow only reports whether the purchase sheet could be shown. The
            // purchase result arrives later in _purchasesUpdatedListener.
            val billingResult = billingClient.launchBillingFlow(activity, params)

            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // Loading stays until the listener, or handlePurchase through it, sets a new
                    // state.
                    _buttonState.value = ButtonState.Loading
                }

                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    _actionResult.value = ActionResult.Error("Compra cancelada")
                    _buttonState.value = ButtonState.Ready(
                        text = "E-Book $${book.originalValue}",
                        action = ButtonAction.Purchase(_productDetails.value)
                    )
                }

                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    _actionResult.value = ActionResult.Success("Você já possui este livro")
                    _buttonState.value = ButtonState.Ready(
                        text = "BAIXAR",
                        action = ButtonAction.Download
                    )
                }

                else -> {
                    // Any other response code restores the buy button with a generic error.
                    _actionResult.value = ActionResult.Error("A operação falhou, tente novamente")
                    _buttonState.value = ButtonState.Ready(
                        text = "E-Book $${book.originalValue}",
                        action = ButtonAction.Purchase(_productDetails.value)
                    )
                }
            }
        }
    }


    /**
     * Acts only for a book the current user owns. A missing purchase map or uid does nothing, so
     * openBookEvent and uiState stay unchanged.
     */
    fun handleOpenBookClick(mBook: Book2, productDetailsList: List<ProductDetails>? = null) {
        val isPurchase = mBook.purchase?.get(UserManager.getUID()) ?: false
        if (isPurchase) {
            if (Utils.fileExists(Utils.getPath(context, mBook.id))) {
                openBookEvent.value = Pair(true, false)
                _uiState.value = UiState.Success("Abrir")
            } else {
                openBookEvent.value = Pair(false, true)
                _uiState.value = UiState.Success("Abrir")
            }
        }
    }

    fun verifyVoucher(voucherContent: String, book: Book2) {
        // Empty input fails at once without any request. Otherwise voucherState goes to Loading
        // and the e-commerce check starts.
        if (voucherContent.isEmpty()) {
            _voucherState.value = VoucherState.Error("Voucher não pode estar vazio")
            return
        }

        viewModelScope.launch {
            try {
                _voucherState.value = VoucherState.Loading
                // ecommerceVoucher returns as soon as the request is started, so this catch sees
                // only errors raised while starting it. Later failures are reported by its
                // listener.
                ecommerceVoucher(voucherContent, book)
            } catch (e: Exception) {
                _voucherState.value = VoucherState.Error(e.message ?: "Erro desconhecido")
            }
        }
    }

    private fun ecommerceVoucher(voucherContent: String, book: Book2) {
        // First looks the text up as an e-commerce voucher. A response that does not pass
        // isValidEcommerceVoucher is not an error; it triggers the education voucher check with
        // the same text.
        repository.ecommerceVoucher(voucherContent, object : APIListener<JsonObject> {
            override fun onSuccess(result: JsonObject, statusCode: Int) {
                viewModelScope.launch {
                    try {
                        val ecommerceVoucher =
                            JsonHelper.getJsonVoucherEcommerce(statusCode, result)

                        if (isValidEcommerceVoucher(ecommerceVoucher)) {
                            setEcommerceVoucher(ecommerceVoucher, book)
                        } else {
                            educationVoucher(voucherContent, book)
                        }
                    } catch (e: Exception) {
                        _voucherState.value = VoucherState.Error("Erro ao processar voucher: ${e.message}")
                    }
                }
            }

            override fun onFailure(message: String) {
                viewModelScope.launch {
                    _voucherState.value = VoucherState.Error(message)
                }
            }
        })
    }

    /**
     * Valida se o voucher E-commerce é válido para uso
     */
    internal fun isValidEcommerceVoucher(voucher: VoucherResultEcommerce): Boolean {
        // All four checks must hold: the code converts to 200, the status is 1, a voucher code is
        // present, and the expiry is today or later. The expiry test compares strings, which
        // orders dates correctly when expiryDate uses the same year-month-day form that
        // LocalDate.toString produces. A missing expiry becomes an empty string, which sorts
        // before any date and fails.
        return voucher.code?.toInt() == 200 &&
                voucher.results?.status == 1 &&
                !voucher.results?.voucherCode.isNullOrEmpty() &&
                (voucher.results?.expiryDate ?: "") >= LocalDate.now().toString()
    }

    /**
     * Verifica validade do voucher Education
     */
    internal fun educationVoucher(string: String, book: Book2) {
        repository.educationVoucher(string, object : APIListener<JsonObject> {
            override fun onSuccess(result: JsonObject, statusCode: Int) {
                viewModelScope.launch {
                    // Gson maps the response object onto VoucherResult, and
                    // isValidEducationVoucher decides between redeeming it and reporting it as
                    // invalid.
                    val voucherResult = Gson().fromJson(result, VoucherResult::class.java)
                    if (isValidEducationVoucher(voucherResult)) {
                        setEducationVoucher(voucherResult, book)
                    } else {
                        _voucherState.value = VoucherState.Error("Voucher inválido")
                    }
                }
            }

            override fun onFailure(message: String) {
                viewModelScope.launch {
                    _voucherState.value = VoucherState.Error(message)
                }
            }
        })
    }

    /**
     * Valida separadamente um voucher Education
     */
    internal fun isValidEducationVoucher(voucherResult: VoucherResult): Boolean {
        // Accepted only when ret is 1, the voucher's status is 0 and its id is not 0. A missing
        // voucher object fails the status check, so it is rejected.
        return voucherResult.ret == 1 &&
                voucherResult.voucher?.status == 0 &&
                voucherResult.voucher?.idVoucher != 0
    }

    /**
     * Define o voucher E-commerce como utilizado
     */
    internal fun setEcommerceVoucher(ecommerce: VoucherResultEcommerce, book: Book2) {
        try {
            // The user id is read as text from the session preferences and must parse as an Int.
            // The empty default or any non-numeric value throws, and the catch turns that into an
            // error. Example: "42" becomes 42.
            val prefs = PreferenceHelper.customPrefs(context, "br.com.ralrilia.reader.session")
            val userIdStr: String? = prefs["USER_KEY_ID", ""]

            val userId =
                userIdStr?.toIntOrNull() ?: throw Exception("ID do usuário não encontrado")
            // Without a voucher code, the method returns before any request and leaves
            // voucherState as it was.
            val voucherCode =
                ecommerce.results?.voucherCode ?: return

            // The user id, the false flag and the voucher code are passed as given to
            // getVoucherInfo to build the request body.
            val params = JsonHelper.getVoucherInfo(userId, false, voucherCode)

            repository.setEcommerceVoucher(params, object : APIListener<JsonObject> {
                override fun onSuccess(result: JsonObject, statusCode: Int) {
                    viewModelScope.launch {
                        // Success is published before setEcommerceVoucherSuccess runs for this
                        // book.
                        _voucherState.value = VoucherState.Success("Livro adicionado à sua biblioteca!")
                        setEcommerceVoucherSuccess(book)
                    }
                }

                override fun onFailure(message: String) {
                    viewModelScope.launch {
                        _voucherState.value = VoucherState.Error(message)
                    }
                }
            })
        } catch (e: Exception) {
            viewModelScope.launch {
                _voucherState.value =
                    VoucherState.Error(e.message ?: "Erro ao processar voucher")
            }
        }
    }

    /**
     * Define o voucher Education como utilizado
     */
    internal fun setEducationVoucher(result1: VoucherResult, book: Book2) {
        // The education voucher is marked as used by its numeric id. A missing id posts an error
        // and stops before any request.
        val voucherId =
            result1.voucher?.idVoucher ?: run {
                viewModelScope.launch {
                    _voucherState.value = VoucherState.Error("ID do voucher não encontrado")
                }
                return
            }

        repository.setEducationVoucher(voucherId, object : APIListener<JsonObject> {
            override fun onSuccess(result: JsonObject, statusCode: Int) {
                viewModelScope.launch {
                    _voucherState.value = VoucherState.Success("Livro adicionado à sua biblioteca!")
                    setEducationVoucherSuccess(book)
                }
            }

            override fun onFailure(message: String) {
                viewModelScope.launch {
                    _voucherState.value = VoucherState.Error(message)
                }
            }
        })
    }

    /**
     * The imported function is aliased to writeVoucherPurchase because a call named
     * setUpdatePurchase here would resolve to this member itself.
     */
    fun setUpdatePurchase(book: Book2?) {
        viewModelScope.launch {
            writeVoucherPurchase(book)
        }
    }

    /**
     * Main source of buttonState. An owned book on disk opens, an owned but missing book
     * downloads, a non-zero price buys with the cached product details, and anything else is free.
     * Ownership requires sign-in, so a signed-out user always sees the price or free label.
     */
    fun initializeButtonState(book: Book2) {
        viewModelScope.launch {
            val fileExists =
                Utils.fileExists(Utils.getPath(context, book.id))
            val purchase = UserManager.isSignedIn() &&
                    (book.purchase?.get(UserManager.getUID()) ?: false)

            _buttonState.value = when {
                purchase && fileExists -> ButtonState.Ready(
                    text = "ABRIR",
                    action = ButtonAction.Open
                )

                purchase && !fileExists -> ButtonState.Ready(
                    text = "BAIXAR",
                    action = ButtonAction.Download
                )

                // Same four-form zero test as stateButton. Example: 19.9 gives "E-Book $19.9" with
                // a Purchase action.
                book.originalValue != 0.0 && book.originalValue.toString() != "0" &&
                        book.originalValue != 0L && book.originalValue != 0 -> ButtonState.Ready(
                    text = "E-Book $${book.originalValue}",
                    action = ButtonAction.Purchase(_productDetails.value)
                )

                else -> ButtonState.Ready(
                    text = "GRÁTIS",
                    action = ButtonAction.Free
                )
            }
        }
    }

    /**
     * Requires sign-in, then acts on the action of the current enabled Ready state, so the label
     * shown and the action taken come from the same state.
     */
    fun handleButtonClick(book: Book2, activity: ComponentActivity) {
        viewModelScope.launch {
            if (!UserManager.isSignedIn()) {
                _actionResult.value = ActionResult.Error("Faça login!!")
                return@launch  // Sai da lambda inteira
            }
            // A disabled Ready state, such as BAIXANDO..., or a Loading state ignores the click.
            // The bookStatusChanged emission below is skipped too.
            if (buttonState.value is ButtonState.Ready && (buttonState.value as ButtonState.Ready).isEnabled) {
                when (val action = (buttonState.value as ButtonState.Ready).action) {
                    ButtonAction.Open -> {
                        open(book, activity)
                        _actionResult.value = ActionResult.Success("Livro aberto com sucesso")
                        _buttonState.value = ButtonState.Ready(
                            text = "ABRIR",
                            action = ButtonAction.Open
                        )
                    }

                    ButtonAction.Download -> {
                        // The disabled state with no action blocks further clicks for as long as
                        // it stays in place.
                        _buttonState.value = ButtonState.Ready("BAIXANDO...", null, false)
                        _actionResult.value = ActionResult.Success("Download iniciado")
                        download(book)
                    }

                    is ButtonAction.Purchase -> {
                        // purchase() launches its own coroutine, so this branch returns before the
                        // billing result is known.
                        purchase(book, activity)
                    }

                    ButtonAction.Free -> {
                        // Lógica para download gratuito
                        download(book)
                        // Free books download straight away. The button then offers download
                        // again, not open.
                        _actionResult.value = ActionResult.Success("Download iniciado")
                        _buttonState.value =
                            ButtonState.Ready(
                                text = "BAIXAR",
                                action = ButtonAction.Download
                            )
                    }

                    null -> TODO()
                }
                // Emitted after every handled action, including purchase, before that action's
                // outcome is known.
                _bookStatusChanged.emit(book)
            }
        }
    }


    /**
     * Maps the download flow onto the button. Completed switches to open, Error recomputes the
     * button from ownership and price, and progress values leave it unchanged.
     */
    private fun observeDownloadCompletion(book: Book2) {
        viewModelScope.launch {
            downloadProgressFlow(book)
                .collect { progress ->
                    when (progress) {
                        is DownloadProgress.InProgress -> {
                        }

                        is DownloadProgress.Completed -> {
                            _buttonState.value = ButtonState.Ready(
                                text = "ABRIR",
                                action = ButtonAction.Open
                            )
                            _actionResult.value =
                                ActionResult.Success("Download concluído com sucesso!")
                        }

                        is DownloadProgress.Error -> {
                            initializeButtonState(book)
                        }
                    }
                }
        }
    }


    /**
     * Cold flow: each collection starts a new download from the storage path epub/<uid>.epub into
     * filesDir/books/<id>.epub, so the remote file is named by uid and the local one by id. It
     * emits InProgress(0), then progress updates, then one Completed or Error.
     * flowOn(Dispatchers.IO) moves the setup and folder work off the main thread.
     */
    private fun downloadProgressFlow(book: Book2): Flow<DownloadProgress> = channelFlow {
        try {
            // Estado inicial
            send(DownloadProgress.InProgress(0))

            // Caminho para salvar o arquivo
            val localFile = File(context.filesDir, "/books/${book.id}.epub")

            // Garante que o diretório existe
            if (!localFile.parentFile!!.exists()) {
                // Creates the books folder when it is missing, so the download has a place to
                // write.
                localFile.parentFile!!.mkdirs()
            }

            // Referência ao Firebase Storage
            val storageRef = FirebaseStorage.getInstance().reference
            val bookRef = storageRef.child("epub/${book.uid}.epub")

            // Execute o download de forma suspensa
            val success = suspendCancellableCoroutine { continuation ->
                val downloadTask = bookRef.getFile(localFile)

                // Percent is 100 × transferred ÷ total in Long arithmetic, with the multiplication
                // first so small ratios are not cut to 0. Example: 250 of 1000 bytes gives 25000 /
                // 1000 = 25, while dividing first would give 0. An unknown total reports 0.
                // trySend is used because the listener is not a coroutine; an update that finds
                // the buffer full is dropped.
                downloadTask
                    .addOnProgressListener { taskSnapshot ->
                        val percent = if (taskSnapshot.totalByteCount > 0) {
                            (100 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount).toInt()
                        } else {
                            0
                        }
                        trySend(DownloadProgress.InProgress(percent))
                    }
                    .addOnSuccessListener {
                        // The success snapshot goes to DownloadCompletionCheck together with the
                        // local file, the book and the continuation. Only the failure branch
                        // resumes the continuation here, with false.
                        DownloadCompletionCheck(localFile, book, continuation)(it)
                    }
                    .addOnFailureListener { exception ->
                        continuation.resume(false)
                    }

                // Se a coroutine for cancelada, cancelar também o download
                continuation.invokeOnCancellation {
                    // Cancelling the collector cancels the storage task, so an abandoned download
                    // stops transferring.
                    downloadTask.cancel()
                }
            }

            // Emitir estado final
            if (success) {
                send(DownloadProgress.Completed)
            } else {
                // Every false result, including a storage failure, reports this same message.
                send(DownloadProgress.Error("Arquivo não encontrado após download"))
            }

        } catch (e: Exception) {
            // Exceptions thrown while preparing or waiting end the flow with an Error value
            // instead of propagating to the collector.
            send(DownloadProgress.Error(e.message ?: "Erro desconhecido durante o download"))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * StateFlow skips a value equal to the current one. Resetting to null after a message is shown
     * lets an identical later message be delivered again.
     */
    fun clearActionResult() {
        _actionResult.value = null
    }

    /**
     * Moves to Loading, then to Success with an empty message or to Error. It is called only from
     * init.
     */
    private fun checkFavoriteStatus(book: Book2) {
        viewModelScope.launch {
            _favoriteState.value = FavoriteState.Loading
            try {
                val isFavorite = repository.isFavorite(book)
                _favoriteState.value = FavoriteState.Success(
                    isFavorite = isFavorite,
                    message = ""
                )
            } catch (e: Exception) {
                _favoriteState.value = FavoriteState.Error("Erro ao verificar favorito")
            }
        }
    }

    /**
     * Flips the current favorite and writes it. The book's favorities map is updated in place
     * first and then sent; on failure only that in-place change is reverted, and the state becomes
     * Error.
     */
    fun toggleFavorite(book: Book2) {
        viewModelScope.launch {
            if (!UserManager.isSignedIn()) {
                _favoriteState.value = FavoriteState.Error("Faça login para adicionar aos favoritos")
                return@launch
            }

            try {
                // Returns silently when there is no Success value to flip, as during the first
                // load or after any Error.
                val currentState = (_favoriteState.value as? FavoriteState.Success) ?: return@launch
                val newFavoriteState = !currentState.isFavorite

                if (!UserManager.isSignedIn()) {
                    _favoriteState.value = FavoriteState.Error("Faça login para adicionar aos favoritos")
                    return@launch
                }

                val uid = UserManager.getUID() ?: run {
                    _favoriteState.value = FavoriteState.Error("Erro ao identificar usuário")
                    return@launch
                }

                // Example: favorities {u1=false} with uid u1 turning on becomes {u1=true}. Without
                // a map, a new {u1=true} is sent and the book itself is not changed.
                val map = HashMap<String, Any>().apply {
                    book.favorities?.let { favorities ->
                        favorities[uid] = newFavoriteState
                        this["favorities"] = favorities
                    } ?: put("favorities", hashMapOf(uid to newFavoriteState))
                }

                when (val result = repository.setFavorites(book, map, newFavoriteState)) {
                    is APIResult.Success -> {
                        _favoriteState.value = FavoriteState.Success(
                            isFavorite = newFavoriteState,
                            message = if (newFavoriteState) "Adicionado aos favoritos" else "Removido dos favoritos"
                        )
                        // CentralCustomListener is notified only after the repository reports
                        // success.
                        CentralCustomListener.onFavoritesPurchase(book)
                    }
                    is APIResult.Failure -> {
                        _favoriteState.value = FavoriteState.Error(result.message)
                        // Reverte o estado local do livro
                        book.favorities?.let { favorities ->
                            favorities[uid] = !newFavoriteState
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Erro ao atualizar favorito")
                _favoriteState.value = FavoriteState.Error("Erro ao atualizar favorito: ${e.message}")
            }
        }
    }

}
