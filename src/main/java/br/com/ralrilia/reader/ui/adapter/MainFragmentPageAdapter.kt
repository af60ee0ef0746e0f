/*
 * Supplies three tabs to a FragmentStatePagerAdapter: a store page, a library page and a settings
 * page, with the first two built from the same book list. setDataList must run before any page is
 * created, because getItem reads the lateinit list and a null argument throws there.
 */
package br.com.ralrilia.reader.ui.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import br.com.ralrilia.reader.model.Book
import br.com.ralrilia.reader.ui.fragment.LibraryFragment
import br.com.ralrilia.reader.ui.fragment.mainFragment.support.SettingsFragment2
import br.com.ralrilia.reader.ui.fragment.StoreFragment

class MainFragmentPageAdapter(
  fm: FragmentManager,
  private val ctx: Context? = null
) : FragmentStatePagerAdapter(fm) {
  private lateinit var dataList: MutableList<Book>
  private var isRefreshed = false
  fun setDataList(dataList: MutableList<Book>?) {
    this.dataList = dataList!!
  }

  /**
   * Read only when page 0 is created, so a change affects only store pages built afterwards.
   */
  fun setRefreshed(refresh: Boolean) {
    this.isRefreshed = refresh
  }

  override fun getItem(position: Int): Fragment {
    return when (position) {
      0 -> StoreFragment.newInstance(dataList, isRefreshed)
      1 -> LibraryFragment.newInstance(dataList)
      2 -> SettingsFragment2.newInstance()
      else -> throw IllegalArgumentException()
    }
  }

  override fun getCount(): Int {
    return 3
  }
}
