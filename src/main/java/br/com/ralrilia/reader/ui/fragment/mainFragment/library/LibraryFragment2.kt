package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.databinding.FragmentLibrary2Binding
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.ui.adapter.ViewPagerAdapter
import br.com.ralrilia.reader.ui.search.SearchActivity
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Library screen with two tabs in a pager: signed-in users get categories loaded; signed-out users
 * see a centered notice instead.
 */
class LibraryFragment2: Fragment(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    private lateinit var mContext: Context
    private lateinit var _binding: FragmentLibrary2Binding
    private lateinit var mAdapter: ViewPagerAdapter

    private lateinit var clContainer: CoordinatorLayout

    private lateinit var libraryViewModel: LibraryViewModel

    val binding: FragmentLibrary2Binding get() = _binding

    companion object {
        fun newInstance(): LibraryFragment2 = LibraryFragment2()
    }

    /**
     * Keeps the context because onCreateView builds the ViewModel factory and the pager adapter
     * from it, and attach always runs first.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with the fragment's own inflater and not attached to the container; the
        // fragment manager adds the returned root.
        _binding = FragmentLibrary2Binding.inflate(layoutInflater)

        binding.swipeRefreshLibrary.setOnRefreshListener(this)
        binding.searchLibraryView.setOnClickListener(this)

        // Scoped to this fragment, so each new fragment instance gets its own LibraryViewModel.
        libraryViewModel = ViewModelProvider(
            this,
            LibraryViewModel.Factory(mContext)
        )[LibraryViewModel::class.java]

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Exactly one branch runs: load categories for a signed-in user, or show the login notice.
        if (UserManager.isSignedIn()) {
            libraryViewModel.getCategory()
            // The loaded categories build the two tabs.
            viewLifecycleOwner.lifecycleScope.launch {
                libraryViewModel.eventStore.filterNotNull().first().category2?.let { viewPager(it) }
            }
        } else {
            showWithOutLogin(view)
        }

        // One object implements both toolbar listener interfaces, so this single onMenuItemClick
        // serves either toolbar type.
        binding.toolbarMain2.setOnMenuItemClickListener(object :
            android.widget.Toolbar.OnMenuItemClickListener,
            Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                return when (item?.itemId) {
                    R.id.action_filter_download -> {
                        CentralCustomListener.onFilter(1)
                        true
                    }

                    R.id.action_filter_title -> {
                        CentralCustomListener.onFilter(2)
                        true
                    }

                    else -> {
                        // Unknown ids return false so the item is not consumed here.
                        false
                    }
                }
            }
        })
    }

    private fun viewPager(catList: List<Category2>) {

        // Requires the host to be a FragmentActivity; any other context fails this cast.
        mAdapter = ViewPagerAdapter(mContext as FragmentActivity)
        mAdapter.addFragment(BooksFragment(catList), "Livros")
        mAdapter.addFragment(FavoritesFragment(catList), "Favoritos")

        binding.viewPagerId2.adapter = mAdapter
        // With the limit equal to the page count (2), neither tab is destroyed when switching
        // between them.
        binding.viewPagerId2.offscreenPageLimit = mAdapter.itemCount

        //Bind the title
        TabLayoutMediator(
            binding.tabLayoutId2,
            binding.viewPagerId2,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                tab.text = mAdapter.getTitle(position)
                // Runs once per tab when the mediator attaches, so the spinner is hidden once the
                // tabs have titles.
                binding.progressLibrary.visibility = View.GONE
            }).attach()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search_library_view -> {
                val intent = Intent(mContext, SearchActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private fun showWithOutLogin(view: View) {
        // No load starts for a signed-out user, so the spinner is hidden here.
        binding.progressLibrary.visibility = View.GONE

        clContainer = view.findViewById(R.id.coordinator_layout_request)

        val textView = TextView(mContext)
        textView.text = getString(R.string.library_require_login)
        textView.setTextColor(resources.getColor(android.R.color.darker_gray))
        textView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        textView.gravity = Gravity.CENTER

        clContainer.addView(textView)
    }

    override fun onRefresh() {
        binding.swipeRefreshLibrary.isRefreshing = false
    }
}
