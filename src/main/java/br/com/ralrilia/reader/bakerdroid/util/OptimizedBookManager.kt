/*
 * Splits an EPUB book's spine chapters into fixed-size character pages and tracks the current page
 * and chapter. Chapter text goes into a small LRU cache. It is loaded in the background for the
 * current chapter and its neighbours, or loaded synchronously on a cache miss. Each page move
 * recomputes the chapter that holds the page, and a chapter change starts a new neighbour preload.
 * Call release when done.
 */
package br.com.ralrilia.reader.bakerdroid.util

import android.util.LruCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import nl.siegmann.epublib.domain.Book
import timber.log.Timber
import kotlin.io.readText

class OptimizedBookManager(private val book: Book) {
    private var currentChapterIndex = 0
    private var currentPage = 0
    /**
     * Holds five chapters; counting pages reads every chapter, so early ones are evicted and
     * reread on later lookups.
     */
    private val chapterCache = LruCache<Int, String>(5) // Cache para 5 capítulos
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val pageSize = 1000 // caracteres por página, ajuste conforme necessário
    /**
     * Declared after the cache, scope and pageSize because it runs during construction and needs
     * them.
     */
    private var totalPages = calculateTotalPages()

    init {
        preloadAdjacentChapters(currentChapterIndex)
    }

    fun getCurrentContent(): String {
        return getChapterContent(currentChapterIndex)
    }

    fun moveToNextPage(): Boolean {
        if (currentPage < totalPages - 1) {
            currentPage++
            updateChapterIfNeeded()
            return true
        }
        return false
    }

    fun moveToPreviousPage(): Boolean {
        if (currentPage > 0) {
            currentPage--
            updateChapterIfNeeded()
            return true
        }
        return false
    }

    private fun updateChapterIfNeeded() {
        val newChapterIndex = calculateChapterFromPage(currentPage)
        if (newChapterIndex != currentChapterIndex) {
            currentChapterIndex = newChapterIndex
            preloadAdjacentChapters(currentChapterIndex)
        }
    }

    private fun preloadAdjacentChapters(currentIndex: Int) {
        coroutineScope.launch {
            // Precarrega o capítulo atual e os adjacentes
            for (i in -1..1) {
                val index = currentIndex + i
                // Neighbours before the first or after the last spine entry are skipped, and a
                // book without a spine loads nothing.
                if (index in 0 until (book.spine?.size() ?: 0)) {
                    loadChapterAsync(index)
                }
            }
        }
    }

    private suspend fun loadChapterAsync(index: Int) {
        withContext(Dispatchers.IO) {
            if (!chapterCache.snapshot().containsKey(index)) {
                try {
                    // A missing resource is cached as an empty string, while an exception leaves
                    // no entry, so a later lookup reads again.
                    val content = book.spine?.getResource(index)?.let { it.reader.readText() } ?: ""
                    chapterCache.put(index, content)
                } catch (e: Exception) {
                    Timber.e(e, "Erro ao carregar capítulo $index")
                }
            }
        }
    }

    private fun getChapterContent(index: Int): String {
        // On a miss the calling thread blocks until the chapter is read.
        return chapterCache.get(index) ?: runBlocking {
            loadChapterAsync(index)
            chapterCache.get(index) ?: ""
        }
    }

    private fun calculateTotalPages(): Int {
        var totalPages = 0
        book.spine?.spineReferences?.forEachIndexed { index, _ ->
            totalPages += (getChapterContent(index).length / pageSize) + 1
        }
        return totalPages
    }

    private fun calculateChapterFromPage(page: Int): Int {
        var accumPages = 0
        book.spine?.spineReferences?.forEachIndexed { index, _ ->
            val chapterPages = (getChapterContent(index).length / pageSize) + 1
            // With chapters of 3 and 2 pages, page 4 misses 0 until 3, then falls in 3 until 5 and
            // returns chapter 1.
            if (page in accumPages until (accumPages + chapterPages)) {
                return index
            }
            accumPages += chapterPages
        }
        // Pages past the end, or a book without a spine, map to chapter 0.
        return 0
    }

    fun release() {
        coroutineScope.cancel()
        chapterCache.evictAll()
    }
}
