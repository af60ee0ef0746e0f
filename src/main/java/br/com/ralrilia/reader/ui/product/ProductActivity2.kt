/*
 * Shows one book's product page: cover, title, author, category, an about tab, a favourite button
 * and a buy/open button, all filled from the book and category passed in the launching intent.
 * User actions go to ProductViewModel: buy or open, favourite, voucher redemption and billing
 * purchase updates. The activity reacts to the view model's LiveData streams. eventClient carries
 * billing product lists and purchase outcomes, eventView the button label and like state,
 * openBookEvent whether to open or download, and eventVoucher voucher results. A successful
 * purchase, from billing or from a voucher, switches the button to "ABRIR" and starts the book
 * download.
 */
package br.com.ralrilia.reader.ui.product

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity
import br.com.ralrilia.reader.databinding.ActivityProduct4Binding
import br.com.ralrilia.reader.databinding.FragmentDialogVoucherBinding
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager.getUID
import br.com.ralrilia.reader.manager.user.UserManager.isSignedIn
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.ui.adapter.PagerAdapter
import br.com.ralrilia.reader.ui.adapter.SegmentedAdapter
import br.com.ralrilia.reader.ui.categories.CategoriesActivity2
import br.com.ralrilia.reader.ui.product.pager.AboutProductFragment
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.FUtils
import br.com.ralrilia.reader.utils.extension.loadUrl
import br.com.ralrilia.reader.utils.extension.toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.google.android.material.tabs.TabLayoutMediator
import com.like.LikeButton
import com.like.OnLikeListener

/**
 * Acts as its own click listener for the buy button and category row, as the product-update
 * callback registered with CentralCustomListener, and as a billing PurchasesUpdatedListener.
 */
