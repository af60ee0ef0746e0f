/*
 * Shows a book's description text on one page of the product pager. onCreateView inflates the
 * binding, and onViewCreated reads the "book" argument and writes it to the description field.
 */
package br.com.ralrilia.reader.ui.product.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import br.com.ralrilia.reader.databinding.FragmentAboutProductBinding
import java.io.Serializable

class AboutProductFragment : Fragment()  {
    val binding: FragmentAboutProductBinding get() = _binding
    private lateinit var _binding: FragmentAboutProductBinding
    private var description: Serializable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAboutProductBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment was built without arguments. The "book" entry
        // must be a CharSequence or the cast below fails, and a missing entry leaves the text as
        // inflated.
        description = requireArguments().getSerializable("book")

        binding.apply {

            description?.let {
                txtDescriptionProduct.text = it as CharSequence?
            }
        }
    }
}
