package br.com.ralrilia.reader.utils

/**
 * Names three list layout kinds: linear vertical, linear horizontal and grid.
 */
enum class RecyclerType {
    LINEAR_VERTICAL,
    LINEAR_HORIZONTAL ,
    GRID
}
