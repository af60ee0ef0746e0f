/*
 * Shows one book's product screen: cover, tabbed details, a wish button, a buy, download or open
 * button, a voucher dialog and a share action. The book arrives through the companion's showView,
 * which stores it in a static field that onCreate copies into bookCurrent; the other methods read
 * one of those two. A purchase goes from an activity check in Firestore to the Google Play billing
 * flow, then purchasesUpdatedListener, handlePurchase and grantEntitlement, which writes the
 * user's uid into the book document's purchase map before the purchase is acknowledged. A redeemed
 * voucher ends in the same Firestore write through registerPurchaseInFirebase, and onResume
 * rebuilds the button label from the purchased flag and whether the epub file exists locally.
 */
package br.com.ralrilia.reader.ui.product

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.transition.Slide
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.palette.graphics.Palette
import androidx.viewpager.widget.ViewPager

import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity2
import br.com.ralrilia.reader.databinding.ActivityProduct2Binding
import br.com.ralrilia.reader.databinding.FragmentDialogVoucherBinding
import br.com.ralrilia.reader.folioreader.model.BookDecompressed
import br.com.ralrilia.reader.helper.JsonHelper
import br.com.ralrilia.reader.helper.PreferenceHelper
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.service.HttpClient
import br.com.ralrilia.reader.ui.adapter.ProductPagerAdapter
import br.com.ralrilia.reader.ui.fragment.LibraryFragment
import br.com.ralrilia.reader.ui.login.LoginActivity
import br.com.ralrilia.reader.ui.main.MainActivity
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.extension.loadUrl
import br.com.ralrilia.reader.utils.extension.toast

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.like.LikeButton
import com.like.OnLikeListener

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import timber.log.Timber

/**
 * Registers itself with CentralCustomListener in onCreate, so like-status, image-loaded and
 * product-update events raised elsewhere call back into the current instance.
 */
