/*
 * Section name and icon holder whose TextView list throws if read before assignment.
 */
package br.com.ralrilia.reader.model

import android.widget.TextView

class EmptySectionModel(sectionName: String, drawableIcon: Int) {

    var sectionName = sectionName
    var drawableIcon = drawableIcon
    lateinit var list: ArrayList<TextView>
}
