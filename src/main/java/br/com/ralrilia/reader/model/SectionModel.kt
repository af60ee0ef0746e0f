/*
 * Groups a section's name and drawable icon with its text views and books.
 */
package br.com.ralrilia.reader.model

import android.widget.TextView

import java.util.ArrayList

class SectionModel(var sectionName: String, var drawableIcon: Int) {
    lateinit var listTextViews: ArrayList<TextView>
    lateinit var listBooks: ArrayList<Book>
}
