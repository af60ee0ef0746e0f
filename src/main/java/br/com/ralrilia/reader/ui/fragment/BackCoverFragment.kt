/*
 * Declares an empty fragment; without an onCreateView override it creates no view.
 */
package br.com.ralrilia.reader.ui.fragment

import androidx.fragment.app.Fragment

class BackCoverFragment : Fragment() {
}
