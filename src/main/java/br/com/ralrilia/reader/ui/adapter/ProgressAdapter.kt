/*
 * Lists reading-progress entries, each row showing its book's cover, a whole-number percentage and
 * a progress bar on a 0 to 100 scale. Tapping a row opens the entry's book in ReaderActivity2,
 * which needs the context to be an AppCompatActivity. Rows without a book do nothing when tapped.
 */
package br.com.ralrilia.reader.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity2
import br.com.ralrilia.reader.databinding.ItemProgressLayoutBinding
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Progress2
import br.com.ralrilia.reader.utils.extension.loadUrl

/**
 * Adapter usado para listagem de livros na tela de progresso
 */
class ProgressAdapter(private val progressList: ArrayList<Progress2> = ArrayList(), private val context: Context? = null) : RecyclerView.Adapter<ProgressAdapter.ViewHolder>() {
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val binding = ItemProgressLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
		return ViewHolder(binding)
	}

	override fun getItemCount(): Int {
		return progressList.size
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val progress = progressList[position]
		holder.bind(progress)
	}

	inner class ViewHolder(private val binding: ItemProgressLayoutBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
		override fun onClick(v: View?) {

		}

		fun bind(progress2: Progress2) {
			fillFields(progress2)

			// The listener is reassigned on each bind, so a recycled row opens the book of its
			// current entry, not the one it showed before.
			binding.root.setOnClickListener {
				val book2: Book2? = progress2.book2
				if (book2 != null) {
					ReaderActivity2.openBook(context as AppCompatActivity, book2)
				}
			}
		}

		private fun fillFields(progress: Progress2) {
			// A missing book or a missing cover URL leaves the image untouched.
			progress.book2?.let {
				if (it.coverImage != null) {
					binding.progressImg.loadUrl(it.coverImage)
				}
			}
			// A null progress shows as 0%.
			binding.percentageProgress.text = "${progress.progress?.toInt() ?: 0}%"

			binding.progressBar1.setMaxProgress(100.0)

			// A null progress reads as 0, so a recycled row does not keep the last book's value.
			binding.progressBar1.setCurrentProgress(progress.progress?.toDouble() ?: 0.0)
		}
	}
}
