/*
 * Shows the current user's favorite books as a vertical list and handles taps and long presses on
 * them. In onCreate it registers with CentralCustomListener, so outside events can reload the list
 * or refresh one item. LibraryViewModel loads the favorites, and each value collected from
 * favoritesState rebuilds the adapter. A tap opens the book, downloads it or opens the product
 * screen, depending on whether the current user bought it. A long press opens a bottom sheet whose
 * entries are shown or hidden from bookOptionsVisibilityLiveData; mContext, set in onAttach, must
 * exist before onCreateView creates the view model.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.databinding.FragmentFavoritesBinding
import br.com.ralrilia.reader.databinding.LongLayoutBinding
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.listener.OnClickListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.ui.adapter.FavoritesAdapter
import br.com.ralrilia.reader.ui.product.ProductActivity3
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.FUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.launch

/**
 * catList only goes to the adapter; the click callbacks get their category list back from the
 * adapter.
 */
class FavoritesFragment(
    private val catList: List<Category2> = arrayListOf()
) : Fragment(), CentralCustomListener.OnFavoritesListener, CentralCustomListener.OnUpdateFavoritesListener,
    OnClickListener.OnItemLongClickListener, OnClickListener.OnItemClickListener,
    CentralCustomListener.OnFavoritesPurchaseListener {

    private lateinit var _binding: FragmentFavoritesBinding
    private var favoritesAdapter: FavoritesAdapter? = null
    /**
     * Assigned in onAttach; the context-dependent steps below skip their work when it is null.
     */
    private var mContext: Context? = null
    private lateinit var libraryViewModel: LibraryViewModel

    /**
     * Reading this before onCreateView has inflated the layout throws, since _binding is lateinit.
     */
    val binding: FragmentFavoritesBinding get() = _binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CentralCustomListener.setOnFavoritesListener(this)
        CentralCustomListener.setOnUpdateFavoritesListener(this)
        CentralCustomListener.setOnFavoritesPurchaseListener(this)
    }

    override fun onResume() {
        super.onResume()
        FUtils.instance().setScreenName("Favoritos")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentFavoritesBinding.inflate(layoutInflater)

        // The factory needs a context; without one the method returns null before the view model
        // exists or any load starts.
        libraryViewModel = ViewModelProvider(this, mContext?.let {
            LibraryViewModel.Factory(it)
        } ?: return null)[LibraryViewModel::class.java]

        // Favorites are only requested for a signed-in user; otherwise favoritesState keeps
        // whatever it already holds.
        if (UserManager.isSignedIn()) libraryViewModel.getAll()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection is bound to the view lifecycle, so it stops when the view is destroyed and
        // restarts with a new view.
        viewLifecycleOwner.lifecycleScope.launch {
            libraryViewModel.favoritesState.collect { recyclerView(it) }
        }
    }

    /**
     * Every value builds a new layout manager and adapter; an empty list leaves the previous
     * adapter attached and only shows the message.
     */
    private fun recyclerView(listFav: List<Book2>) {
        if (listFav.isNotEmpty()) {
            binding.recyclerViewFavorites2.layoutManager =
                LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            favoritesAdapter = mContext?.let {
                FavoritesAdapter(
                    context = it,
                    books = listFav,
                    category = catList,
                    itemClickListener = this,
                    itemLongClickListener = this
                )
            }

            binding.recyclerViewFavorites2.adapter = favoritesAdapter
            binding.txtMessage.visibility = View.GONE
        } else {
            binding.txtMessage.visibility = View.VISIBLE
        }
    }

    /**
     * Wires the sheet's entries; v is the long-pressed item view, handed to downloadBook together
     * with the item position.
     */
    private fun bottomSheetOnClick(
        binding: LongLayoutBinding,
        context: Context,
        book: Book2,
        category: Category2?,
        dialog: BottomSheetDialog,
        layoutPosition: Int,
        v: View,
    ) {
        binding.constraintLayoutAbout.setOnClickListener {
            val intent = Intent(context, ProductActivity3::class.java)
            intent.putExtra("PRODUCT", book)
            // With no category the tap does nothing and the sheet stays open.
            intent.putExtra("CATEGORIES", category ?: return@setOnClickListener)
            startActivity(intent)
            dialog.dismiss()
        }

        binding.constraintLayoutRemove1.setOnClickListener { view ->
            showAlertDialog(context, book, view, dialog, layoutPosition)
            // The sheet is dismissed as soon as the confirmation appears; the alert still keeps it
            // and hides it after a removal.
            dialog.dismiss()
        }

        binding.constraintLayoutDownload1.setOnClickListener {
            ReaderActivity.downloadBook(activity as AppCompatActivity, book, v, layoutPosition, false)
            // The sheet is hidden rather than dismissed while the download runs.
            dialog.hide()
        }

        binding.constraintLayoutShare.setOnClickListener {
            // Sharing leaves the sheet open.
            Utils.putDynamicLink(context, book)
        }
    }

    // Hides download/remove options and moves the "about" entry up in their place
    private fun viewRemove(binding: LongLayoutBinding) {
        binding.view02.visibility = View.GONE
        binding.constraintLayoutRemove1.visibility = View.GONE
        binding.constraintLayoutDownload1.visibility = View.GONE

        // These new params replace the entry's constraints from the layout; the margins are raw
        // pixels, not dp.
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        params.topToBottom = binding.view.id
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID

        params.horizontalBias = 0.07f
        params.marginStart = 20
        params.topMargin = 60

        binding.constraintLayoutAbout.layoutParams = params
    }

    /**
     * Refreshes the single changed book in the adapter and deletes the stored "progressReader"
     * preference.
     */
    override fun onUpdateFavorites(mBook: Book2) {
        favoritesAdapter?.mNotify(mBook)
        Prefs(mContext).removeSharedPreferences(mContext, "progressReader")
    }

    override fun onFavorites() {
        if (UserManager.isSignedIn()) {
            // The reloaded list arrives later through favoritesState and rebuilds the adapter; the
            // notify below only redraws the current one.
            libraryViewModel.getAll()
        }
        favoritesAdapter?.notifyDataSetChanged()
    }

    private fun showAlertDialog(
        context: Context,
        book: Book2,
        view: View,
        bottom: BottomSheetDialog,
        layoutPosition: Int,
    ) {
        val dialog = AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
            .setTitle("Remover Download?")
            .setMessage("Remover o download de ${book.title}?")
            .setPositiveButton("Remover") { di, _ ->
                ReaderActivity.removeBook(context as AppCompatActivity, book, view, false, layoutPosition)
                // Removal goes through ReaderActivity.removeBook with the item view and position,
                // then both the alert and the sheet are closed.
                di.dismiss()
                bottom.hide()
            }
            .setNegativeButton("Cancelar") { di, _ ->
                di.dismiss()
            }.create()

        dialog.show()
    }

    override fun onItemClick(v: View?, position: Int, book2: Book2, category: List<Category2>) {
        handleBookClick(book2, position, category, v)
    }

    private fun handleBookClick(book2: Book2, position: Int, category: List<Category2>, v: View?) {

        // A book with no purchase map, or an empty one, always goes to the product screen.
        if (book2.purchase.isNullOrEmpty()) {
            openProductActivity(category, book2)
            return
        }

        // The purchase map is keyed by user ID; only an explicit true for the current UID counts
        // as bought. For example, a map holding true only for user u1 sends user u2 to the product
        // screen.
        if (book2.purchase?.get(UserManager.getUID()) == true) {
            // A bought book opens at once if its file exists at the path built from its id,
            // otherwise it is downloaded, anchored to this fragment's root view.
            val path = Utils.getPath(mContext as AppCompatActivity, book2.id)

            if (Utils.fileExists(path)) {
                ReaderActivity.openBook(mContext as AppCompatActivity, book2)
            } else {
                ReaderActivity.downloadBook(mContext as AppCompatActivity, book2, binding.root, position, false)
            }
        } else {
            openProductActivity(category, book2)
        }

    }

    private fun openProductActivity(category: List<Category2>, book2: Book2) {
        // Categories match by comparing documentId with the string form of categoryId, so
        // categoryId 12 matches documentId "12"; with no match nothing opens.
        val bookCategory = category.firstOrNull { it.documentId == book2.categoryId.toString() }
        if (bookCategory != null) {
            val intent = Intent(mContext, ProductActivity3::class.java).apply {
                putExtra("PRODUCT", book2)
                putExtra("CATEGORIES", bookCategory)
            }
            mContext?.startActivity(intent)
        }

    }

    override fun onItemLongClick(v: View?, position: Int, book2: Book2, category: List<Category2>): Boolean {
        // Each long press inflates a fresh sheet layout and dialog.
        val binding = LongLayoutBinding.inflate(layoutInflater)

        val dialog = mContext?.let { BottomSheetDialog(it) }
        dialog?.setContentView(binding.root)

        // The view model works out which options apply to this book; the result arrives through
        // bookOptionsVisibilityLiveData.
        mContext?.let { libraryViewModel.setupBookOptionsVisibility(it, book2) }

        // Only the sheet of this press listens; earlier sheets' observers go.
        libraryViewModel.bookOptionsVisibilityLiveData.removeObservers(viewLifecycleOwner)
        libraryViewModel.bookOptionsVisibilityLiveData.observe(viewLifecycleOwner) { results ->
            results ?: return@observe

            // A file that is bought shows remove; a file that is not bought hides remove, download
            // and the divider; no file but bought shows download; neither uses viewRemove to move
            // the about entry up.
            if (results.file) {
                if (results.bought) {
                    binding.constraintLayoutRemove1.visibility = View.VISIBLE
                } else {
                    binding.view02.visibility = View.GONE
                    binding.constraintLayoutRemove1.visibility = View.GONE
                    binding.constraintLayoutDownload1.visibility = View.GONE
                }
            } else {
                if (results.bought) {
                    binding.constraintLayoutDownload1.visibility = View.VISIBLE
                } else
                    viewRemove(binding)
            }
        }

        // Without a matching category the sheet still opens, but its entries get no click
        // handlers.
        val bookCategory = category.firstOrNull { it.documentId == book2.categoryId.toString() }

        // A null mContext ends the method with false before the sheet is shown.
        if (bookCategory != null && dialog != null) bottomSheetOnClick(
            binding,
            mContext ?: return false,
            book2,
            bookCategory,
            dialog,
            position,
            v!!
        )

        dialog?.show()
        // Returning true marks the long press as handled.
        return true
    }

    override fun onFavoritePurchase(book: Book2) {
        // After a purchase event only that book's row is refreshed.
        favoritesAdapter?.mNotify(book)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stored for all later context-dependent work.
        mContext = context
    }
}
