package br.com.ralrilia.reader.ui.fragment.mainFragment.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import br.com.ralrilia.reader.ui.theme.CPBBooksTheme

/**
 * Store screen rendered with Compose inside a fragment.
 */
class StoreFragment4 : Fragment() {

    lateinit var viewModel: StoreViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val factory = StoreViewModel.Factory(requireContext())
        // The ViewModel is scoped to this fragment, so a recreated view gets the same instance
        // back.
        viewModel = ViewModelProvider(this, factory).get(StoreViewModel::class.java)

        return ComposeView(requireContext()).apply {
            // The composition is disposed when the fragment's view lifecycle is destroyed, not
            // when the view is detached.
            setViewCompositionStrategy(
                strategy = ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                CPBBooksTheme {
                    StoreScreen(
                        Modifier,
                        viewModel =  viewModel
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // All three loads rerun on every resume.
        viewModel.getProgressBook3()
        viewModel.getAllBooks()
        viewModel.getBanners()
    }
}
