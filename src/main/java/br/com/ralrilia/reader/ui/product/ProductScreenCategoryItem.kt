/*
 * Renders one category as a tappable tinted label in a lazy list, preceded by a 15dp spacer.
 * Tapping the label starts CategoriesActivity2 and passes the category's documentId and descricao
 * as extras. The class keeps the category and the Context used for that launch, and both can be
 * null.
 */
package br.com.ralrilia.reader.ui.product

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.ui.categories.CategoriesActivity2

class ProductScreenCategoryItem(
    private val category: Category2?,
    private val context: Context?)
{
    @Composable
    fun LazyItemScope.Content() {
        Spacer(modifier = Modifier.height(15.dp))
        // If category is null, category?.descricao.toString() yields the text "null", so a label
        // still renders. The background is applied before padding, so the tinted rounded box
        // includes the 5dp inset. The clickable comes after padding, so only the inner area
        // responds to taps.
        Text(
                text = category?.descricao.toString(),
                modifier = Modifier
                    .background(
                        color = Color(0xFFCEDFFF),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(5.dp)
                    .clickable {
                        // CategoriesActivity2 must read these extras with the same two keys. A
                        // null category puts null values into both extras.
                        val openCategoryIntent = Intent(context, CategoriesActivity2::class.java)
                            .putExtra("ALLCATEGORIESTEXT", category?.documentId)
                            .putExtra("ALLCATEGORIESTITLE", category?.descricao)
                        context?.startActivity(openCategoryIntent)
                    },
                color = Color.Black,
                textAlign = TextAlign.Center,
                style = TextStyle(
                    fontSize = 13.sp
                )
            )
    }
}
