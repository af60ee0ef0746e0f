/*
 * Shows the library's owned books in a RecyclerView. onCreateView inflates the shared favorites
 * layout and starts loading. onViewCreated then collects the view model's booksState for the life
 * of the view, filters each emission against catList and replaces the adapter. catList arrives
 * through the constructor with an empty default, so an instance created with the no-argument
 * constructor has no categories and always shows the empty message.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.ralrilia.reader.databinding.FragmentFavoritesBinding
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.ui.adapter.FavoritesAdapter
import kotlinx.coroutines.launch

/**
 * The "Livros" tab of LibraryFragment2: the reader's owned books whose category is in catList, in
 * the same list layout and adapter as FavoritesFragment.
 */
class BooksFragment(
    private val catList: List<Category2> = arrayListOf()
) : Fragment() {

    /**
     * lateinit: reading binding before onCreateView assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _binding: FragmentFavoritesBinding
    private lateinit var libraryViewModel: LibraryViewModel

    val binding: FragmentFavoritesBinding get() = _binding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFavoritesBinding.inflate(layoutInflater)
        binding.txtMessage.text = "Nenhum livro na biblioteca."

        // Scoped to this fragment, so each BooksFragment gets its own LibraryViewModel, which the
        // Factory builds with the fragment's context.
        libraryViewModel = ViewModelProvider(
            this,
            LibraryViewModel.Factory(requireContext())
        )[LibraryViewModel::class.java]

        // Owned books load only for a signed-in user; otherwise the list stays empty.
        if (UserManager.isSignedIn()) libraryViewModel.getAll()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerViewFavorites2.layoutManager = LinearLayoutManager(context)

        // Tied to the view lifecycle, so collection stops when the view is destroyed and starts
        // again with a new view.
        viewLifecycleOwner.lifecycleScope.launch {
            libraryViewModel.booksState.collect { books ->
                // categoryId is compared as a string against documentId, as in FavoritesFragment.
                val owned = books.filter { book -> catList.any { it.documentId == book.categoryId.toString() } }
                // Each emission replaces the adapter with a new one over the filtered list. When
                // nothing matches, the list is empty and the message becomes visible.
                binding.recyclerViewFavorites2.adapter = FavoritesAdapter(requireContext(), owned, catList)
                binding.txtMessage.visibility = if (owned.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }
}
