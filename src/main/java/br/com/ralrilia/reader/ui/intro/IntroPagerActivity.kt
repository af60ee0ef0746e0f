/*
 * Runs a three-page introduction with a ViewPager, marks the current page with a row of indicator
 * dots, and moves on to the login screen once the user finishes. onCreate inflates the binding,
 * collects the views, builds the pager adapter and then attaches the listeners, in that order,
 * because later steps read the fields set by earlier ones. mPageIndex is the shared page position:
 * the Next button and the page-change callback both write it, and it drives the indicators and
 * which buttons are shown. The pager builds IntroFragments pages, and PlaceholderFragment shows a
 * title, subtitle and image chosen by a one-based section number.
 */
package br.com.ralrilia.reader.ui.intro

import android.animation.ArgbEvaluator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.databinding.ActivityPagerIntroBinding
import br.com.ralrilia.reader.databinding.FragmentPagerBinding
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.ui.fragment.intro.IntroFragments
import br.com.ralrilia.reader.ui.login.LoginActivity2
import br.com.ralrilia.reader.util.Utils

import com.google.firebase.auth.FirebaseAuth

@Suppress("DEPRECATION")
class IntroPagerActivity : AppCompatActivity() {

    private var mPageIndex: Int = 0
    private var one: ImageView? = null
    private var two: ImageView? = null
    private var three: ImageView? = null
    private var zero: ImageView? = null
    /**
     * Holds one dot per page, indexed by page position; it is filled in initViews and must be set
     * before updateIndicators runs.
     */
    private lateinit var mIndicators: Array<ImageView?>
    private lateinit var mSectionPagerAdapter: SectionsPagerAdapter
    private var mMainContent: RelativeLayout? = null
    private lateinit var binding: ActivityPagerIntroBinding
    private lateinit var mAuth: FirebaseAuth

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A registered back listener takes over the back press; only when none is registered does
        // the activity run its default back handling.
        if (CentralCustomListener.getOnBackPressedListener() != null) {
            CentralCustomListener.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPagerIntroBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // initViews must run before setStartVideo and updateIndicators, since both dereference
        // fields it assigns.
        initViews()
        setStartVideo()
        setSupportTintControls()
        setSectionsPagerManagers(mPageIndex)
        // Called directly so the first page's dot is marked without waiting for a page-change
        // callback.
        updateIndicators(mPageIndex)
        setViewPagerListener(binding.viewPager)
        setControlsListeners()
        // Authentication is started only when UserManager reports no current user.
        if (UserManager.getUser() == null) UserManager.auth()
    }

    fun setSectionsPagerManagers(pageIndex: Int) {
        mSectionPagerAdapter = SectionsPagerAdapter(supportFragmentManager, binding.mainContent)
        binding.viewPager.adapter = mSectionPagerAdapter
        binding.viewPager.currentItem = pageIndex
    }

