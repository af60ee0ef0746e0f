/*
 * Adds one lazy-list item that hands the progress entries, or an empty list when progressState is
 * null, to the ProgressSection overload taking a list and an activity.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.store

import android.annotation.SuppressLint
import android.app.Activity
import androidx.compose.foundation.lazy.LazyListScope
import br.com.ralrilia.reader.model.Progress

@SuppressLint("UseOfNonLambdaOffsetOverload")
fun LazyListScope.ProgressSection(
    progressState: Progress?,
    activity: Activity
) {
    item {
        val listProgress = progressState?.progress ?: emptyList()

        ProgressSection(
            progress = listProgress,
            activity = activity
        )
    }
}
