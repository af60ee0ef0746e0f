/*
 * Builds the store screen as a vertical list with one row per Category2. Each row holds its own
 * horizontal list of books whose categoryId, as text, equals that category's documentId. add
 * replaces categories and books together and redraws the whole list, so both lists must be passed
 * in the same call. The "see all" text in a row opens CategoriesActivity2 for that category.
 */
package br.com.ralrilia.reader.ui.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.databinding.ItemCategoryBinding
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.ui.categories.CategoriesActivity2

/**
 * Both lists are owned here and refilled in place by add. The row count comes from categories
 * alone, and books only feed the inner lists.
 */
class StoreAdapter(
    private val categories: MutableList<Category2> = mutableListOf(),
    private val books: MutableList<Book2> = mutableListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_IMAGE = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_IMAGE -> {
                // Create ImageView for the image header item
                imageViewHolder(parent)
            }
            else -> {
                val binding =
                    ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ViewHolder(binding)
            }
        }
    }

    inner class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view)


    override fun getItemCount(): Int = categories.size

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any exception while binding, such as an index past the end of categories, is printed.
        // The row then keeps whatever it showed after inflation or its last bind.
        try {
            when (holder) {
                is ImageViewHolder -> {
                    // Image items have nothing to bind
                }
                is ViewHolder -> {
                    holder.bind(categories[position])
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    inner class ViewHolder(private val binding: ItemCategoryBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(category: Category2) {
            binding.root.run {
                binding.recyclerViewReleasesStore.apply {
                    this.layoutManager = LinearLayoutManager(
                        itemView.context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                    // A new horizontal adapter is built on every bind, filtering the full book
                    // list each time. For example, books with categoryId 7 land under the category
                    // whose documentId is "7".
                    this.adapter = StoreHorizontalAdapter(books.filter { it.categoryId.toString() == category.documentId }, binding.root.context, category)
                }
                binding.textViewReleaseStore.text = category.descricao
                // The category id and title travel under the keys ALLCATEGORIESTEXT and
                // ALLCATEGORIESTITLE, so the opened activity must look them up by these exact
                // keys.
                binding.textViewReleaseAllStore.setOnClickListener {
                    context.startActivity(
                        Intent(
                            context,
                            CategoriesActivity2::class.java
                        ).putExtra("ALLCATEGORIESTEXT", category.documentId).putExtra("ALLCATEGORIESTITLE", category.descricao)
                    )
                }
            }
        }
    }

    /**
     * Clearing before adding means repeated calls never stack duplicate rows. A full data-change
     * notice follows because both the rows and each row's book set may differ.
     */
    fun add(categories: List<Category2>, books: List<Book2>) {
        this.categories.clear()
        this.books.clear()
        this.categories.addAll(categories)
        this.books.addAll(books)
        notifyDataSetChanged()
    }

    /**
     * Builds the banner in code instead of from a layout: full width, height from the image, and a
     * top margin of 100 pixels. The constraints to both parent edges apply only when the parent is
     * a ConstraintLayout.
     */
    private fun imageViewHolder(parent: ViewGroup): ImageViewHolder{
        val imageView = ImageView( parent.context).apply {
            setImageResource(R.drawable.banner_fixo)
            scaleType = ImageView.ScaleType.FIT_XY // You can adjust the scale type as needed
            layoutParams =
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    setMargins(0, 100, 0, 0)
                }
        }

        return ImageViewHolder(imageView)
    }

}
