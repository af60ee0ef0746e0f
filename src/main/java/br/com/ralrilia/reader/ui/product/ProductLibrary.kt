/*
 * Hosts a screen that only inflates the productlibrary_activity layout when it is created, with no
 * further logic of its own.
 */
package br.com.ralrilia.reader.ui.product

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.ralrilia.reader.R

class ProductLibrary : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.productlibrary_activity)
    }
}
