package br.com.ralrilia.reader.bakerdroid.util

import java.io.File
import java.io.FileInputStream
import nl.siegmann.epublib.domain.Book
import nl.siegmann.epublib.epub.EpubReader
import nl.siegmann.epublib.service.MediatypeService
import timber.log.Timber

/**
 * Classe utilitária para leitura otimizada de EPUB
 */
object EpubUtils {
    
    /**
     * Threshold in MiB (1024 × 1024 bytes). A book is large only when strictly above it, so a file
     * of exactly 8,388,608 bytes still loads normally.
     */
    private const val LARGE_BOOK_SIZE_MB = 8
    
    /**
     * Lê um EPUB de forma otimizada baseado no tamanho do arquivo:
     * livros grandes usam lazy reading
     */
    fun readOptimizedEpub(filePath: String): Pair<Book, OptimizedBookManager?> {
        // Any failure is logged with the path and rethrown, so callers still receive the
        // exception.
        return try {
            val file = File(filePath)
            // File.length() returns 0 for a missing file, so it takes the normal path and fails
            // when the stream is opened.
            if (isLargeBook(file)) {
                Timber.d("Livro grande detectado (${bytesToMB(file.length())}MB), usando lazy loading")
                val book = readEpubLazy(file)
                // Only large books get a manager. For normal loading the second element is null.
                val manager = OptimizedBookManager(book)
                book to manager
            } else {
                Timber.d("Livro pequeno detectado (${bytesToMB(file.length())}MB), usando carregamento normal")
                // use closes the stream once the book has been read.
                val book = FileInputStream(file).use { readEpubNormal(it) }
                book to null
            }
        } catch (e: Exception) {
            Timber.e(e, "Erro ao ler EPUB: $filePath")
            throw e
        }
    }
    
    /**
     * Lê EPUB usando lazy loading (para livros grandes)
     */
    private fun readEpubLazy(file: File): Book {
        // Resources of the listed media types are loaded lazily from the file instead of being
        // read into memory up front.
        return EpubReader().readEpubLazy(
            file.absolutePath,
            "UTF-8", 
            mutableListOf(
                MediatypeService.JPG,
                MediatypeService.PNG,
                MediatypeService.GIF,
                MediatypeService.CSS,
                MediatypeService.MP3,
                MediatypeService.MP4
            )
        )
    }
    
    /**
     * Lê EPUB normalmente (para livros pequenos)
     */
    private fun readEpubNormal(file: FileInputStream): Book {
        return EpubReader().readEpub(file)
    }
    
    /**
     * Verifica se é um livro grande baseado no tamanho do arquivo
     */
    private fun isLargeBook(file: File): Boolean {
        val fileSizeInMB = bytesToMB(file.length())
        return fileSizeInMB > LARGE_BOOK_SIZE_MB
    }
    
    /**
     * Converte bytes para MB
     */
    private fun bytesToMB(bytes: Long): Double {
        return bytes / (1024.0 * 1024.0)
    }
}
