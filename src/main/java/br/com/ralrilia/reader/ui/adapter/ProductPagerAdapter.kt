/*
 * Backs a single-tab pager whose only page, titled "SOBRE", is an AboutFragment for the book
 * passed to setBook. setBook must be called before the pager asks for its page, because getItem
 * reads the lateinit book.
 */
package br.com.ralrilia.reader.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import br.com.ralrilia.reader.model.Book
import br.com.ralrilia.reader.ui.fragment.AboutFragment

class ProductPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

	private lateinit var mBook : Book

	fun setBook(book : Book)
	{
      this.mBook = book
	}

	override fun getItem(position: Int): Fragment {
		return when(position){
			0 ->
			{
			 AboutFragment.newInstance(mBook)
			}
			else -> { AboutFragment.newInstance(mBook) }
		}
	}

	override fun getPageTitle(position: Int): CharSequence? {
		return when (position) {
			0 -> "SOBRE"
			else -> "SOBRE"
		}
	}
	override fun getCount(): Int {
		return 1
	}
}
