/*
 * Shows the user's books in two sections: favorites first, then purchased books. Both come from
 * the shared bookList that newInstance(dataList) stores. onUpdateLibrary and the signed-in paths
 * of onViewCreated (only with a non-empty bookList), swipe refresh and onPurchaseBook rebuild the
 * list the same way: they split bookList into those sections and install a fresh
 * RecyclerViewSectionAdapter in grid mode. Signed-out users get one login-required TextView per
 * section in a vertical list instead. The fragment registers itself with CentralCustomListener in
 * onCreate, so those callbacks can rebuild or redraw the list later.
 */
package br.com.ralrilia.reader.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.databinding.FragmentLibraryBinding
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book
import br.com.ralrilia.reader.model.SectionModel
import br.com.ralrilia.reader.ui.adapter.RecyclerViewSectionAdapter
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.RecyclerType
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore

class LibraryFragment : Fragment(), CentralCustomListener.OnUpdateLibraryListener,
    CentralCustomListener.OnPurchasedBookListener, CentralCustomListener.OnUpdateLibraryAdapterListener {

    /**
     * Set in onCreateView; reading binding before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _binding: FragmentLibraryBinding
    val binding get() = _binding

    override fun onStart() {
        super.onStart()
    }

    /**
     * This factory works on an instance, unlike the companion newInstance(dataList), and needs an
     * existing instance to be called on. It leaves bookList and the companion fragment field
     * untouched.
     */
    fun newInstance(): LibraryFragment {
        return LibraryFragment()
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // These registrations come before onCreateView, so a callback delivered in between would
        // read the unset binding and throw.
        CentralCustomListener.setOnUpdateLibraryListener(this)
        CentralCustomListener.setOnPurchaseBookListener(this)
        CentralCustomListener.setUpdateLibraryAdapterListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_library, container, false)
        _binding = FragmentLibraryBinding.bind(rootView)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The section list's size follows its content, which changes on every rebuild.
        binding.recyclerViewLibrary.setHasFixedSize(false)
        binding.recyclerViewLibrary.layoutManager = LinearLayoutManager(activity)

        if (UserManager.isSignedIn()) {
            Utils.readFromPreferences(context, "FIRST_LOGGED", true)

            // Section order matters: the listBooks assignments below rely on index 0 being
            // favorites and index 1 the library.
            val sections: MutableList<SectionModel> = ArrayList()
            sections.add(SectionModel(getString(R.string.favorite_section), R.drawable.favorites))
            sections.add(SectionModel(getString(R.string.library_section), R.drawable.icon_library2x))

            var favorite: MutableList<Book> = ArrayList<Book>()
            val meus_livros: MutableList<Book> = ArrayList<Book>()

            // With an empty bookList no adapter is installed here, and the list stays blank.
            if (!bookList.isEmpty()) {
                // Local copy: favorites are left out of the library section
                var books: List<Book> = bookList

                // forEach walks the list captured before the loop. `books -= book` builds a new
                // list through minus and reassigns the local var, so bookList itself never
                // changes. minus drops only the first equal element. Example: bookList [A
                // favorite+purchased, B purchased, C favorite] gives favorite [A, C] and leaves
                // books as [B].
                books.forEach { book ->
                    if (book.favorite) {
                        favorite.add(book)
                        books -= book
                    }
                }

                // Only non-favorites remain here, so a favorite that is also purchased shows once,
                // under favorites; in the example meus_livros becomes [B].
                books.forEach { book ->
                    if (book.purchased) {
                        meus_livros.add(book)
                    }
                }

                // The casts succeed because both lists were created as ArrayList; declaring them
                // another way could make them throw ClassCastException.
                sections[0].listBooks = favorite as ArrayList<Book>
                sections[1].listBooks = meus_livros as ArrayList<Book>

                binding.recyclerViewLibrary.adapter = RecyclerViewSectionAdapter(
                    activity,
                    RecyclerType.GRID,
                    sections,
                    binding.recyclerViewLibrary
                )

            }

        } else {
            val sections: MutableList<SectionModel> = ArrayList()
            sections.add(SectionModel(getString(R.string.favorite_section), R.drawable.favorites))
            sections.add(SectionModel(getString(R.string.library_section), R.drawable.icon_library2x))

            // Signed out, each section holds one TextView with a login-required message instead of
            // books, shown in a vertical linear list rather than a grid.
            var favorite: MutableList<TextView> = ArrayList<TextView>()
            val meus_livros: MutableList<TextView> = ArrayList<TextView>()
            val nTextView = TextView(this.context)
            nTextView.text = getString(R.string.favorite_require_login)
            favorite.add(nTextView)
            val nTextViewLibrary = TextView(this.context)
            nTextViewLibrary.text = getString(R.string.library_require_login)
            meus_livros.add(nTextViewLibrary)

            sections[0].listTextViews = favorite as ArrayList<TextView>
            sections[1].listTextViews = meus_livros as ArrayList<TextView>

            binding.recyclerViewLibrary.adapter = RecyclerViewSectionAdapter(
                activity,
                RecyclerType.LINEAR_VERTICAL,
                sections,
                binding.recyclerViewLibrary
            )

        }

        binding.swipeRefreshLibrary.setOnRefreshListener {
            if (UserManager.isSignedIn()) {
                // The work below runs synchronously, so the spinner is set and cleared within the
                // same listener call.
                binding.swipeRefreshLibrary.isRefreshing = true

                val sections: MutableList<SectionModel> = ArrayList()
                sections.add(SectionModel(getString(R.string.favorite_section), R.drawable.favorites))
                sections.add(SectionModel(getString(R.string.library_section), R.drawable.icon_library2x))

                var favorite: MutableList<Book> = ArrayList<Book>()
                val meus_livros: MutableList<Book> = ArrayList<Book>()

                // Unlike onViewCreated, this runs even with an empty bookList and installs an
                // adapter with two empty sections.
                var books: List<Book> = bookList

                books.forEach { book ->
                    if (book.favorite) {
                        favorite.add(book)

                        books -= book
                    }
                }

                books.forEach { book ->
                    if (book.purchased) {
                        meus_livros.add(book)
                    }
                }

                sections[0].listBooks = favorite as ArrayList<Book>
                sections[1].listBooks = meus_livros as ArrayList<Book>

                binding.recyclerViewLibrary.adapter = RecyclerViewSectionAdapter(activity, RecyclerType.GRID, sections, binding.recyclerViewLibrary)

                binding.swipeRefreshLibrary.isRefreshing = false
            } else {

                // Signed out, a refresh only stops the spinner; the login-required sections stay
                // as they are.
                binding.swipeRefreshLibrary.isRefreshing = false
            }
        }

    }

    companion object {
        /**
         * Set through newInstance(dataList). A fragment the system recreates after the process was
         * killed finds it empty.
         */
        internal var  bookList: MutableList<Book> = ArrayList()
        /**
         * Only newInstance(dataList) sets this, so getInstance before that throws
         * UninitializedPropertyAccessException. It holds the last fragment created there, not one
         * the system recreates.
         */
        lateinit var fragment: LibraryFragment

        fun newInstance(dataList: MutableList<Book>): LibraryFragment {
            fragment = LibraryFragment()
            // This stores the caller's list reference, not a copy, so later changes the caller
            // makes to dataList show up at the next split.
            bookList = dataList

            return fragment
        }

        fun getInstance(): LibraryFragment{
            return  fragment
        }
    }

    /**
     * Same favorites-first split as onViewCreated, but it does not consult UserManager and runs
     * even when bookList is empty.
     */
    override fun onUpdateLibrary() {
        Log.e("update", "Updated automatic")

        val sections: MutableList<SectionModel> = ArrayList()
        sections.add(SectionModel(getString(R.string.favorite_section), R.drawable.favorites))
        sections.add(SectionModel(getString(R.string.library_section), R.drawable.icon_library2x))

        var favorite: MutableList<Book> = ArrayList<Book>()
        val meus_livros: MutableList<Book> = ArrayList<Book>()

        var books: List<Book> = bookList

        books.forEach { book ->
            if (book.favorite) {
                favorite.add(book)
                books -= book
            }
        }

        books.forEach { book ->
            if (book.purchased) {
                meus_livros.add(book)
            }
        }

        sections[0].listBooks = (favorite as ArrayList<Book>)
        sections[1].listBooks = (meus_livros as ArrayList<Book>)

        binding.recyclerViewLibrary.adapter = RecyclerViewSectionAdapter(activity, RecyclerType.GRID, sections, binding.recyclerViewLibrary)
    }

    /**
     * Points at the top-level books collection of the default Firestore instance.
     */
    private fun booksReference(): CollectionReference {
        return FirebaseFirestore.getInstance().collection("books")
    }

    /**
     * Rebuilds only when signed in, and gives purchase priority over favorite, the reverse of the
     * other rebuilds.
     */
    override fun onPurchaseBook() {
        if (UserManager.isSignedIn()) {
            binding.swipeRefreshLibrary.setRefreshing(true)

            val sections: MutableList<SectionModel> = ArrayList()
            sections.add(SectionModel(getString(R.string.favorite_section), R.drawable.favorites))
            sections.add(SectionModel(getString(R.string.library_section), R.drawable.icon_library2x))

            var favorite: MutableList<Book> = ArrayList<Book>()
            val meus_livros: MutableList<Book> = ArrayList<Book>()

            // Local copy: purchased books are left out of the favorite section
            var books: List<Book> = bookList

            // Example: bookList [A favorite+purchased, B purchased, C favorite] gives meus_livros
            // [A, B] and leaves books as [C], so favorite becomes [C]. A purchased favorite moves
            // to the library section here.
            books.forEach { book ->
                if (book.purchased) {
                    meus_livros.add(book)

                    books -= book
                }
            }

            books.forEach { book ->
                if (book.favorite) {
                    favorite.add(book)
                }
            }

            sections[0].listBooks =(favorite as ArrayList<Book>)
            sections[1].listBooks = (meus_livros as ArrayList<Book>)

            binding.recyclerViewLibrary.adapter = RecyclerViewSectionAdapter(activity, RecyclerType.GRID, sections, binding.recyclerViewLibrary)

            binding.swipeRefreshLibrary.isRefreshing = false
        } else {

            binding.swipeRefreshLibrary.isRefreshing = false
        }
    }

    override fun onUpdateRequested() {
        // Redraws the current sections without re-splitting bookList. onViewCreated sets no adapter
        // when signed in with an empty bookList, and then there is nothing to redraw.
        binding.recyclerViewLibrary.adapter?.notifyDataSetChanged()
    }
}
