/*
 * Binds a list of Book2 items to library rows, each showing a cover that stays dimmed under a
 * download overlay until the book's file exists on disk. A tap checks the purchase map for the
 * current user's UID. A bought book opens when its file is present; otherwise a download starts
 * and the cover is blurred while it runs. An unbought book only shows a toast. A long press finds
 * the book's category and hands both to CentralCustomListener. The context is cast to
 * AppCompatActivity in several places, so it must be one.
 */
package br.com.ralrilia.reader.ui.adapter

import android.content.Context
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity
import br.com.ralrilia.reader.databinding.ItemRecyclerLibraryBinding
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.extension.loadUrl
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView

class LibraryAdapter(
  private val context: Context,
  private val books: MutableList<Book2> = mutableListOf(),
  private val category: List<Category2> = mutableListOf()
) : RecyclerView.Adapter<LibraryAdapter.ViewHolder>() {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val binding = ItemRecyclerLibraryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return ViewHolder(binding)
  }

  override fun getItemCount(): Int {
    return books.size
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bind(books[position])
    // Binding row 0 shows a one-time tap-target hint. The flag is saved right after it is shown,
    // so later binds of row 0 skip it, even after a restart.
    if (position == 0) {
      val sharedPreferences = context.getSharedPreferences("tutorial_prefs", Context.MODE_PRIVATE)
      val isFirstTutorialShown = sharedPreferences.getBoolean("is_first_item_tutorial_shown", false)

      if (!isFirstTutorialShown) {
        val target = TapTarget.forView(holder.itemView, "Clique e Segure", "Toque e segure para ver mais informações sobre o Livro.")
          .targetCircleColor(R.color.grey)
          .titleTextColor(android.R.color.black)
          .descriptionTextColor(android.R.color.black)
          .descriptionTextSize(20)
          .textTypeface(Typeface.DEFAULT)
          .drawShadow(true)
          .transparentTarget(true)

        TapTargetView.showFor(context as AppCompatActivity, target, object : TapTargetView.Listener() {
          override fun onTargetClick(view: TapTargetView) {
            super.onTargetClick(view)
          }
        })

        val editor = sharedPreferences.edit()
        editor.putBoolean("is_first_item_tutorial_shown", true)
        editor.apply()
      }
    }
  }

  /**
   * Replaces the whole contents rather than appending, and posts no change notification, so the
   * caller must refresh the list afterwards.
   */
  fun add(books: List<Book2>) {
    this.books.clear()
    this.books.addAll(books)
  }

  /**
   * Triggers a full refresh when mBook2's id appears in the list: one notifyDataSetChanged call is
   * made per matching entry, and none if the id is absent.
   */
  fun mNotify(mBook2: Book2) {
    books.forEach { book ->
      if (book.id == mBook2.id) notifyDataSetChanged()
    }
  }

  inner class ViewHolder(private val binding: ItemRecyclerLibraryBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener, View.OnLongClickListener {
    private lateinit var mBook: Book2

    init {
      itemView.setOnClickListener(this)
      itemView.setOnLongClickListener(this)
    }

    fun bind(book: Book2) {
      // Must come before fillFields, which checks the file through mBook.id rather than through
      // its own parameter.
      mBook = book
      fillFields(book)
    }

    override fun onLongClick(v: View?): Boolean {
      // Matches on the string form, so a categoryId of 7 finds the category whose documentId is
      // "7". With no match the press is still consumed but nothing happens.
      val foundCategory = category.find {
        it.documentId == books[layoutPosition].categoryId.toString()
      }
      if (foundCategory != null) {
        CentralCustomListener.onLongClickListener2(books[layoutPosition], foundCategory, layoutPosition, v!!)
      }
      return true
    }

    override fun onClick(v: View?) {
      if (v == null) return
      val uid = UserManager.getUID()
      // A null purchase map, a missing UID entry or a false value all lead to the toast.
      if (mBook.purchase?.get(uid) == true) {
        handleBoughtBook(v)
      } else {
        showPurchaseToast()
      }
    }

    private fun handleBoughtBook(v: View) {
      if (Utils.fileExists(Utils.getPath(context as AppCompatActivity, mBook.id))) {
        ReaderActivity.openBook(context as ComponentActivity, mBook)
      } else {
        // The callback's flag sets the cover's clickability inversely: true makes it unclickable,
        // and false makes it clickable again.
        ReaderActivity.downloadBook(context, mBook, v, layoutPosition, false) { mBoolean: Boolean ->
          binding.imageCoverLibrary.isClickable = !mBoolean
        }
        updateViewForDownloadingBook()
      }
    }

    /**
     * Hides the overlay and shows the cover at full opacity, blurred by 50 pixels on Android 12
     * and later. The blur stays until fillFields clears it on a later bind.
     */
    private fun updateViewForDownloadingBook() {
      binding.constraintLayoutDownload.visibility = View.GONE
      binding.imageCoverLibrary.alpha = 1.0f
      binding.imageCoverLibrary.loadUrl(mBook.coverImage)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        binding.imageCoverLibrary.setRenderEffect(RenderEffect.createBlurEffect(50f, 50f, Shader.TileMode.MIRROR))
      }
    }

    private fun fillFields(book: Book2) {
      binding.imageCoverLibrary.loadUrl(book.coverImage)
      // Clears the download blur a recycled or downloaded row may still carry.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        binding.imageCoverLibrary.setRenderEffect(null)
      }
      // When the file is missing, the download overlay shows and the cover drops to 30% opacity.
      if (!Utils.fileExists(Utils.getPath(context as AppCompatActivity, mBook.id))) {
        binding.progressReader.visibility = View.GONE
        binding.constraintLayoutDownload.visibility = View.VISIBLE
        binding.imageCoverLibrary.alpha = .3f
      } else {
        binding.constraintLayoutDownload.visibility = View.GONE
        binding.imageCoverLibrary.alpha = 1f
      }
    }

    private fun showPurchaseToast() {
      Toast.makeText(context, "Compre o livro", Toast.LENGTH_SHORT).show()
    }
  }
}
