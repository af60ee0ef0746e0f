/*
 * Enumerates screen kinds, each carrying an integer code from 0 to 3.
 */
package br.com.ralrilia.reader.model

enum class TypeScreen(val type: Int) {
    XSIDECENTERNORMAL (0),
    XSIDELOGIN (1),
    XSIDECREATEACCOUNT (2),
    XSIDEREMMENBERPASSWD (3)
}