    fun setControlsListeners() {
        binding.introButtonNext.setOnClickListener {
            // The index is advanced first and the pager is then moved to it with animation;
            // onPageSelected later overwrites mPageIndex with the position actually shown.
            mPageIndex++
            binding.viewPager.setCurrentItem(mPageIndex, true)
        }
        binding.introButtonSkip.setOnClickListener {
            binding.viewPager.setCurrentItem(mPageIndex - 1)
        }
        // Opens the login screen with a fade transition, closes this activity and stores true
        // under "HAS_OPENNED".
        binding.introButtonFinish.setOnClickListener {
            val intent = Intent(applicationContext, LoginActivity2::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()

            Utils.saveToPreference(applicationContext, "HAS_OPENNED", true);
        }
    }

    fun setViewIndicators(indicators: Array<ImageView?>) {
        mIndicators = indicators
    }

    val indicators: Array<ImageView?>
        get() = mIndicators

    fun initViews() {
        mMainContent = binding.mainContent
        zero = findViewById(R.id.intro_indicator_0)
        one = findViewById(R.id.intro_indicator_1)
        two = findViewById(R.id.intro_indicator_2)
        three = findViewById(R.id.intro_indicator_3)
        // Only three dots go into the array, which matches the adapter's count of three pages.
        setViewIndicators(arrayOf(zero, one, two))
    }

    fun setViewPagerListener(viewpager: ViewPager) {

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            val evaluator = ArgbEvaluator()

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Shows and hides the buttons for each page; for example, position 1 shows Next and
            // Skip and hides Finish, and position 2 swaps Next for Finish.
            override fun onPageSelected(position: Int) {
                mPageIndex = position
                updateIndicators(mPageIndex)
                binding.introButtonNext.visibility = if (position == 2) View.GONE else View.VISIBLE
                binding.introButtonFinish.visibility = if (position == 2) View.VISIBLE else View.GONE
                binding.introButtonSkip.visibility = if (position >= 1) View.VISIBLE else View.GONE
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Gives the dot at the given index the selected drawable and every other dot the unselected
     * one, so position 1 gives unselected, selected, unselected; a null dot throws here.
     */
    fun updateIndicators(position: Int) {
        for (i in mIndicators.indices) {
            mIndicators[i]!!.setBackgroundResource(
                if (i == position) R.drawable.indicator_selected else R.drawable.indicator_unselected
            )
        }
    }

    /**
     * These layout flags let content draw under the status bar, and the transparent colour keeps
     * that bar from covering the content.
     */
    fun setApplyFullscreen() {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
    }

    private fun setStartVideoView() {

    }

    private fun setStartVideo() {
        if (Utils.isKikat()) {
            return
        }
        // When Utils.isKikat() is false, the main container gets the static logo drawable as its
        // background.
        mMainContent!!.setBackgroundResource(R.drawable.logo_estatico2x)
    }

    private fun setSupportTintControls() {

    }


    inner class SectionsPagerAdapter(fm: FragmentManager, mainContent: View) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // Adds one to the position, so pages 0..2 are built with section numbers 1..3.
            return IntroFragments.newInstance(position + 1)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return "SECTION 1"
                1 -> return "SECTION 2"
                2 -> return "SECTION 3"
            }
            return null
        }

        override fun getCount(): Int {
            // Three pages, in line with the three indicator dots and the position == 2 checks for
            // the last page.
            return 3
        }
    }

    class PlaceholderFragment : Fragment() {
        var mSectionIndex = 0

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The cast throws if the arguments lack the section number, so instances should be
            // created through newInstance.
            mSectionIndex = requireArguments().get(ARG_SECTION_NUMBER) as Int
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val binding = FragmentPagerBinding.inflate(inflater, container, false);

            // Section n shows the strings for that section and the image bgs[n - 1], so section 3
            // uses the third drawable; any other number leaves the inflated layout's default
            // content.
            when (mSectionIndex) {
                1 -> {
                    binding.txtTitle.text = getString(R.string.first_intro_title)
                    binding.txtSubTitle.text = getString(R.string.first_intro_description)
                    binding.imgPerson.setImageResource(bgs[mSectionIndex - 1])
                }
                2 -> {
                    binding.txtTitle.text = getString(R.string.second_intro_title)
                    binding.txtSubTitle.text = getString(R.string.second_intro_description)
                    binding.imgPerson.setImageResource(bgs[mSectionIndex - 1])
                }
                3 -> {
                    binding.txtTitle.text = getString(R.string.third_intro_title)
                    binding.txtSubTitle.text = getString(R.string.third_intro_description)
                    binding.imgPerson.setImageResource(bgs[mSectionIndex - 1])
                    return binding.root
                }

            }

            return binding.getRoot()
        }

        companion object {

            internal lateinit var img: ImageView
            /**
             * The image for each section, ordered so that index is section number minus one.
             */
            internal var bgs = intArrayOf(R.drawable.first_2x, R.drawable.second_2x, R.drawable.third_2x)
            private val ARG_SECTION_NUMBER = "section_number"

            /**
             * The section number is kept in the fragment arguments, which the framework restores
             * when it recreates the fragment, and onCreate reads it back from there.
             */
            fun newInstance(sectionNumber: Int): PlaceholderFragment {
                val fragment = PlaceholderFragment()
                val args = Bundle()
                args.putInt(ARG_SECTION_NUMBER, sectionNumber)
                fragment.arguments = args
                return fragment
            }
        }
    }
}
