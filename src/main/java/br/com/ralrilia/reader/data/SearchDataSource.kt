package br.com.ralrilia.reader.data

import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import java.util.Locale
import java.util.NavigableMap
import java.util.TreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

class SearchDataSource() {
    /**
     * Runs on the IO dispatcher. The result keeps the input order of `books`, and each documentID
     * appears at most once.
     */
    suspend fun get(books: List<Book2>, searchQuery: String): List<Book2> = withContext(Dispatchers.IO) {
        val list: ArrayList<Book2> = ArrayList<Book2>()
        val filteredSearchQuery: String = searchQuery.lowercase(Locale.ROOT)

        /**
         * Caminho otimizado para fazer pesquisas na coleção "Book2". A estrutura é feita na
         * seguinte forma a[x] b[x] c[x] ... z[x]; onde x começa com 0. Sempre o sistema verificará
         * se a palavra pesquisada está contida no título dos livros, caso sim, o livro entrará na
         * lista. Caso não ele percorrerá a locker indexLocker, podendo ou não adicionar o livro na
         * lista.
         *
         * Título do livro = "Capitulo 13"
         * indexLocker: c[0] a[1] p[2] i[3] t[4] u[5] l[6] o[7] <espaço>[8] 1[9] 3[10]
         */

        /**
         * A variável indexLocker é um map que contém todas as palavras derivadas do título dos
         * livros disponíveis na coleção "Book2". Essas palavras são percorridas uma por uma, e o
         * índice de cada letra corresponde ao caractere específico.
         */
        val indexLocker: MutableMap<String?, Map<Char?, Int?>?> = HashMap()
        for (book in books) {
            val titleIndex: MutableMap<Char?, Int?> = HashMap()

            /**
             * Dentro desse bloco, obtemos o título atual que está sendo processado e criamos um
             * array de caracteres correspondente a essa palavra. Posteriormente, percorremos esse
             * array e associamos o índice de cada caractere a ele mesmo.
             */
            val bookTitle = book.title
            if (bookTitle != null) {
                val tempTitle: String = bookTitle.lowercase(Locale.ROOT).normalize()
                val chars: CharArray = tempTitle.toCharArray()

                var i = 0
                for (c in chars) {
                    // A repeated character overwrites its earlier entry, so each character keeps
                    // the index of its last occurrence in the normalized title. For "Capitulo 13"
                    // no character repeats, so c=0, a=1, p=2 … 3=10.
                    titleIndex.put(c, i)
                    i++
                }
            }

            // Keyed by documentID, and a book with a null title gets an empty map. If two books
            // share a documentID, the later map replaces the earlier one.
            indexLocker.put(book.documentID, titleIndex)
        }

        /**
         * Primeiro, iteramos sobre os livros obtidos, verificando se o campo "active" é false. Em seguida, realizamos uma verificação
         * para identificar livros cujo campo "title" contenha o termo de busca fornecido pelo usuário.
         * Adicionamos esses livros à lista de resultados.
         * Além disso, dentro dessa mesma iteração, verificamos se a palavra de busca está presente no mapa correspondente ao livro.
         * Caso esteja, adicionamos o livro à lista de resultados.
         */
        for (book in books) {
            // Only an explicit false skips the book.
            if (book.active == false) {
                continue
            }

            var temp: NavigableMap<Char?, Int?> = TreeMap<Char?, Int?>()
            /**
             * Do livro iterado, verificamos dentro do de la indexLocker a que bloco ele pertence.
             */
            val titleIndex = indexLocker.get(book.documentID)
            if (titleIndex != null) {
                // The copy is made only when a map exists. Without one, `temp` stays empty and
                // only a substring match on the title can add the book.
                temp = TreeMap(titleIndex)
            }


            val title = book.title?.lowercase(Locale.ROOT)?.normalize() ?: ""

            /**
             * Caso a palavra seja encontrada integral será retornada.
             */
            if (title.contains(filteredSearchQuery.normalize())) {
                // Deduplication is a linear scan of the results, making the whole search quadratic
                // in the number of matches.
                var repeated = false
                for (added in list) {
                    if (added.documentID == book.documentID) {
                        repeated = true
                        break
                    }
                }
                if (!repeated) {
                    list.add(book)
                }
                continue
            } else {
                /**
                 * Caso o bloco principal a ser pesquisado contenha apenas um caractere, ele
                 * será reconhecido como uma palavra de uma única letra. Portanto, verificaremos
                 * somente as chaves desse temp para encontrar uma correspondência.
                 */
                if (filteredSearchQuery.normalize().length == 1) {
                    // A one-character query matches any title containing that character anywhere.
                    if (temp.containsKey(filteredSearchQuery.normalize()[0])) {
                        var repeated = false
                        for (added in list) {
                            if (added.documentID == book.documentID) {
                                repeated = true
                                break
                            }
                        }

                        if (!repeated) {
                            list.add(book)
                        }
                    }
                    continue
                } else {
                    /**
                     * Caso a palavra procurada tenha mais que um caractere, será iniciado um método
                     * de eliminação por caractere, caso um deles não seja encontrado já é descartado,
                     * evitando o preenchimento da lista com livros sem palavras-chaves correlacionadas.
                     */
                    var containOnSynopsis = true
                    val searchString = filteredSearchQuery.normalize()
                    var i = 0
                    while (i < searchString.length) {
                        // Every query character, spaces included, must occur somewhere in the
                        // title before the order check runs.
                        if (!temp.containsKey(searchString.get(i))) {
                            containOnSynopsis = false
                            break
                        }

                        i++
                    }

                    /**
                     * Validar caracteres
                     */
                    if (containOnSynopsis) {
                        var tempSearchInt = -1

                        /**
                         * Validar se a palavra contém os caracteres em uma sequência válida
                         */
                        for (i in 0..<searchString.length) {
                            val tempSearchLocker = title.indexOf(searchString.get(i), tempSearchInt + 1).takeIf { it >= 0 }
                            if (tempSearchLocker != null) {
                                // Each query character is looked for after the previous one's
                                // place in the title. For "Capitulo 13", the query "pto" gives
                                // p=2, t=4, o=7 and matches; "oo" needs two o's.
                                if ((tempSearchLocker > tempSearchInt)) {
                                    tempSearchInt = tempSearchLocker
                                } else {
                                    containOnSynopsis = false
                                    break
                                }
                            } else {
                                containOnSynopsis = false
                                break
                            }
                        }

                        /**
                         * Caso a palavra-chave esteja correlacionada o livro é adicionado na lista.
                         */
                        if (containOnSynopsis) {
                            var repeated = false
                            for (added in list) {
                                if (added.documentID == book.documentID) {
                                    repeated = true
                                    break
                                }
                            }
                            if (!repeated) {
                                list.add(book)
                            }
                        }
                    }
                }
            }
        }

        list
    }

