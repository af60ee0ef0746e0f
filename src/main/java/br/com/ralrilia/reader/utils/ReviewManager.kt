/*
 * Wraps the Play in-app review API in suspend functions. requestReviewFlow fetches a ReviewInfo on
 * the IO dispatcher and returns null if the request fails. launchReviewFlow then shows the review
 * on the main dispatcher using that info, so callers need a non-null result from the first call
 * before making the second. Exceptions from either call are discarded.
 */
package br.com.ralrilia.reader.utils

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

class ReviewManager(private val context: Context) {
    private val reviewManager = ReviewManagerFactory.create(context)

    suspend fun requestReviewFlow(): ReviewInfo? =
        withContext(Dispatchers.IO) {
            try {
                return@withContext reviewManager.requestReviewFlow().await()
            } catch (e: Exception) {
            }
            return@withContext null
        }

    suspend fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo) =
        withContext(Dispatchers.Main) {
            try {
                reviewManager.launchReviewFlow(activity, reviewInfo).await()
            } catch (e: Exception) {
            }
        }
}