class ProductActivity : AppCompatActivity(),
    CentralCustomListener.OnUpdateLikeBookStatusListener,
    CentralCustomListener.OnImageLoadedListener,
    CentralCustomListener.OnUpdateProductListener {

    private lateinit var productPageAdapter: ProductPagerAdapter
    /**
     * Copied from the companion's mBook in onCreate. The many `!!` reads after that depend on
     * onCreate having returned through finish() when no book was stored.
     */
    private var bookCurrent: Book? = null
    /**
     * isBought and isDownloaded are recomputed from bookCurrent.purchased and the local file check
     * right before each use, so stale values from an earlier click never decide anything.
     */
    private var isBought = false
    /**
     * Filled from the Firestore document in purchaseBook, not from the cached Book, so the latest
     * active flag decides whether a billing flow may start.
     */
    private var isActive = false
    private var isDownloaded = false
    /**
     * Mirrors the wish button. retrieveData loads it from Firestore and setFavorite updates it
     * after a toggle.
     */
    private var isFavorite = false
    private var fileInputStream: FileInputStream? = null
    /**
     * Set in onCreate to the book id plus ".epub", the same file name downloadBook writes under
     * the books folder.
     */
    private var bookFileName: String? = null
    private var BOOKSDIRECTORY: String? = null
    private var path: String? = null
    /**
     * Set by includesForCreateReference to the pending task that resolves the epub's download URL.
     */
    private var downloadUrl: Task<Uri>? = null

    /**
     * purchaseBook starts a billing flow only when this list holds an entry whose sku equals the
     * book's uid. While it is null or has no such entry, a buy click launches nothing.
     */
    private var skuDetailsList: List<SkuDetails>? = null
    /**
     * Built and connected in onCreate. acknowledgePurchase and purchaseBook both call it, so
     * neither may run before onCreate.
     */
    private lateinit var billingClient: BillingClient
    private lateinit var binding: ActivityProduct2Binding

    /**
     * Reassigned to the default FirebaseStorage instance by downloadBook and by
     * includesForCreateReference before each use.
     */
    lateinit var storage: FirebaseStorage

    /**
     * Play Billing calls this after a billing flow ends. Only an OK result with a non-null
     * purchase list goes on, so cancellations and errors end here without any message.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    handlePurchase(purchase)
                }
            }
        }

    /**
     * Called once billing setup reports OK. Builds SkuDetailsParams for a single in-app product
     * whose id is the book's uid, the same id handlePurchase and purchaseBook compare against.
     */
    fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add(mBook.uid)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
    }

    /**
     * A pending purchase, or one that is already acknowledged, stops here. This keeps a purchase
     * that was already granted from being granted again when the listener fires more than once.
     */
    private fun handlePurchase(purchase: Purchase) {
        // Validar a compra
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            // Only the first product id is compared with the book. grantEntitlement then checks
            // every sku in the purchase against the shared book list.
            val sku = purchase.skus[0]
            if (sku == mBook.uid) {
                grantEntitlement(purchase)
            }
        }
    }

    /**
     * Walks the shared MainActivity.bookList. For each book whose uid appears among the purchase's
     * skus and that is not yet marked purchased, it flips the local flag and merges the user's uid
     * into that book's Firestore document. The purchase is acknowledged only after that write
     * succeeds. A failed write leaves it unacknowledged and shows a retry toast.
     */
    private fun grantEntitlement(purchase: Purchase) {
        if (!UserManager.isSignedIn()) {
            Toast.makeText(this, "Usuário deslogado", Toast.LENGTH_LONG).show()
            return
        }
        val uid = UserManager.getUID()
        if (uid != null) {
            val updateHashMap: MutableMap<String, Any> = HashMap()
            val favoritiesHashMap: MutableMap<String, Any> = HashMap()
            for (pBook in MainActivity.bookList) {
                for (sku in purchase.skus) {
                    if (pBook.uid == sku && !pBook.purchased) {
                        // pBook is itself the element found by indexOf, so this sets purchased on
                        // the shared list entry that other screens read.
                        MainActivity.bookList[MainActivity.bookList.indexOf(pBook)].purchased = true
                        favoritiesHashMap[uid] = true
                        updateHashMap["purchase"] = favoritiesHashMap
                        // With SetOptions.merge, nested maps are merged. For uid "u1" only
                        // purchase.u1 = true is written, and other users' entries and the
                        // document's other fields stay as they were.
                        FirebaseFirestore.getInstance().collection("books")
                            .document(pBook.documentID)
                            .set(updateHashMap, SetOptions.merge()).addOnSuccessListener {
                                acknowledgePurchase(purchase)
                            }.addOnFailureListener {
                                Timber.e("Falha na comunicação com o Firebase.")
                                Toast.makeText(
                                    this,
                                    "A operação falhou, tente novamente",
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                            }
                        // Once one sku matches this book, the remaining skus are not checked and
                        // the outer loop moves to the next book.
                        break
                    }
                }
            }
        }
    }

    /**
     * Play Billing expects every granted purchase to be acknowledged. On OK, onPurchasedBook tells
     * registered listeners that a book was bought; any other code only shows a toast.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { result ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                CentralCustomListener.onPurchasedBook()
            } else {
                Toast.makeText(this, "Erro ao confirmar compra", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Reads the book document again so the active flag comes from the server. launchBillingFlow
     * returns at once with a code that only says whether the flow could start. The user's actual
     * choice arrives later in purchasesUpdatedListener.
     */
    private fun purchaseBook() {
        val query = FirebaseFirestore.getInstance().collection("books")
            .document(bookCurrent!!.documentID)
        val collectionReference: Task<DocumentSnapshot?> = query.get()
        collectionReference.addOnSuccessListener { snapshot: DocumentSnapshot? ->
            val book: Book = snapshot!!.toObject(Book::class.java)!!
            isActive = book.active
            if (isActive) {
                if (skuDetailsList != null) {
                    for (skuDetails in skuDetailsList!!) {
                        // The product id matched in the billing list is the book's uid, the same
                        // key querySkuDetails asks for.
                        if (skuDetails.sku == mBook.uid) {
                            val billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build()
                            val responseCode =
                                billingClient.launchBillingFlow(
                                    this@ProductActivity,
                                    billingFlowParams
                                ).responseCode
                            if (responseCode != BillingClient.BillingResponseCode.OK) {
                                Toast.makeText(
                                    this,
                                    "A operação falhou, tente novamente",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            break
                        }
                    }
                }
            } else {
                Toast.makeText(
                    applicationContext,
                    "Livro inativo. Não pode ser comprado.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }.addOnFailureListener {
            Toast.makeText(
                applicationContext,
                "Erro ao ler documento.",
                Toast.LENGTH_LONG
            ).show()
        }
    }


    /**
     * The local target is filesDir/books/<id>.epub, while the remote object is epub/<uid>.epub.
     * For id "42" and uid "abc", Storage object epub/abc.epub is saved as books/42.epub. On
     * success the button shows "ABRIR". The parameter hides the companion's mBook inside this
     * method.
     */
    fun downloadBook(mBook: Book?) {

        val snackbar = Snackbar
            .make(binding.activityMain, "Baixando...", Snackbar.LENGTH_SHORT)
        snackbar.show()

        val localFile = File(
            filesDir,
            "/books/" + mBook!!.id + ".epub"
        )
        // getFile writes into this path, so the books folder is created on the first download.
        if (!localFile.parentFile!!.exists()) localFile.parentFile!!.mkdirs()

        storage = FirebaseStorage.getInstance()
        val storageRef = storage.reference

        val epubRef = storageRef.child("epub/" + mBook.uid + ".epub")

        epubRef.getFile(localFile).addOnSuccessListener {
            Toast.makeText(
                applicationContext,
                "Baixado com sucesso.",
                Toast.LENGTH_LONG
            ).show()
            binding.comprar.text =  "ABRIR"
        }.addOnFailureListener {
            Toast.makeText(
                applicationContext,
                "Falha ao baixar.",
                Toast.LENGTH_LONG
            ).show()
        }

    }

    /**
     * Listener callback from CentralCustomListener. This screen takes no action on it.
     */
    override fun onLikeBookStatus(value: Boolean) {}

    fun onBillingManagerSetupFinished() {}

    /**
     * Order matters here. Transitions are set on the window before the content view is inflated,
     * and the book check comes before anything that dereferences bookCurrent.
     */
    override fun onCreate(savedState: Bundle?) {

        super.onCreate(savedState)
        initActivityTransitions()
        binding = ActivityProduct2Binding.inflate(layoutInflater)
        setContentView(binding.root)

        // After the process has died the book given to showView is gone; the screen closes.
        if (!hasBook) return finish()
        bookCurrent = mBook

        bookFileName = bookCurrent!!.id + ".epub"

        // The details pager gets the companion book directly, and the tab layout mirrors its
        // pages.
        productPageAdapter = ProductPagerAdapter(supportFragmentManager)
        productPageAdapter.setBook(mBook)
        binding.viewpagerBookDetails.adapter = productPageAdapter
        binding.tablayoutProduct.setupWithViewPager(binding.viewpagerBookDetails)
        val name = intent.getStringExtra("Name")
        val thumbnail = intent.getStringExtra("Thumbnail")

        setViewSettings(name)
        // This name matches the one showView passes to makeSceneTransitionAnimation, so the tapped
        // view in the previous screen animates into the app bar.
        ViewCompat.setTransitionName(binding.appBarProduct, "br.com.ralrilia.reader.extraImage")
        // Registering here replaces any earlier registration with this instance, so hub events
        // reach the screen now shown.
        CentralCustomListener.setOnUpdateLikeBookStatusListener(this)
        CentralCustomListener.setImageLoadedListener(this)
        CentralCustomListener.setUpdateProductListener(this)

        // Loads the favorite state for the wish button. When the user is signed out this only sets
        // the button from isFavorite.
        retrieveData(bookReference())
        // Registered on the application context, so it lives beyond this activity until it
        // unregisters itself on the first completion broadcast or onDestroy removes it.
        // ContextCompat applies the not-exported flag only on platform levels that support it.
        ContextCompat.registerReceiver(
            applicationContext,
            onDownloadComplete,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .build()
        // Connection is asynchronous. querySkuDetails runs only from the setup callback with an OK
        // code, and a failure is just logged.
        billingClient.startConnection(object :
            BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    querySkuDetails()
                } else {
                    Timber.e("Erro ao iniciar conexão com o Google Play")
                }
            }

            override fun onBillingServiceDisconnected() {}
        })

        // A signed-out user gets the login prompt, and a signed-in user who has not bought the
        // book starts purchaseBook. Then the purchased flag and file are read again. A bought book
        // that is not on disk starts a download, and a bought book that is on disk opens in
        // ReaderActivity2. purchaseBook is asynchronous, so the flag read right after it still
        // holds the old value and the same click does not also start a download.
        binding.comprar.setOnClickListener {
            if (!UserManager.isSignedIn()) {
                callbackuUserNotSigned()
            }
            else {
                isBought = bookCurrent!!.purchased
                isDownloaded =
                    (Utils.fileExists(Utils.getPath(applicationContext, mBook.id)))
                if (!isBought) {
                    purchaseBook()
                }
            }
            isBought = bookCurrent!!.purchased
            isDownloaded =
                (Utils.fileExists(Utils.getPath(applicationContext, mBook.id)))
            if (isBought && !isDownloaded) {
                binding.comprar.text = "BAIXAR"
                downloadBook(mBook)
            } else if (isBought) {
                // The reader receives a Book2 built from the id, title and cover, with uid and
                // documentID copied in afterwards.
                ReaderActivity2.openBook(this, Book2(mBook.id, mBook.title, coverImage = mBook.coverImage)
                    .apply { uid = mBook.uid; documentID = mBook.documentID })
            }
        }

        binding.voucher.setOnClickListener {
            showAlertDialogCustom()
        }
    }

    /**
     * Points at books/<documentID>. retrieveData and setFavorite both read and write the same
     * document through it.
     */
    private fun bookReference(): DocumentReference {
        return FirebaseFirestore.getInstance().collection("books")
            .document(bookCurrent!!.documentID)
    }

    /**
     * Sets up the toolbar with an up arrow, loads the cover and sets the title. For a signed-out
     * user any toggle of the wish button is reverted to unliked and the login prompt opens, so a
     * signed-out user never sees the button liked.
     */
    fun setViewSettings(bookName: String?) {
        setSupportActionBar(binding.toolbarProduct)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        binding.imageMainProduct.loadUrl(bookCurrent!!.coverImage)
        title = bookName
        binding.wishButton.setOnLikeListener(object : OnLikeListener {
            override fun liked(likeButton: LikeButton?) {
                if (!UserManager.isSignedIn()) {
                    binding.wishButton.isLiked = false
                    callbackuUserNotSigned()
                } else {
                    setFavorite(true)
                }
            }

            override fun unLiked(likeButton: LikeButton?) {
                if (!UserManager.isSignedIn()) {
                    binding.wishButton.isLiked = false
                    callbackuUserNotSigned()
                } else {
                    setFavorite(false)
                }
            }
        })
    }

    /**
     * Merges {"favorities": {uid: state}} into the book document. Un-favoriting writes false
     * rather than removing the key, and retrieveData reads that false back. The write is not
     * awaited: the button, isFavorite and the shared list entry change at once, and then library
     * listeners are told to refresh.
     */
    private fun setFavorite(state: Boolean) {
        // Without a uid nothing is written and the button keeps the state the user just toggled.
        val uid = UserManager.getUID() ?: return
        val update: MutableMap<String, Any?> = HashMap()
        val favoritiesHashMap: MutableMap<String, Any> = HashMap()
        favoritiesHashMap[uid] = state
        update["favorities"] = favoritiesHashMap
        bookReference().set(update, SetOptions.merge())
        binding.wishButton.isLiked = state
        isFavorite = state
        for (book in MainActivity.bookList) {
            // Matching uses Book's equality, and only the first equal entry gets the new favorite
            // flag.
            if (book == mBook) {
                book.favorite = state
                LibraryFragment.newInstance(MainActivity.bookList)
                break
            }
        }
        CentralCustomListener.onLibraryUpdated()
    }

    /**
     * Asks for sign-in. OK opens LoginActivity with a fade, and Cancel only closes the dialog. On
     * return, onResume refreshes the button label.
     */
    fun callbackuUserNotSigned() {
        val builder = AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
        builder.setTitle("Acesso")
        builder.setMessage("Você precisa estar logado pra isso. Deseja fazer login?")
        builder.setPositiveButton("OK") { _, _ ->
            startActivity(Intent(applicationContext, LoginActivity::class.java))
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
        builder.setNegativeButton("Cancelar", null)
        builder.show()
    }

    /**
     * Signed-out users skip the read, and the button takes isFavorite, which starts false.
     * Otherwise the book document is fetched and the favorite flag is taken from its favorities
     * map for the current uid. A read failure shows the button unliked.
     */
    fun retrieveData(documentReference: DocumentReference) {
        if (!UserManager.isSignedIn()) {
            binding.wishButton.isLiked = isFavorite
            return
        }
        val collectionReferenceTask = documentReference.get()
        collectionReferenceTask.addOnSuccessListener { snapshot: DocumentSnapshot? ->
            if (snapshot != null) {
                val mapNotificacao = snapshot.data

                //Checking if this book is Favorite
                if (mapNotificacao!!["favorities"] != null) {
                    val uid = UserManager.getUID() ?: return@addOnSuccessListener
                    // Reset only when the map exists. A uid missing from the map means not
                    // favorite: with {"u1": true, "u2": false}, uid "u3" gives false and "u1"
                    // gives true. When the document has no favorities field at all, isFavorite
                    // keeps its previous value.
                    isFavorite = false
                    val favoritiesHashMap =
                        mapNotificacao.getValue("favorities") as HashMap<String, Boolean>
                    if (favoritiesHashMap.containsKey(uid)) {
                        isFavorite = favoritiesHashMap.getValue(uid)
                    }
                }
                binding.wishButton.isLiked = isFavorite
                val description = mapNotificacao.getValue("description") as String
                val viewViewPagerBookDetails =
                    findViewById<ViewPager>(R.id.viewpager_book_details)
            }
        }.addOnFailureListener { binding.wishButton.isLiked = false }
    }

    /**
     * Runs on every return to the screen, for example after login, after reading, or after a
     * purchase changed the shared flag, so the label always follows the current state.
     */
    override fun onResume() {
        super.onResume()
        if (bookCurrent != null) {
            isBought = bookCurrent!!.purchased
            isDownloaded =
                Utils.fileExists(Utils.getPath(applicationContext, mBook.id))
            if (isBought) {
                if (isDownloaded) {
                    binding.comprar.text = "Abrir"
                } else {
                    binding.comprar.text = "Baixar"
                }
            } else {
                // A book with originalValue 0 is labelled free. Any other value is shown after a
                // currency sign, so 30 becomes "$ 30".
                if (mBook.originalValue == 0) {
                    binding.comprar.text = "GRÁTIS"
                } else {
                    binding.comprar.text = "\$ " + mBook.originalValue
                }
            }
        }
    }

    override fun onDestroy() {
        Log.d(this::class.simpleName, "Destroying helper")
        // The receiver may have let itself go already, or never been registered.
        runCatching { applicationContext.unregisterReceiver(onDownloadComplete) }
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Requires a signed-in user. The dialog opens with the soft keyboard forced visible for typing
     * the code. OK first tries the urlToCPB service, and only on its success path is the voucher
     * applied through a second request before the purchase is recorded in Firestore.
     */
    fun showAlertDialogCustom() {
        if (!UserManager.isSignedIn()) {
            callbackuUserNotSigned()
            return
        }
        // This local binding hides the activity's binding, so inside this method it refers to the
        // dialog's views only.
        val binding = FragmentDialogVoucherBinding.inflate(LayoutInflater.from(this))
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setView(binding.root)
            .setTitle("Resgatar Voucher")
        val dialog = builder.create()

        val window = dialog.window
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        dialog.show()

        binding.btnOk.setOnClickListener {
            // Surrounding spaces are trimmed, so "  AB12 " is sent as "AB12" and an all-space
            // entry counts as empty.
            val voucherText = binding.txtVoucher.text?.toString()!!.trim()
            if (voucherText.isNotEmpty()) {
                val urlToEducacao =
                    "https://api-usuario.school-network.example/api/v1/dia-professor/busca-voucher?voucher=${Uri.encode(voucherText)}"
                val urlToCPB =
                    "https://ecommerce-api-beta.publisher.example/v1/order/validVoucher.json?voucherCode=${Uri.encode(voucherText)}"
                // OkHttp calls these callbacks on its worker threads, which is why the toasts
                // inside are posted with runOnUiThread.
                HttpClient.getInstance.getAsync(urlToCPB, object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Timber.d(this@ProductActivity::class.simpleName, "Erro de Comunicação com a Editora")
                        toast("Erro de Comunicação com a Editora. Teste mais tarde.")
                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {

                        if (response.isSuccessful) {
                            val jsonResponseString = response.body!!.string()
                            val validResponse =
                                JsonHelper.getBuscaVoucherEcommerceResponse(jsonResponseString)

                            // Dispatches on the code parsed from the body. 200 goes on to check
                            // results.status, while a null or any other code shows the server
                            // message next to the code.
                            when(validResponse.code) {
                                200 ->
                                    if (validResponse.results!!.status == 1) {
                                        if (validResponse.results!!.voucherCode != "") {
                                            // The session preferences must hold USER_KEY_ID as a
                                            // decimal string. When it is absent the default empty
                                            // string reaches parseInt, which throws
                                            // NumberFormatException.
                                            val userKeyID = Integer.parseInt(
                                                PreferenceHelper.customPrefs(baseContext, "br.com.ralrilia.reader.session").getString(
                                                    "USER_KEY_ID",
                                                    ""
                                                )!!
                                            )
                                            // Posts the JSON built by JsonHelper.getVoucherInfo
                                            // from the user key, false and the code returned by
                                            // the validation call.
                                            HttpClient.getInstance.postAsync(
                                                "https://ecommerce-api-beta.publisher.example/v1/product/setVoucher.json",
                                                JsonHelper.getVoucherInfo(
                                                    userKeyID, false, validResponse.results!!.voucherCode
                                                ),
                                                object : Callback {
                                                    override fun onFailure(call: Call, e: IOException) {
                                                        Timber.d(
                                                            this@ProductActivity::class.simpleName,
                                                            "Erro na atualização do voucher!"
                                                        )
                                                        runOnUiThread {
                                                            Toast.makeText(
                                                                this@ProductActivity,
                                                                "Erro na atualização do voucher : " + e.message,
                                                                Toast.LENGTH_SHORT
                                                            ).show()
                                                        }
                                                    }

                                                    @Throws(IOException::class)
                                                    override fun onResponse(
                                                        call: Call,
                                                        response: Response
                                                    ) {
                                                        // A successful reply closes the dialog, tells the
                                                        // user to wait, and marks the book purchased in
                                                        // Firestore. A failed HTTP status only closes the
                                                        // dialog with a retry message.
                                                        if (response.isSuccessful) {
                                                            dialog.dismiss()
                                                            runOnUiThread {
                                                                Toast.makeText(
                                                                    this@ProductActivity,
                                                                    "Espere um momento enquanto seu ebook é baixado!",
                                                                    Toast.LENGTH_SHORT
                                                                ).show()
                                                            }
                                                            registerPurchaseInFirebase()
                                                        } else {
                                                            dialog.dismiss()
                                                            runOnUiThread {
                                                                Toast.makeText(
                                                                    this@ProductActivity,
                                                                    "Falha na  validação do voucher! Tente mais tarde.",
                                                                    Toast.LENGTH_SHORT
                                                                ).show()
                                                            }
                                                        }
                                                    }
                                                })
                                        }
                                    } else {
                                        // Asks the urlToEducacao service about the same encoded
                                        // voucher code.
                                        HttpClient.getInstance.getAsync(urlToEducacao,
                                            object : Callback {
                                                override fun onFailure(call: Call, e: IOException) {
                                                    Log.d(
                                                        this@ProductActivity::class.simpleName,
                                                        "Erro de Comunicação com a Editora"
                                                    )
                                                    toast("Erro de Comunicação com a Editora. Teste mais tarde.")
                                                }

                                                @Throws(IOException::class)
                                                override fun onResponse(
                                                    call: Call,
                                                    response: Response
                                                ) {
                                                    if (response.isSuccessful) {
                                                        val responseBody = response.body!!.string()
                                                        val validResponse =
                                                            JsonHelper.getBuscaVoucherResponse(
                                                                responseBody
                                                            )
                                                        // ret 1 means the service found the voucher. A
                                                        // voucher status of 0 with a non-zero idVoucher is
                                                        // applied next. Any other status is reported as used
                                                        // or invalid.
                                                        if (validResponse.ret == 1) {
                                                            if (validResponse.voucher!!.status == 0) {
                                                                if (validResponse.voucher!!.idVoucher != 0) {
                                                                    // The voucher id is appended to the update path, so
                                                                    // idVoucher 57 posts to a path ending in /57, with
                                                                    // no request body.
                                                                    HttpClient.getInstance.postAsyncWithoutPayload(
                                                                        "https://api-usuario.school-network.example/api/v1/dia-professor/atualiza-voucher/" + validResponse.voucher!!.idVoucher,
                                                                        object : Callback {
                                                                            override fun onFailure(
                                                                                call: Call,
                                                                                e: IOException
                                                                            ) {
                                                                                Log.d(
                                                                                    this@ProductActivity::class.simpleName,
                                                                                    "Erro na atualização do voucher!"
                                                                                )
                                                                                runOnUiThread {
                                                                                    Toast.makeText(
                                                                                        this@ProductActivity,
                                                                                        "Erro na atualização do voucher : " + e.message,
                                                                                        Toast.LENGTH_SHORT
                                                                                    ).show()
                                                                                }
                                                                            }

                                                                            @Throws(
                                                                                IOException::class
                                                                            )
                                                                            override fun onResponse(
                                                                                call: Call,
                                                                                response: Response
                                                                            ) {
                                                                                // Same ending as the other service: on success the
                                                                                // dialog closes and registerPurchaseInFirebase
                                                                                // records the book. On failure only the message
                                                                                // differs.
                                                                                if (response.isSuccessful) {
                                                                                    dialog.dismiss()
                                                                                    runOnUiThread {
                                                                                        Toast.makeText(
                                                                                            this@ProductActivity,
                                                                                            "Espere um momento enquanto seu ebook é baixado!",
                                                                                            Toast.LENGTH_SHORT
                                                                                        ).show()
                                                                                    }
                                                                                    registerPurchaseInFirebase()
                                                                                } else {
                                                                                    dialog.dismiss()
                                                                                    runOnUiThread {
                                                                                        Toast.makeText(
                                                                                            this@ProductActivity,
                                                                                            "Falha na  validação do voucher! Tente mais tarde.",
                                                                                            Toast.LENGTH_SHORT
                                                                                        ).show()
                                                                                    }
                                                                                }
                                                                            }
                                                                        })
                                                                }
                                                            } else {
                                                                // A voucher whose status is not 0 cannot be applied
                                                                // and is reported as already used or invalid.
                                                                dialog.dismiss()
                                                                runOnUiThread {
                                                                    Toast.makeText(
                                                                        this@ProductActivity,
                                                                        "Voucher já utilizado ou inválido!",
                                                                        Toast.LENGTH_LONG
                                                                    ).show()
                                                                }
                                                            }
                                                        } else {
                                                            // ret other than 1 shows the service's own msg and
                                                            // error text, separated by a line break.
                                                            dialog.dismiss()
                                                            runOnUiThread {
                                                                Toast.makeText(
                                                                    this@ProductActivity,
                                                                    validResponse.msg + " \n " + validResponse.error,
                                                                    Toast.LENGTH_SHORT
                                                                ).show()
                                                            }
                                                        }
                                                    } else {
                                                        // A non-2xx reply from this service only closes the
                                                        // dialog with a retry message.
                                                        dialog.dismiss()
                                                        runOnUiThread {
                                                            Toast.makeText(
                                                                this@ProductActivity,
                                                                "Falha na comunicação! Tente mais tarde.",
                                                                Toast.LENGTH_SHORT
                                                            ).show()
                                                        }
                                                    }
                                                }
                                            })
                                        dialog.dismiss()
                                        runOnUiThread {
                                            Toast.makeText(
                                                this@ProductActivity,
                                                "Voucher já utilizado ou inválido!",
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }
                                    }

                                // A body that parsed without a code lands here. The toast shows
                                // the message next to the code, which is then printed as "null".
                                null ->
                                    {
                                        dialog.dismiss()
                                        runOnUiThread {
                                            Toast.makeText(
                                                this@ProductActivity,
                                                "${validResponse.message} \n ${validResponse.code}",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }

                                else -> {
                                    dialog.dismiss()
                                    runOnUiThread {
                                        Toast.makeText(
                                            this@ProductActivity,
                                            "${validResponse.message} \n ${validResponse.code}",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }



                        } else {
                            // A non-2xx reply from the first service never reaches parsing.
                            dialog.dismiss()
                            runOnUiThread {
                                Toast.makeText(
                                    this@ProductActivity,
                                    "Falha na comunicação! Tente mais tarde.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                })
            } else {
                // An empty or all-space entry is rejected without any network request.
                dialog.dismiss()
                runOnUiThread {
                    Toast.makeText(
                        this@ProductActivity,
                        "Voucher inválido!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        // Cancel only closes the dialog, and requests already sent keep running.
        binding.btnCancel.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Does the same Firestore write as grantEntitlement but for bookCurrent only and with no
     * billing acknowledgement, for voucher redemptions. bookCurrent must be in
     * MainActivity.bookList: indexOf returns -1 otherwise, and the list access throws.
     */
    fun registerPurchaseInFirebase() {
        val uid = UserManager.getUID() ?: return
        val collectionReference: DocumentReference
        val update: MutableMap<String, Any> = HashMap()
        val favoritiesHashMap: MutableMap<String, Any> = HashMap()
        MainActivity.bookList[MainActivity.bookList.indexOf(bookCurrent)].purchased = true
        favoritiesHashMap[uid] = true
        update["purchase"] = favoritiesHashMap
        collectionReference = FirebaseFirestore.getInstance().collection("books")
            .document(bookCurrent!!.documentID)
        // Merge adds only purchase.<uid> = true. On success onPurchasedBook tells listeners, and a
        // failure is only logged.
        collectionReference.set(update, SetOptions.merge())
            .addOnSuccessListener { CentralCustomListener.onPurchasedBook() }
            .addOnFailureListener {
                Timber.e("Falha na comunicação com o Firebase.")
            }
    }

    /**
     * Resolves the same epub/<uid>.epub reference that downloadBook fetches, and keeps the pending
     * download-URL task and the object's storage path in fields.
     */
    private fun includesForCreateReference() {
        storage = FirebaseStorage.getInstance()
        val storageRef = storage.reference

        val epubRef: StorageReference =
            storageRef.child("epub/" + mBook.uid + ".epub")

        downloadUrl = epubRef.downloadUrl

        path = epubRef.path
    }

    /**
     * Only logs the SKU details under LOG_TAG.
     */
    private fun onPurchase(target: View, item: SkuDetails) {
        Log.d(LOG_TAG, "starting purchase flow for SkuDetail:\n $item")
    }

    private val bookDecompressed = BookDecompressed()
    val LOG_TAG = "MakePurchaseActivity"

    /**
     * Starts at -1, the same value the receiver uses as its default when the broadcast carries no
     * download id.
     */
    private var downloadID: Long = -1

    /**
     * Called by CentralCustomListener when the cover image finishes loading.
     */
    override fun onLoadedImage() {
        setViewBlur()
    }

    /**
     * Raised through CentralCustomListener by other screens. It sets the same label downloadBook
     * sets after a successful download.
     */
    override fun onProductUpdateRequested() {
        binding.comprar.text = "ABRIR"
    }

    /**
     * Works from the drawable already shown in the cover view, and logs when none is loaded yet.
     */
    fun setViewBlur() {
        val drawable = binding.imageMainProduct.drawable
        if (drawable != null) {
            if (drawable is BitmapDrawable) {
                val loadedImage = drawable.bitmap
            }
        } else {
            Timber.d("Erro ao carregar blur")
        }
    }

    private fun setViewBlur(image: Bitmap?) {
        if (image == null) {
            Timber.d("Erro ao carregar blur")
        }
    }

    /**
     * One Slide transition is used for both entering and returning. The status bar background is
     * excluded so it stays fixed while the content slides.
     */
    fun initActivityTransitions() {
        val transition = Slide()
        transition.excludeTarget(android.R.id.statusBarBackground, true)
        window.enterTransition = transition
        window.returnTransition = transition
    }

    /**
     * supportStartPostponedEnterTransition resumes an enter transition that was postponed until
     * the colors were ready.
     */
    private fun applyPalette(palette: Palette) {
        updateBackground(palette)
        supportStartPostponedEnterTransition()
    }

    private fun updateBackground(palette: Palette) {
        // White and colorAccent are the fallbacks when the palette has no light vibrant or vibrant
        // swatch.
        val lightVibrantColor = palette.getLightVibrantColor(resources.getColor(android.R.color.white))
        val vibrantColor = palette.getVibrantColor(resources.getColor(R.color.colorAccent))
    }

    /**
     * Fires on DownloadManager completion broadcasts. After the first one it unregisters itself,
     * so each registration made in onCreate handles at most one completion.
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            //Fetching the download id received with the broadcast
            intent!!.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            context!!.unregisterReceiver(this)
        }
    }

    /**
     * menu_product supplies the share item handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_product, menu)
        return super.onCreateOptionsMenu(menu)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * The toolbar's up arrow acts like back, and share builds a Firebase dynamic link. Other items
     * go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            R.id.action_share -> {
                dynamicLink()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Shares plain text made of the book title and a fixed site address through the system
     * chooser.
     */
    private fun shareText() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val shareText = bookCurrent!!.title + " - https://www.publisher.example/app-books/"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
        startActivity(Intent.createChooser(shareIntent, null))
    }

    /**
     * Builds a long dynamic link that carries the book id and cover image as query parameters,
     * then asks Firebase to shorten it. On success the short link is shared as plain text, and on
     * failure a toast asks the user to try later.
     */
    private fun dynamicLink() {
        val link = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse("https://www.publisher.example/?id=" + bookCurrent?.id + "&image=" + bookCurrent?.coverImage))
            .setDomainUriPrefix("https://links.publisher.example")
            .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
            .setIosParameters(DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID").build())
            .buildDynamicLink()

        val dynamicLinkUri = link.uri
        val shortLinkTask = Firebase.dynamicLinks.shortLinkAsync {
            longLink = Uri.parse(dynamicLinkUri.toString())
        }.addOnSuccessListener { shortDynamicLink ->
            // Short link created
            val shortLink = shortDynamicLink.shortLink
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, shortLink.toString())
            intent.type = "text/plain"
            // When no installed app handles ACTION_SEND, nothing is shown.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(
                    Intent.createChooser(
                        intent,
                        "Compartilhar link com:"
                    )
                )
            }
        }.addOnFailureListener {
            Toast.makeText(
                this@ProductActivity,
                "Houve um erro, tente mais tarde!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * mBook is static, so it outlives any single activity instance and is overwritten by each
     * showView call. hasBook lets onCreate detect that it was never set in this process.
     */
    companion object {
        private lateinit var mBook: Book
        private val hasBook get() = ::mBook.isInitialized

        /**
         * The book must not be null, because the `!!` throws first. It is stored before the
         * activity starts so onCreate can read it. The title travels as "Name" and the cover under
         * the transition key, and the shared-element animation pairs transitionImage with the app
         * bar by that same key.
         */
        fun showView(
            activity: AppCompatActivity,
            transitionImage: View,
            book: Book?
        ) {
            //Getting the book
            mBook = book!!
            val intent = Intent(activity, ProductActivity::class.java)

            //Putting extras
            intent.putExtra("br.com.ralrilia.reader.extraImage", book.coverImage)
            intent.putExtra("Name", book.title)

            //Preparing scene transition
            val options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity, transitionImage, "br.com.ralrilia.reader.extraImage"
                )

            //Transition
            ActivityCompat.startActivity(activity, intent, options.toBundle())
        }
    }
}