    /**
     * Each replacement maps one character to one character, so the length and the index positions
     * are preserved. Accented letters outside these sets stay unchanged.
     */
    private fun String.normalize(): String {
        var str: String = lowercase(Locale.ROOT)
        str = str.replace("[áàãâ]".toRegex(), "a")
        str = str.replace("[éê]".toRegex(), "e")
        str = str.replace("í".toRegex(), "i")
        str = str.replace("[óôõ]".toRegex(), "o")
        str = str.replace("[úü]".toRegex(), "u")
        str = str.replace("ç".toRegex(), "c")
        return str
    }

    suspend fun getAll(mBooksQuery: Query): List<Book2> = withContext(Dispatchers.IO) {
        val booksSnapshot = mBooksQuery.get().await()

        val books: MutableList<Book2> = ArrayList<Book2>()
        for (document in booksSnapshot.documents) {
            // Documents that `toObject` turns into null are silently dropped. `documentID` always
            // comes from the snapshot id, not from the stored fields.
            val book = document.toObject(Book2::class.java)?.apply {
                documentID = document.id
            }
            book?.let { books.add(it) }
        }
        books
    }

    suspend fun getCategory(): List<Category2> = withContext(Dispatchers.IO) {
        val firestore = FirebaseFirestore.getInstance()
        val snapshot: QuerySnapshot = firestore.collection("category").get().await()

        val categories: MutableList<Category2> = ArrayList<Category2>()
        for (document in snapshot.documents) {
            val category = document.toObject(Category2::class.java)?.apply {
                documentId = document.id
            }
            // Only categories whose `ativo` is true are returned.
            category?.takeIf { it.ativo }?.let { categories.add(it) }
        }
        categories
    }
}
