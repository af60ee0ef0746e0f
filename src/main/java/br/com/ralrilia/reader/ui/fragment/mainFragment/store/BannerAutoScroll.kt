/*
 * Advances the store banner list by one snapped item per run, then reposts itself on the
 * fragment's handler, so one post starts a loop spaced by the fragment's interval; it reads the
 * fragment's sliderAdapter2, which must be assigned first.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.store

import androidx.recyclerview.widget.RecyclerView

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper

class BannerAutoScroll(
    private val snapHelper: GravitySnapHelper,
    private val fragment: StoreFragment3
) : Runnable {
    override fun run() {
        val currentPosition = snapHelper.getCurrentSnappedPosition()
        val posAttached = fragment.sliderAdapter2.posAttached
        val position = fragment.sliderAdapter2.position

        val targetPosition: Int = if (currentPosition == RecyclerView.NO_POSITION) {

            snapHelper.getCurrentSnappedPosition() + 1
        } else {

            (currentPosition + 1) % fragment.sliderAdapter2.itemCount
        }

        // Falls back to position 1 while the adapter's attached position or position is 0
        fragment.binding.rvBanner.smoothScrollToPosition(
            if (posAttached != 0 && position != 0) targetPosition else 1
        )

        fragment.autoScrollHandler.postDelayed(
            this,
            fragment.autoScrollInterval.toLong()
        )
    }
}
