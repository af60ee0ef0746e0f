/*
 * Feeds a fragment pager from two paired lists of fragments and titles. addFragment fills both
 * lists together, keeping them the same length, so each position picks a matching fragment and
 * title.
 */
package br.com.ralrilia.reader.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.util.ArrayList

class SegmentedAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val lstFragment: ArrayList<Fragment> = ArrayList()
    private val lstTitles: ArrayList<String> = ArrayList()
    override fun getItem(position: Int): Fragment {
        return lstFragment[position]
    }

    override fun getCount(): Int {
        return lstTitles.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return lstTitles[position]
    }

    /**
     * Nothing notifies the pager here, so fragments should be added before the adapter is
     * attached.
     */
    fun addFragment(fragment: Fragment, title: String) {
        lstFragment.add(fragment)
        lstTitles.add(title)
    }

}