class ProductActivity2 : AppCompatActivity(),
    View.OnClickListener,
    CentralCustomListener.OnUpdateProductListener,
    PurchasesUpdatedListener {

    private lateinit var productViewModel: ProductViewModel
    private lateinit var binding: ActivityProduct4Binding
    private var isFavorite: Boolean = false
    private lateinit var category: Category2
    /**
     * Stays null when the intent has no "PRODUCT" extra; most handlers below then skip their work.
     */
    private var mBook: Book2? = null
    private var mAdapter: SegmentedAdapter? = null

    /**
     * Both lists are cached from eventClient results; productDetailsList is later handed to
     * handleOpenBookClick.
     */
    private var skuDetailsList: List<SkuDetails>? = null
    private var productDetailsList: List<ProductDetails>? = null

    /**
     * Handles billing updates like onPurchasesUpdated, except that a missing book only skips that
     * purchase instead of leaving the loop.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (purchase in purchases) {
                Log.d("listener", "listener purchase Update")
                mBook?.let {
                    productViewModel.handlePurchase(purchase, it)
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityProduct4Binding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarProduct)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)

        // Registers this activity so CentralCustomListener can call onProductUpdateRequested
        // later.
        CentralCustomListener.setUpdateProductListener(this@ProductActivity2)
        productViewModel =
            ViewModelProvider(
                this,
                ProductViewModel.Factory(this)
            ).get(ProductViewModel::class.java)

        // The category extra is cast to a non-null type, so a missing "CATEGORIES" extra throws
        // here. When the book is null, the return leaves onCreate before observer() and
        // observerStateView(), so no view model event is observed.
        intent?.extras?.let {
            category = it.getSerializable("CATEGORIES") as Category2
            mBook = it.getSerializable("PRODUCT") as Book2?

            FUtils.instance().apply {
                mBook?.let {
                    sendEventViewItem(it)
                } ?: return
                setView(mBook, category)
            }
        }

        observer()
        observerStateView()
    }


    private fun observer() {
        // Each field of a result is checked on its own, so one event can store product lists and
        // also report an error or a success.
        productViewModel.eventClient.observe(this) { result ->
            result ?: return@observe

            result.skuDetailsList
                ?.also { skuDetailsList = it }

            result.productDetailsList
                ?.also { productDetailsList = it }

            result.error
                ?.also { msg -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }

            result.success
                ?.also { msg ->
                    binding.buttonShoppingProduct.text = "ABRIR"

                    ReaderActivity.downloadBook(
                        this@ProductActivity2,
                        mBook,
                        binding.root,
                        -1,
                        true
                    ) { isClickable ->
                        binding.buttonShoppingProduct.isClickable = isClickable
                    }
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                    // Notifies library listeners, then passes the bought book to
                    // onFavoritesPurchase.
                    CentralCustomListener.onLibrary()
                    mBook?.let { CentralCustomListener.onFavoritesPurchase(it) } ?: return@observe
                }

        }

        // A result may carry a new button label, a like state, or both; absent fields leave the
        // view unchanged.
        productViewModel.eventView.observe(this) { result ->
            result ?: return@observe

            result.text
                ?.also { t ->
                    binding.buttonShoppingProduct.text = t
                }

            result.boolean
                ?.also { isLike ->
                    binding.favButton.isLiked = isLike
                }
        }
    }

    /**
     * With no book the views keep their layout defaults and no click or like listeners are set.
     */
    private fun setView(mBook: Book2?, category: Category2) {
        mBook ?: return
        binding.apply {

            imgProduct.loadUrl(mBook.coverImage)
            textTitleProduct.text = mBook.title
            txtAuthorProduct.text = mBook.author
            txtCategoryProduct.text = category.descricao

            viewPager(mBook)

            buttonShoppingProduct.setOnClickListener(this@ProductActivity2)
            constraintLayoutCategory.setOnClickListener(this@ProductActivity2)
            favorites()
        }
    }

    private fun viewPager(mBook: Book2?) {
        mBook?.let {

            // The about tab receives only the book description, stored under the key "book".
            val mAbout = AboutProductFragment()
            val bundle = Bundle()
            bundle.putSerializable("book", mBook.description)
            mAbout.arguments = bundle

            val fragments = listOf(mAbout)

            val adapter =
                PagerAdapter(fragments, supportFragmentManager, lifecycle)
            binding.viewPagerId.adapter = adapter


            // The pager has a single page, so only position 0 gets a tab title.
            TabLayoutMediator(
                binding.tabLayoutId,
                binding.viewPagerId
            ) { tab, position ->
                if (position == 0) {
                    tab.text = "Sobre"
                }
            }.attach()
        }
    }

    private fun favorites() {
        // The initial like state is read only for a signed-in user whose UID is a key in the
        // book's favorities map; for example {uid: true} shows the heart filled, while a missing
        // key keeps isFavorite false.
        if (isSignedIn()) {
            mBook?.favorities
                ?.takeIf { hashMap -> hashMap.containsKey(getUID()) }
                ?.also {
                    isFavorite = it[getUID()] ?: false
                }

            binding.favButton.isLiked = isFavorite
        }

        // These listeners are set even when signed out; a tap then resets the button to not liked
        // and asks the user to sign in instead of calling setFavorite.
        binding.favButton.setOnLikeListener(object : OnLikeListener {
            override fun liked(likeButton: LikeButton) {

                if (!isSignedIn()) {
                    binding.favButton.isLiked = false
                    Utils.showUserNotSignedDialog(this@ProductActivity2)
                    return
                }

                mBook?.let {
                    productViewModel.setFavorite(true, it)
                } ?: return
            }

            override fun unLiked(likeButton: LikeButton) {

                if (!isSignedIn()) {
                    binding.favButton.isLiked = false
                    Utils.showUserNotSignedDialog(this@ProductActivity2)
                    return
                }

                mBook?.let {
                    productViewModel.setFavorite(false, it)
                } ?: return
            }
        })
    }

    override fun onResume() {
        super.onResume()
        FUtils.instance().setScreenName("Produto")

        // Asks the view model for the button state every time the screen comes back to the front.
        mBook?.let {
            productViewModel.stateButton(it)
        } ?: return

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_product2, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // finish() closes the activity after the back handling runs.
                onBackPressed()
                finish()
                return true
            }
            R.id.action_share ->
                mBook?.let { Utils.putDynamicLink(this, it) } ?: return false
            R.id.action_voucher -> {
                showAlertDialogCustom()
            }
            else -> {
            }
        }
        // Every other item, including unknown ids, is reported as handled.
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.button_shopping_product -> {

                if (!isSignedIn()) {
                    Utils.showUserNotSignedDialog(this@ProductActivity2)
                    return
                }

                mBook?.let {
                    // Passes the cached product details, which are still null if no eventClient
                    // result has delivered them yet.
                    productViewModel.handleOpenBookClick(it, productDetailsList)
                }
            }
            R.id.constraintLayout_category -> {
                // Opens the category listing with this book's category id and name as extras.
                val intent = Intent(this, CategoriesActivity2::class.java)
                    .putExtra("ALLCATEGORIESTEXT", category.documentId)
                    .putExtra("ALLCATEGORIESTITLE", category.descricao)

                startActivity(intent)
            }
        }
    }


    private fun observerStateView() {
        // The pair is (downloaded, downloading) and downloaded wins: (true, true) opens the book,
        // (false, true) starts the download, and (false, false) does nothing.
        productViewModel.openBookEvent.observe(this) { pair ->
            val isDownloaded = pair.first
            val isDownloading = pair.second

            when {
                isDownloaded -> {
                    mBook?.let {
                        ReaderActivity.openBook(this@ProductActivity2, it)
                    } ?: return@observe
                }

                isDownloading -> {
                    // This path anchors the download on the button's root view, where the purchase
                    // paths pass binding.root.
                    ReaderActivity.downloadBook(
                        this@ProductActivity2,
                        mBook,
                        binding.buttonShoppingProduct.rootView,
                        -1,
                        true
                    ) { isClickable ->
                        binding.buttonShoppingProduct.isClickable = isClickable
                    }
                }
            }
        }
    }

    /**
     * Called through CentralCustomListener after the registration in onCreate; it refreshes the
     * button state just as onResume does.
     */
    override fun onProductUpdateRequested() {
        mBook?.let {
            productViewModel.stateButton(it)
        } ?: return
    }

    private fun showAlertDialogCustom() {
        // Voucher redemption needs a signed-in user; otherwise only the sign-in dialog appears.
        if (!isSignedIn()) {
            Utils.showUserNotSignedDialog(this@ProductActivity2)
            return
        }

        val dialogBinding = FragmentDialogVoucherBinding.inflate(
            LayoutInflater.from(this)
        )
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme) //dialog personalised theme
            .setView(dialogBinding.root)
            .setTitle("Resgatar Voucher")
            .create()

        // Requests the soft keyboard as soon as the dialog opens so the code can be typed right
        // away.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
        // The dialog stays open while the code is checked, and observerVoucher closes it when an
        // outcome arrives. A blank entry closes it at once with an invalid-voucher toast.
        dialogBinding.btnOk.setOnClickListener {
           dialogBinding.txtVoucher.text!!.toString().trim()
               .takeIf { it.isNotEmpty() }
               ?.also { observerVoucher(it, dialog) }
               ?: run {
                   dialog.dismiss()
                   Toast.makeText(this@ProductActivity2, "Voucher inválido!", Toast.LENGTH_SHORT).show()
               }
        }
        dialogBinding.btnCancel.setOnClickListener { dialog.dismiss() }
    }

    private fun observerVoucher(voucherContent: String, mAlertDialog: AlertDialog?) {
        // One observer at a time, attached after the redemption is asked, so it hears only this
        // code's outcome; it goes once that outcome is told, so nothing replays it later.
        productViewModel.eventVoucher.removeObservers(this)
        // Without a book no verification is sent, yet the observer below is still attached.
        mBook?.let { productViewModel.verifyVoucher(voucherContent, it) }
        productViewModel.eventVoucher.observe(this) { result ->
            result ?: return@observe

            // Outcomes are checked in a fixed order and several may act on one result; most close
            // the dialog, and the error ones also show their message.
            result.success
                ?.also { mAlertDialog?.dismiss() }

            result.error

            result.errorEducation
                ?.also { msg ->
                    this.toast(msg)
                    mAlertDialog?.dismiss()
                }

            result.successEducation

            result.successSet
                ?.also {
                    // A successful set asks the view model to update the purchase for this book.
                    productViewModel.setUpdatePurchase(mBook)
                    mAlertDialog?.dismiss()
                }

            result.errorSet
                ?.also { msg ->
                    this.toast(msg)
                    mAlertDialog?.dismiss()
                }

            result.successPurchase
                ?.also {msg ->
                    this.toast(msg)
                    mAlertDialog?.dismiss()
                    // Mirrors the billing success path in observer(): the label becomes "ABRIR"
                    // and the download starts immediately.
                    binding.buttonShoppingProduct.text = "ABRIR"

                    ReaderActivity.downloadBook(
                        this@ProductActivity2,
                        mBook,
                        binding.root,
                        -1,
                        true
                    ) { isClickable ->
                        binding.buttonShoppingProduct.isClickable = isClickable
                    }
                }

            result.errorPurchase
                ?.also { msg ->
                    this.toast(msg)
                    mAlertDialog?.dismiss()
                }

            // Removal happens for any non-null result, even one whose fields matched none of the
            // branches above.
            productViewModel.eventVoucher.removeObservers(this)
        }
    }


    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {

        // Each purchase is handed to the view model with the book; with no book, return leaves the
        // method at the first purchase, so none are handled.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (purchase in purchases) {
                Log.d("listener", "listener purchase Update")

                mBook?.let {
                    productViewModel.handlePurchase(purchase, it)
                } ?: return
            }

        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {

            // Other response codes are ignored.

        }
    }
}
