package br.com.ralrilia.reader.bakerdroid.ui.activity

import android.view.MotionEvent
import android.view.View

/**
 * Touch listener for the reader's page view. Not implemented yet.
 */
internal class ReaderActivityOnPageLoadedTouchListener() : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        TODO("Not yet implemented")
    }

}
