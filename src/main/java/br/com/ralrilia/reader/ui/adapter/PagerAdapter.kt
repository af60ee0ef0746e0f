/*
 * Feeds a ViewPager2 from a fixed list of prebuilt fragments, one page per entry, and returns the
 * same instance for a position each time it is asked.
 */
package br.com.ralrilia.reader.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

@Suppress("DEPRECATION")
class PagerAdapter(private val items : List<Fragment>, fragmentManager: FragmentManager, lifecycle : Lifecycle) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = items.size

    override fun createFragment(position: Int): Fragment {
        return items[position]
    }

}
