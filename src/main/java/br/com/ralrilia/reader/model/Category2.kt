/*
 * Serializable category record; documentId, declared in the body, is left out of equals and copy.
 */
package br.com.ralrilia.reader.model

import java.io.Serializable

data class Category2 (
    var ativo: Boolean = false,
    var descricao: String? = null,
    var ordem: Int = 0
) : Serializable {

    var documentId: String = ""
}
