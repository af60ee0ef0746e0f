/*
 * Names three layouts: linear vertical, linear horizontal and grid.
 */
package br.com.ralrilia.reader.model

enum class RecyclerType {
    LINEAR_VERTICAL,
    LINEAR_HORIZONTAL,
    GRID
}
