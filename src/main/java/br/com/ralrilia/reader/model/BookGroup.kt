/*
 * Plain immutable holder of a group's ID, name, `ativo` flag and `ordem` value.
 */
package br.com.ralrilia.reader.model

class BookGroup(
    val groupId: Int,
    val name: String,
    val ativo: Boolean,
    val ordem: Int
)
