@file:JvmName("SingleClickListenerKt")

package br.com.ralrilia.reader.util

import android.view.View

/**
 * Replaces any existing click listener. Each call gets its own timer.
 */
fun View.singleClick(l: (View) -> Unit) = setOnClickListener(SingleClickListener(l))
