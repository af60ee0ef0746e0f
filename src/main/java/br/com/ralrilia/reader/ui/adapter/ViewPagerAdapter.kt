/*
 * Serves pre-built fragments to a ViewPager2 by position. The page count is read from the fragment
 * list, and addFragment does not notify the adapter when a page is added, so a page added later
 * appears only if the adapter is notified separately.
 */
package br.com.ralrilia.reader.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages of LibraryFragment2's ViewPager2. Fragments and titles are added in pairs, so index i of
 * both lists is the same page and its tab title.
 */
class ViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private val lstFragment: ArrayList<Fragment> = ArrayList()
    private val lstTitles: ArrayList<String> = ArrayList()

    override fun getItemCount(): Int = lstFragment.size

    override fun createFragment(position: Int): Fragment {
        // Returns the stored fragment instance rather than creating a new one.
        return lstFragment[position]
    }

    fun getTitle(position: Int): String {
        return lstTitles[position]
    }

    fun addFragment(fragment: Fragment, title: String) {
        lstFragment.add(fragment)
        lstTitles.add(title)
    }
}
