/*
 * Sizes a ViewPager to its tallest child: each child is measured with an unspecified height, and
 * the largest measured height is then given to the parent measure as an exact height.
 */
package br.com.ralrilia.reader.util

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class ProductDetailsCustomViewPager : ViewPager {
  constructor(context: Context) : super(context)
  constructor(context: Context, attributes: AttributeSet) : super(context, attributes)

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var height = 0
    for (i in 0 until this.getChildCount()) {
      val child = getChildAt(i)
      // An unspecified height lets each child report its natural height; with no children the
      // height stays 0, so the pager measures zero tall.
      child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
      val h = child.getMeasuredHeight()
      if (h > height) height = h
    }

    val heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
  }
}
