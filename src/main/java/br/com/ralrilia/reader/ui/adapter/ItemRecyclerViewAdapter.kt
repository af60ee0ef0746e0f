/*
 * Lists a SectionModel. When a user is signed in, each row is a book cell with a state button and
 * a delete button; otherwise each row is an empty cell that copies text from a TextView.
 * onCreateViewHolder, getItemCount and onBindViewHolder each repeat the sign-in check, so all
 * three must see the same state for the layouts to match the list. Binding a book first sets
 * isDownloaded; then ViewHolder.bind points the shared imageButton and btnState at the row and
 * fills them, and onBindViewHolder sets them again and wires their clicks. deleteBook removes a
 * downloaded file after confirmation and asks CentralCustomListener for an update.
 */
package br.com.ralrilia.reader.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.databinding.CellBookLibrary2Binding
import br.com.ralrilia.reader.databinding.EmptyCellBookBinding
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book
import br.com.ralrilia.reader.model.SectionModel
import br.com.ralrilia.reader.util.Utils

import java.io.File

class ItemRecyclerViewAdapter(private val context : Context,
                              private val itens: SectionModel,
                              private val view : View)
    : RecyclerView.Adapter<ItemRecyclerViewAdapter.ViewHolder>() {

    /**
     * Assigned in ViewHolder.init and again in bind for cell-book rows, so they hold the row bound
     * last. The !! uses in onBindViewHolder and deleteBook rely on such a holder having been created.
     */
    private var imageButton: ImageButton? = null
    private var btnState: Button? = null
    /**
     * Written by onBindViewHolder just before holder.bind, which reads it for purchased books.
     */
    private var isDownloaded = false
    /**
     * Set to the clicked row's position by ViewHolder.onClick.
     */
    private var mLayoutPosition: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        if( UserManager.isSignedIn() ){
            val binding = CellBookLibrary2Binding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }else{
            val binding = EmptyCellBookBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if( UserManager.isSignedIn() ){

            // listBooks must be non-null and hold a Book at this position, or the !! or the cast
            // throws.
            val mTempBook = itens.listBooks!![position] as Book
            // context must be an AppCompatActivity here and in deleteBook, or the cast throws.
            isDownloaded = Utils.fileExists(Utils.getPath(context as AppCompatActivity, mTempBook.id))
            holder.bind(mTempBook)

            // Three states are possible. Not purchased gives VER with delete hidden. Purchased
            // with no file at the path, or an empty path, gives BAIXAR with delete hidden.
            // Purchased with the file present gives ABRIR with delete visible.
            if (!mTempBook.purchased) {
                btnState!!.text = "VER"
                imageButton!!.visibility = View.GONE
            } else {
                if (!Utils.fileExists(Utils.getPath(context, mTempBook.id)) || Utils.getPath(
                        context, mTempBook.id).isEmpty()) {

                    btnState!!.text = "BAIXAR"
                    imageButton!!.visibility = View.GONE

                } else {
                    btnState!!.text = "ABRIR"
                    imageButton!!.visibility = View.VISIBLE
                }
            }

            // Listeners are set again on every bind, so a recycled row swaps the previous book's
            // handlers for ones tied to mTempBook.
            imageButton!!.setOnClickListener {
                deleteBook(mTempBook)
            }

            btnState!!.setOnClickListener {

                // Only recomputes isDownloaded for purchased books; the button text is not changed
                // here.
                if (mTempBook.purchased) {

                    isDownloaded = Utils.fileExists(Utils.getPath(context as AppCompatActivity, mTempBook.id))

                }
            }
        }else{
            // listTextViews must be non-null and hold a TextView at this position.
            val mTextView : TextView = itens.listTextViews!![position] as TextView
            holder.bind(mTextView)
        }
    }

    private fun deleteBook(mTempBook: Book) {
        val path = Utils.getPath(context as AppCompatActivity, mTempBook.id)
        // The dialog appears only when the file exists, so tapping delete for a book that was
        // never downloaded does nothing.
        if (Utils.fileExists(path)) {
            val dialog: AlertDialog.Builder = AlertDialog.Builder(context as AppCompatActivity, androidx.appcompat.R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
            dialog.setTitle("Deletar")
            dialog.setMessage("Deseja deletar o livro?")
            dialog.setPositiveButton("Deletar") { _, _ ->
                val path = Utils.getPath(context as AppCompatActivity, mTempBook.id)
                // The toast, button reset and update request happen only when Utils.deleteFile
                // reports success; otherwise the dialog just closes.
                if (Utils.deleteFile(File(path))) {
                    Toast.makeText(
                        context as AppCompatActivity,
                        "Livro deletado com sucesso!", Toast.LENGTH_SHORT).show()

                    btnState!!.text = context.getString(R.string.state_to_download_new)
                    imageButton!!.visibility = View.GONE
                    isDownloaded = false

                    // Signals that book data changed after a deletion, so other parts of the app
                    // can refresh.
                    CentralCustomListener.onUpdateRequested()
                }
            }
            dialog.setNegativeButton("Cancelar", null)
            dialog.show()
        }
    }

    override fun getItemCount(): Int {
        // Must pick the same list that onBindViewHolder indexes by position.
        if( UserManager.isSignedIn() ){
            return itens.listBooks!!.size

        }else{
            return itens.listTextViews!!.size

        }
    }

    inner class ViewHolder(private val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener,
        View.OnLongClickListener {

        init {
            // Only book cells get a long-click listener; empty cells handle plain clicks only.
            if (binding is CellBookLibrary2Binding){
                imageButton = binding.btnAction
                imageButton?.visibility = View.VISIBLE
                btnState = binding.btnState
                itemView.setOnClickListener(this)
                itemView.setOnLongClickListener(this)
            }else{
                itemView.setOnClickListener(this)
            }
        }

        fun bind(book : Book){

            if (binding is CellBookLibrary2Binding){
                // Points the shared fields at this row, so the writes after bind reach the bound row.
                imageButton = binding.btnAction
                btnState = binding.btnState
                // A null theme loads the delete icon without theme attributes.
                imageButton?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_baseline_delete_24, null))

                if (book.purchased) {
                    btnState?.text = if (isDownloaded) "ABRIR" else "BAIXAR"
                    imageButton?.visibility = if (isDownloaded) View.VISIBLE else View.GONE
                } else {
                    btnState?.text = "VER"
                    imageButton?.visibility = View.GONE
                }
            }

        }

        fun bind(textView: TextView){
            if (binding is EmptyCellBookBinding) binding.textEmptyCellBook.text = textView.text
        }

        override fun onClick(v: View) {
            if (binding is CellBookLibrary2Binding){
                // Only the position is recorded on a plain click.
                mLayoutPosition = layoutPosition
                val mTempBook = itens.listBooks!![layoutPosition] as Book

            }

        }

        override fun onLongClick(v: View): Boolean {
            // Only shows a hint on how to delete the book
            return if (binding is CellBookLibrary2Binding){
                Toast.makeText(
                    context as AppCompatActivity,
                    "Mantenha pressionado após baixar o livro para deletá-lo.",
                    Toast.LENGTH_SHORT
                ).show()

                true

            }else{
                false
            }
        }

    }
}
