/*
 * Shows two placeholder sections, favorites then library, in a vertical list. Each section gets a
 * title, an icon and one TextView holding that section's require-login message. The views are
 * built in onViewCreated and handed to EmptyViewSectionAdapter already made. onCreate opts into
 * options-menu callbacks.
 */
package br.com.ralrilia.reader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.databinding.FragmentEmptyLibraryBinding
import br.com.ralrilia.reader.model.EmptySectionModel
import br.com.ralrilia.reader.ui.adapter.EmptyViewSectionAdapter
import br.com.ralrilia.reader.utils.RecyclerType

class EmptyLibraryFragment : Fragment() {
    private lateinit var _binding: FragmentEmptyLibraryBinding
    val binding
        get() = _binding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_empty_library, container, false)
        _binding = FragmentEmptyLibraryBinding.bind(view)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opting in here lets the host include this fragment in options-menu callbacks; it must be
        // called before the menu is built.
        setHasOptionsMenu(true)
    }

    companion object {
        fun newInstance(): EmptyLibraryFragment {
            return EmptyLibraryFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Order matters: index 0 is favorites and index 1 is library, and the list assignments
        // below rely on those positions.
        val emptyList = arrayListOf(
            EmptySectionModel(getString(R.string.favorite_section), R.drawable.favorites),
            EmptySectionModel(getString(R.string.library_section), R.drawable.icon_library2x),
        )

        // These lists hold ready-made views created with the fragment's context, not data items,
        // so the adapter displays them directly.
        val listFavorites = arrayListOf<TextView>()
        val listLibrary = arrayListOf<TextView>()
        listFavorites.add(
            TextView(context)
                .also { textview -> textview.text = getString(R.string.favorite_require_login) }
        )
        listLibrary.add(
            TextView(context)
                .also { textview -> textview.text = getString(R.string.library_require_login) }
        )

        // Each section gets the message list that matches its position; reordering emptyList
        // without changing these indexes would swap the messages.
        emptyList[0].list = listFavorites
        emptyList[1].list = listLibrary

        // A new adapter is set each time the view is created, so a recreated view is refilled from
        // scratch.
        binding.recyclerViewEmptyLibrary.adapter =
            EmptyViewSectionAdapter(activity, RecyclerType.LINEAR_VERTICAL, emptyList)
    }
}
