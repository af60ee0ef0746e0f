/*
 * Loads a remote image into an ImageView with either Picasso or Coil, chosen by an integer flag,
 * and notifies CentralCustomListener after each load. It also wraps construction of a grid spacing
 * decoration for RecyclerViews.
 */
package br.com.ralrilia.reader.utils.extension

import android.util.Log
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.helper.GridSpacingItemDecoration
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.utils.RoundCornersTransformation
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import timber.log.Timber

/**
 * The library value picks the loader: 1 uses Picasso with rounded corners, 2 uses Coil with
 * explicit caching and a placeholder, and any other value uses Coil with its default settings and
 * no placeholder.
 */
fun ImageView.loadUrl(url: String, library: Int = 1) {
    // A blank URL returns before any request is made, so the view keeps whatever image it already
    // shows.
    if (url.trim().isEmpty()) return
    /**
     * Library definition:
     * 1 -> Picasso
     * 2 -> Coil
     **/
    when (library) {
        1 -> {
            Picasso.get().load(url)
                .placeholder(R.drawable.placeholder)
                .transform(RoundCornersTransformation(15f))
                .into(this, object : Callback {
                    override fun onSuccess() {
                        // In the Picasso path, the listener is notified only after Picasso reports
                        // that the image reached the view.
                        CentralCustomListener.onImageLoaded()
                        Log.d("Success", "")
                    }

                    override fun onError(e: Exception?) {
                        Log.d("Error", "Error : $e")
                    }

                })

        }
        2 -> {
            val result = runCatching {
                val imageLoader = Coil.imageLoader(context)
                val request = ImageRequest.Builder(context)
                    .data(url)
                    .target(this)
                    .crossfade(true)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .placeholder(R.drawable.placeholder)
                    .build()
                imageLoader.enqueue(request)
            }
            // enqueue only queues the request, so this success handler runs as soon as queuing
            // does not throw, before the image has actually loaded.
            result.onSuccess {
                CentralCustomListener.onImageLoaded()
            }
            result.onFailure {
                Timber.d("Falha ao carregar imagem!")
            }
        }
        else -> {
            // This path is the same as library 2 but without the cache policies and placeholder.
            val result = runCatching {
                val imageLoader = Coil.imageLoader(context)
                val request = ImageRequest.Builder(context)
                    .data(url)
                    .target(this)
                    .crossfade(true)
                    .build()
                imageLoader.enqueue(request)
            }
            result.onSuccess {
                CentralCustomListener.onImageLoaded()
            }
            result.onFailure {
                Timber.d("Falha ao carregar imagem!")
            }
        }
    }
}

/**
 * Returns a new GridSpacingItemDecoration on each call; the receiver is not changed, so the caller
 * still has to add the decoration.
 */
fun RecyclerView.getGridDecorationStyle(spanCount: Int, spacing: Int, includeEdge: Boolean): RecyclerView.ItemDecoration =
    GridSpacingItemDecoration(spanCount, spacing, includeEdge)
