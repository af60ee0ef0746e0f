/*
 * Shows one book's about text. newInstance puts the text into the arguments bundle, onCreateView
 * inflates and binds the layout, and onViewCreated copies the text from the arguments into the
 * text view. Because the text lives in arguments, it survives when the system recreates the
 * fragment.
 */
package br.com.ralrilia.reader.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.databinding.FragmentAboutBinding
import br.com.ralrilia.reader.model.Book

class AboutFragment : Fragment() {
    /**
     * This is lateinit, so reading binding before onCreateView runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _binding: FragmentAboutBinding
    val binding
        get() = _binding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_about, container, false)
        _binding = FragmentAboutBinding.bind(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The description comes from the arguments, which the system restores with the fragment.
        binding.textviewFragmentAbout.text = arguments?.getString("aboutDescription")

    }

    companion object {
        fun newInstance(book: Book): AboutFragment {
            return AboutFragment().apply {
                // If aboutDescription is null, getString later returns null and the text view
                // shows empty text.
                arguments = Bundle().apply { putString("aboutDescription", book.aboutDescription) }
            }
        }
    }
}
