/*
 * Formats a Double as US-dollar currency, so 1234.5 becomes "$1,234.50".
 */
package br.com.ralrilia.reader.utils.extension

import java.text.NumberFormat
import java.util.Locale

fun Double.convertDoubleToCurrency(): String =
    NumberFormat.getCurrencyInstance(Locale("en", "US")).format(this)
