/*
 * Declares an empty Fragment subclass that adds no view or behavior.
 */
package br.com.ralrilia.reader.ui.fragment

import androidx.fragment.app.Fragment

class NotesFragment : Fragment() {
}
