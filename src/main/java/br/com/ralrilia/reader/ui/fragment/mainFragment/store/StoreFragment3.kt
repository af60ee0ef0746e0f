/*
 * Drives the store screen: onCreate shows a loading dialog and creates a StoreViewModel that
 * starts loading books, and reading progress is requested again on every resume. The binding is
 * inflated in onCreateView, and click, refresh and CentralCustomListener callbacks are wired
 * afterwards in onActivityCreated. Banner data feeds an auto-cycling image slider and a horizontal
 * snapping RecyclerView that BannerAutoScroll advances through the shared main-looper handler,
 * sliderAdapter2 and binding. Progress removals rewrite the list kept in Prefs under the
 * progressBook key.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.store

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.databinding.FragmentStore3Binding
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.model.Banner
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.model.Progress2
import br.com.ralrilia.reader.ui.adapter.ProgressAdapter
import br.com.ralrilia.reader.ui.adapter.SliderAdapter
import br.com.ralrilia.reader.ui.adapter.SliderAdapter2
import br.com.ralrilia.reader.ui.adapter.StoreAdapter
import br.com.ralrilia.reader.ui.search.SearchActivity
import br.com.ralrilia.reader.utils.FUtils

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.SliderAnimations

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StoreFragment3 : Fragment(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
    CentralCustomListener.OnPressedProductBannerListener,
    CentralCustomListener.OnProgressReaderListener {

    private var progressAdapter: ProgressAdapter? = null
    private lateinit var progressDialog: ProgressDialog
    private lateinit var storeViewModel: StoreViewModel
    private var storeAdapter: StoreAdapter? = null

    private var categoryList: MutableList<Category2> = arrayListOf()
    private var bookList: MutableList<Book2> = arrayListOf()

    /**
     * Assigned in onCreateView; reading binding before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _binding: FragmentStore3Binding

    private lateinit var slideAdapter: SliderAdapter2
    /**
     * Internal so BannerAutoScroll can read its itemCount, position and posAttached; assigned in
     * banner only when the banner data has results.
     */
    internal lateinit var sliderAdapter2: SliderAdapter2
    /**
     * Bound to the main looper, so the auto-scroll runnable touches the RecyclerView on the UI
     * thread.
     */
    internal val autoScrollHandler = Handler(Looper.getMainLooper())
    /**
     * Milliseconds: 5000 means one auto-scroll step every 5 seconds, counted from the end of the
     * previous run.
     */
    internal val autoScrollInterval = 5000
    private var autoScrollRunnable: Runnable? = null

    val binding: FragmentStore3Binding
        get() {
            return _binding;
        }

    private lateinit var mContext: Context

    override fun onDestroy() {
        super.onDestroy()
        progressDialog.dismiss();
        progressDialog.hide()
        // Without this, the runnable keeps reposting itself every interval after the fragment is
        // destroyed.
        autoScrollRunnable?.let { autoScrollHandler.removeCallbacks(it) }
    }

    override fun onPause() {
        super.onPause()
        progressDialog.dismiss();
        progressDialog.hide()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        progressDialog = ProgressDialog(context)
        progressDialog.setMessage("Carregando informações.")
        progressDialog.show()

        val factory = StoreViewModel.Factory(requireContext())
        // Scoped to this fragment through ViewModelProvider, so the factory runs only when no
        // instance is kept for it yet.
        storeViewModel = ViewModelProvider(this, factory).get(StoreViewModel::class.java)
        storeViewModel.context = requireContext()
        storeViewModel.getAllBooks()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated from the fragment's own inflater without the container, and the swipe spinner
        // is switched on at once; it stays on until onRefresh turns it off.
        _binding = FragmentStore3Binding.inflate(layoutInflater)
        enableRefresh()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.storeAdapter = StoreAdapter()
        this.slideAdapter = SliderAdapter2()
    }

    override fun onResume() {
        super.onResume()
        FUtils.instance().setScreenName("Loja")

        storeViewModel.getProgressBook3()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding.swipeRefreshStore.setOnRefreshListener(this)
        binding.searchStoreView.setOnClickListener(this)

        // Registers this fragment with CentralCustomListener as receiver of banner presses and
        // progress events.
        CentralCustomListener.setPressedProductBannerListener(this)
        CentralCustomListener.setOnProgressReaderListener(this);
    }

    private fun banner(bannerData: Banner) {
        // Precondition: when results is null the adapter is not replaced, so sliderAdapter2 must
        // already hold one, because the coroutine below reads it.
        val bannerList: MutableList<Banner.Result>? =
            bannerData.results?.toMutableList()

        if (bannerList != null) {
            sliderAdapter2 = SliderAdapter2(bannerList.toMutableList<Banner.Result?>())
            setupBanner(bannerList)
        }

        // Runs on the main dispatcher inside lifecycleScope, so it is cancelled with the
        // fragment's lifecycle; the first auto-scroll fires 5000 ms after this setup.
        lifecycleScope.launch(Dispatchers.Main) {
            binding.rvBanner.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            binding.rvBanner.adapter = sliderAdapter2
            binding.rvBanner.isNestedScrollingEnabled = false
            // Centre gravity makes the item in the middle the snapped one, which BannerAutoScroll
            // reads as its current position.
            val gravitySnapHelper = GravitySnapHelper(Gravity.CENTER)
            gravitySnapHelper.attachToRecyclerView(binding.rvBanner)
            gravitySnapHelper.setMaxFlingDistance(5)
            gravitySnapHelper.setScrollMsPerInch(5f)
            gravitySnapHelper.setMaxFlingSizeFraction(5f)
            autoScrollRunnable = BannerAutoScroll(gravitySnapHelper, this@StoreFragment3)
            autoScrollRunnable?.let {
                autoScrollHandler.postDelayed(it, autoScrollInterval.toLong())
            }
        }

        slideAdapter.notifyDataSetChanged()
    }

    private fun setupBanner(bannerList: MutableList<Banner.Result>) {
        SliderAdapter.setBannerList(bannerList)
        val sliderVIewPagerAdapter = SliderAdapter()

        binding.imageSlider.setSliderAdapter(sliderVIewPagerAdapter)
        binding.imageSlider.setIndicatorAnimation(IndicatorAnimationType.WORM)
        binding.imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
        binding.imageSlider.setAutoCycleDirection(2)
        binding.imageSlider.startAutoCycle()
        binding.imageSlider.getScrollTimeInSec()

        sliderVIewPagerAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search_store_view -> startActivity(Intent(context, SearchActivity::class.java))
            R.id.progressBar1 -> {
                // bookProgress is only opened when non-null; the host activity must be an
                // AppCompatActivity or the cast throws ClassCastException.
                this.bookProgress?.let {
                    ReaderActivity.openBook(
                        activity as AppCompatActivity, this.bookProgress!!,
                    )
                }
            }
        }
    }

    override fun onRefresh() {
        // A swipe only hides the spinner; no data is reloaded here.
        disableRefresh()
    }

    private fun enableRefresh() {
        binding.swipeRefreshStore.clearAnimation()
        binding.swipeRefreshStore.isRefreshing = true
    }

    private fun disableRefresh() {
        binding.swipeRefreshStore.clearAnimation()
        binding.swipeRefreshStore.isRefreshing = false
    }

    override fun onPressedProductBanner(productId: Int) {
        // Whatever productId is pressed, the same package name is passed to the view model.
        storeViewModel.checkApp("br.com.ralrilia.ecommerce")
    }

    private var bookProgress: Book2? = null

    override fun onProgress(mBook: Book2) {
        // Reads the stored progress list and casts it to ArrayList, which throws
        // ClassCastException for any other list type; mContext comes from onAttach, so this throws
        // if called before attach.
        val cloneProgress: MutableList<Progress2> = Prefs(mContext).getProgressList("progressBook")
                as ArrayList<Progress2>

        // Removing through the iterator avoids ConcurrentModificationException; for example stored
        // ids 7, 9, 7 with mBook.id 7 leave only 9. An entry without book2 never matches a
        // non-null mBook.id.
        val iterator = cloneProgress.iterator()

        while (iterator.hasNext()) {
            val p = iterator.next()
            if (p.book2?.id.equals(mBook.id)) {
                iterator.remove()
            }
        }

        Prefs(mContext).apply {
            setProgressList("progressBook", cloneProgress)
        }

        progressAdapter?.notifyDataSetChanged()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        mContext = context
    }

    companion object {
        fun newInstance(): StoreFragment3 {
            return StoreFragment3()
        }
    }
}
