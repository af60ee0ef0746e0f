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
     * Set in onCreateView; reading binding before then throws.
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

        // newInstance must have run before this point, or reading the unset book throws.
        binding.textviewFragmentAbout.text = mBook.aboutDescription

    }

    companion object {
        /**
         * One book is shared by every instance; the latest newInstance call decides what all of
         * them show.
         */
        private lateinit var mBook: Book
        fun newInstance(book: Book): AboutFragment {
            mBook = book
            return AboutFragment()
        }
    }
}
