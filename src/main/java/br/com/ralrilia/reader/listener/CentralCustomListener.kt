/*
 * A process-wide registry that keeps at most one callback per event kind and forwards events to
 * it. Each kind has a nested interface, a private nullable slot, a setter that overwrites the
 * slot, and a forwarding method that calls the slot through a safe call; many kinds also have a
 * getter. Because this is a Kotlin singleton, every component shares the same slots, so the last
 * component to register for a kind receives that event and earlier ones stop receiving it. Firing
 * an event whose slot is still null does nothing and reports nothing back to the caller.
 */
package br.com.ralrilia.reader.listener

import android.view.View
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.model.SearchItem

/**
 * Slots are plain fields that are read at call time, so a forwarder always uses whichever listener
 * was stored most recently before it runs.
 */
object CentralCustomListener {
	/**
	 * Every slot starts null and changes only through its setter; no method here sets a slot back
	 * to null, so a registered listener stays referenced until another replaces it.
	 */
	private var onUpdateListener: OnUpdateListener? = null
	private var onUpdateFavoritesListener: OnUpdateFavoritesListener? = null
	private var onFavoritesPurchaseListener: OnFavoritesPurchaseListener? = null
	private var onFilterListener: OnFilterListener? = null
	private var onProgressReaderListener: OnProgressReaderListener? = null
	private var onProgressBookListener: OnProgressBookListener? = null
	private var onDownloadListener: OnDownloadListener? = null
	/**
	 * Two separate long-click kinds exist: this one carries a nullable category string and an
	 * isBought flag, while the one below carries a Category2 object and no flag.
	 */
	private var onLongClickListener: OnLongClickListener? = null
	private var onLongClickListener2: OnLongClickListener2? = null
	private var onUpdateLikeBookListener: OnUpdateLikeBookStatusListener? = null
	private var onRefreshDataListener:OnRefreshDataListener? = null
	private var onFavoritesListener: OnFavoritesListener? = null
	private var onUpdateLibraryListener: OnUpdateLibraryListener? = null
	private var onUpdateLibraryListener2: OnUpdateLibraryListener2? = null
	private var onLibraryListener: OnLibraryListener? = null
	private var onUpdateStoreListener: OnUpdateStoreListener? = null
	private var onRestorePurchasesListener: OnRestorePurchasesListener? = null
	private var onCloseApplicationListener: OnCloseApplicationListener? = null
	private var onLoginApplicationListener: OnLoginApplicationListener? = null
	private var onBackPressedListener: OnBackPressedListener? = null
	/**
	 * The field name differs from its interface name; outside callers reach it through
	 * setOnPurchaseBookListener and the onPurchasedBookListener property.
	 */
	private var onBookPurchasedListener: OnPurchasedBookListener? = null
	private var onImageLoadedListener: OnImageLoadedListener? = null
	private var onUpdateLibraryAdapterListener: OnUpdateLibraryAdapterListener? = null
	private var onUpdateProductListener: OnUpdateProductListener? = null
	private var onSearchListener: OnSearchListener? = null
	private var onSearchRemoveListener: OnSearchRemoveListener? = null
	private var onPressedProductBannerListener: OnPressedProductBannerListener? = null

	/**
	 * The callback receives a position along with the item, so the receiver learns which entry was
	 * acted on without searching for it.
	 */
	interface OnSearchRemoveListener {
		fun onSearchRemove(searchItem: SearchItem, layoutPosition: Int)
	}

	interface OnSearchListener {
		fun onSearch(searchItem: SearchItem)
	}

	interface OnPressedProductBannerListener {
		fun onPressedProductBanner(productId: Int)
	}

	interface OnBackPressedListener {
		fun onDoBack()
	}

	interface OnPurchasedBookListener {
		fun onPurchaseBook()
	}

	/**
	 * The completion lambda and the success flag are passed through untouched; whether and when
	 * completion runs is left entirely to the registered listener.
	 */
	interface OnLoginApplicationListener{
		fun onLoginApplication(token: String, completion: (Boolean, String) -> Unit, success:Boolean)
	}

	interface OnCloseApplicationListener {
		fun onCloseApplication()
	}

	interface OnRestorePurchasesListener {
		fun onRestorePurchases()
	}

	interface OnImageLoadedListener {
		fun onLoadedImage()
	}

	interface OnUpdateStoreListener {
		fun onUpdateStore()
	}

	interface OnUpdateFavoritesListener {
		fun onUpdateFavorites(mBook: Book2)
	}

	interface OnFavoritesPurchaseListener {
		fun onFavoritePurchase(book: Book2)
	}

	/**
	 * The callback method shares its name with the interface, and the Int filter code reaches it
	 * unchanged.
	 */
	interface OnFilterListener {
		fun onFilterListener(filter: Int)
	}

	interface OnUpdateListener {
		fun onUpdate()
	}

	interface OnUpdateLibraryAdapterListener{
		fun onUpdateRequested()
	}

	interface OnUpdateProductListener{
		fun onProductUpdateRequested()
	}

	interface OnProgressReaderListener {
		fun onProgress(mBook: Book2)
	}

	interface OnDownloadListener {
		fun onDownload(book: Book2)
	}

	/**
	 * The view and position that the caller passes are handed straight to the listener, so the
	 * listener can act on the exact view that was pressed.
	 */
	interface OnLongClickListener {
		fun onLongClick(book: Book2, category: String?, layoutPosition: Int, v: View, isBought: Boolean)
	}

	/**
	 * The second long-click variant takes a Category2 object instead of a string, so the receiver
	 * gets the full category rather than just its name.
	 */
	interface OnLongClickListener2 {
		fun onLongClick2(book: Book2, category: Category2, layoutPosition: Int, v: View)
	}

	interface OnProgressBookListener {
		fun onBook(book: Book2)
	}

	interface OnUpdateLikeBookStatusListener {
		fun onLikeBookStatus(value: Boolean)
	}

	interface OnRefreshDataListener {
		fun onRefreshData()
	}

	interface OnFavoritesListener {
		fun onFavorites()
	}

	interface OnLibraryListener {
		fun onLibrary()
	}

	interface OnUpdateLibraryListener {
		fun onUpdateLibrary()
	}

	interface OnUpdateLibraryListener2 {
		fun onUpdateLibrary2(position: Int, mBook: Book2)
	}

	/**
	 * Each setter replaces any earlier listener of its kind; the parameter is non-null, so a slot
	 * cannot be cleared this way.
	 */
	fun setOnBackPressedListener(onBackPressedListener: OnBackPressedListener) {
		this.onBackPressedListener = onBackPressedListener
	}

	fun setOnProgressBookListener(onProgressBookListener: OnProgressBookListener) {
		this.onProgressBookListener = onProgressBookListener
	}

	fun setOnFavoritesListener(onFavoritesListener: OnFavoritesListener) {
		this.onFavoritesListener = onFavoritesListener
	}

	fun setOnSearchListener(onSearchListener: OnSearchListener) {
		this.onSearchListener = onSearchListener
	}

	fun setOnFavoritesPurchaseListener(onFavoritesPurchaseListener: OnFavoritesPurchaseListener) {
		this.onFavoritesPurchaseListener = onFavoritesPurchaseListener
	}

	fun setOnFilterListener(onFilterListener: OnFilterListener) {
		this.onFilterListener = onFilterListener
	}

	fun setOnSearchRemoveListener(onSearchRemoveListener: OnSearchRemoveListener) {
		this.onSearchRemoveListener = onSearchRemoveListener
	}

	fun setOnUpdateListener(onUpdateListener: OnUpdateListener) {
		this.onUpdateListener = onUpdateListener
	}

	fun setOnLongClickListener(onLongClickListener: OnLongClickListener) {
		this.onLongClickListener = onLongClickListener
	}

	fun setOnLongClickListener2(onLongClickListener2: OnLongClickListener2) {
		this.onLongClickListener2 = onLongClickListener2
	}

	fun setOnDownloadListener(onDownloadListener: OnDownloadListener) {
		this.onDownloadListener = onDownloadListener
	}

	fun setOnRefreshDataListener(onRefreshDataListener: OnRefreshDataListener) {
		this.onRefreshDataListener = onRefreshDataListener
	}

	fun setOnProgressReaderListener(onProgressReaderListener: OnProgressReaderListener) {
		this.onProgressReaderListener = onProgressReaderListener
	}

	fun setOnUpdateLikeBookStatusListener(onUpdateLikeBookListener: OnUpdateLikeBookStatusListener) {
		this.onUpdateLikeBookListener = onUpdateLikeBookListener
	}

	/**
	 * This setter and those at 234, 238 and 242 drop the "On" prefix that the other setters use,
	 * so searches for "setOn" will miss them.
	 */
	fun setPressedProductBannerListener(onPressedProductBannerListener: OnPressedProductBannerListener) {
		this.onPressedProductBannerListener = onPressedProductBannerListener
	}

	fun setOnLibraryListener(onLibraryListener: OnLibraryListener) {
		this.onLibraryListener = onLibraryListener
	}

	fun setOnUpdateLibraryListener(onUpdateLibraryListener: OnUpdateLibraryListener) {
		this.onUpdateLibraryListener = onUpdateLibraryListener
	}

	fun setOnUpdateStoreListener(onUpdateStoreListener: OnUpdateStoreListener) {
		this.onUpdateStoreListener = onUpdateStoreListener
	}

	fun setOnRestorePurchasesListener(onRestorePurchasesListener: OnRestorePurchasesListener) {
		this.onRestorePurchasesListener = onRestorePurchasesListener
	}

	fun setOnCloseApplicationListener(onCloseApplicationListener: OnCloseApplicationListener) {
		this.onCloseApplicationListener = onCloseApplicationListener
	}

	fun setOnLoginApplicationListener(onLoginApplicationListener: OnLoginApplicationListener) {
		this.onLoginApplicationListener = onLoginApplicationListener
	}

	/**
	 * Writes to onBookPurchasedListener even though the parameter is named onPurchaseBookListener.
	 */
	fun setOnPurchaseBookListener(onPurchaseBookListener: OnPurchasedBookListener) {
		onBookPurchasedListener = onPurchaseBookListener
	}

	fun setImageLoadedListener(onImageLoadedListener: OnImageLoadedListener) {
		this.onImageLoadedListener = onImageLoadedListener
	}

	fun setUpdateLibraryAdapterListener(onUpdateLibraryAdapterListener: OnUpdateLibraryAdapterListener) {
		this.onUpdateLibraryAdapterListener = onUpdateLibraryAdapterListener
	}

	fun setUpdateProductListener(onUpdateProductListener: OnUpdateProductListener) {
		this.onUpdateProductListener = onUpdateProductListener
	}

	fun setOnUpdateLibraryListener2(onUpdateLibraryListener2: OnUpdateLibraryListener2) {
		this.onUpdateLibraryListener2 = onUpdateLibraryListener2
	}

	fun setOnUpdateFavoritesListener(onUpdateFavoritesListener: OnUpdateFavoritesListener) {
		this.onUpdateFavoritesListener = onUpdateFavoritesListener
	}

	/**
	 * Getters return the stored listener or null, so callers must handle null themselves, unlike
	 * the forwarders below, which already do.
	 */
	fun getOnProgressReaderListener(): OnProgressReaderListener? = onProgressReaderListener

	fun getOnProgressBookListener(): OnProgressBookListener? = onProgressBookListener

	fun getOnUpdateLikeBookListener(): OnUpdateLikeBookStatusListener? = onUpdateLikeBookListener

	fun getOnUpdateLibraryListener(): OnUpdateLibraryListener? = onUpdateLibraryListener

	fun getOnUpdateStoreListener(): OnUpdateStoreListener? = onUpdateStoreListener

	fun getOnRestorePurchasesListener(): OnRestorePurchasesListener? = onRestorePurchasesListener

	fun getOnCloseApplicationListener(): OnCloseApplicationListener? = onCloseApplicationListener

	fun getOnLoginApplicationListener(): OnLoginApplicationListener? = onLoginApplicationListener

	fun getOnFavoritesListener(): OnFavoritesListener? = onFavoritesListener

	fun getOnDownloadListener(): OnDownloadListener? = onDownloadListener

	fun getOnLongClickListener(): OnLongClickListener? = onLongClickListener

	fun getOnLongClickListener2(): OnLongClickListener2? = onLongClickListener2

	fun getOnUpdateLibraryListener2(): OnUpdateLibraryListener2? = onUpdateLibraryListener2

	fun getOnUpdateFavoritesListener(): OnUpdateFavoritesListener? = onUpdateFavoritesListener

	fun getOnSearchListener(): OnSearchListener? = onSearchListener

	fun getOnSearchRemoveListener(): OnSearchRemoveListener? = onSearchRemoveListener

	fun getOnFavoritesPurchaseListener(): OnFavoritesPurchaseListener? = onFavoritesPurchaseListener

	fun getOnUpdateListener(): OnUpdateListener? = onUpdateListener

	fun getOnFilterListener(): OnFilterListener? = onFilterListener


	/**
	 * Returns the back-press slot; onBackPressed below is the usual way to fire it.
	 */
	fun getOnBackPressedListener(): OnBackPressedListener? = onBackPressedListener

	/**
	 * Returns Unit whether or not a listener ran, so the caller cannot tell if the back press was
	 * handled.
	 */
	fun onBackPressed() {
		onBackPressedListener?.onDoBack()
	}

	/**
	 * A property serves as the accessor for the purchase slot in place of a get function.
	 */
	val onPurchasedBookListener: OnPurchasedBookListener?
		get() = onBookPurchasedListener

	/**
	 * The refresh slot is exposed only through this property; there is no getOnRefreshDataListener
	 * function.
	 */
	val refreshDataListener: OnRefreshDataListener?
		get() = onRefreshDataListener

	/**
	 * This forwarder and all those that follow do nothing when their slot is null; arguments are
	 * passed on in the same order.
	 */
	fun onUpdateLibrary2(position: Int, mBook: Book2) {
		onUpdateLibraryListener2?.onUpdateLibrary2(position, mBook)
	}

	fun onFilter(filter: Int) {
		onFilterListener?.onFilterListener(filter)
	}

	fun onUpdate() {
		onUpdateListener?.onUpdate()
	}

	fun onUpdateFavorites(mBook: Book2) {
		onUpdateFavoritesListener?.onUpdateFavorites(mBook)
	}

	fun onFavoritesPurchase(book: Book2) {
		onFavoritesPurchaseListener?.onFavoritePurchase(book)
	}

	fun onProgressReader(mBook: Book2) {
		onProgressReaderListener?.onProgress(mBook)
	}

	/**
	 * The function shares its name with the private field; a call with an argument resolves to
	 * this function, and a bare name inside this object refers to the field.
	 */
	fun onDownloadListener(book: Book2) {
		onDownloadListener?.onDownload(book)
	}

	/**
	 * The nullable category is passed on as-is, so the listener must handle null itself.
	 */
	fun onLongClickListener(book: Book2, category: String?,
	                        layoutPosition: Int, v: View,
	                        isBought: Boolean) {
		onLongClickListener?.onLongClick(book, category, layoutPosition, v, isBought)
	}

	fun onLongClickListener2(book: Book2, category: Category2, layoutPosition: Int, v: View) {
		onLongClickListener2?.onLongClick2(book, category, layoutPosition, v)
	}

	/**
	 * Fires OnProgressBookListener, a slot separate from the one that onProgressReader fires, even
	 * though both carry a Book2.
	 */
	fun onProgressBook(book: Book2) {
		onProgressBookListener?.onBook(book)
	}

	fun onRefreshData() {
		onRefreshDataListener?.onRefreshData()
	}

	fun onUpdateLikeBookStatus(value: Boolean) {
		onUpdateLikeBookListener?.onLikeBookStatus(value)
	}

	/**
	 * Fires OnUpdateLibraryListener; onLibrary below fires OnLibraryListener, and
	 * onUpdateRequested fires the adapter slot, so the three are not interchangeable.
	 */
	fun onLibraryUpdated() {
		onUpdateLibraryListener?.onUpdateLibrary()
	}

	fun onFavorites() {
		onFavoritesListener?.onFavorites()
	}

	fun onLibrary() {
		onLibraryListener?.onLibrary()
	}

	fun onStoreUpdated() {
		onUpdateStoreListener?.onUpdateStore()
	}

	fun onRestorePurchases() {
		onRestorePurchasesListener?.onRestorePurchases()
	}

	fun onCloseApplication(){
		onCloseApplicationListener?.onCloseApplication()
	}

	/**
	 * If no login listener is registered, completion is never invoked, so a caller waiting on that
	 * callback gets no answer at all.
	 */
	fun onLoginApplication(token:String, completion: (Boolean, String) -> Unit, success:Boolean){
		onLoginApplicationListener?.onLoginApplication(token, completion, success)
	}

	fun onPurchasedBook(){
		onBookPurchasedListener?.onPurchaseBook()
	}

	fun onImageLoaded(){
		onImageLoadedListener?.onLoadedImage()
	}

	/**
	 * Fires OnUpdateLibraryAdapterListener, whose method onUpdateRequested has the same name as
	 * this forwarder.
	 */
	fun onUpdateRequested(){
		onUpdateLibraryAdapterListener?.onUpdateRequested()
	}

	/**
	 * The forwarder name ends in "Product", while the interface method is named
	 * onProductUpdateRequested.
	 */
	fun onUpdateRequestedProduct(){
		onUpdateProductListener?.onProductUpdateRequested()
	}

	fun onSearch(searchItem: SearchItem){
		onSearchListener?.onSearch(searchItem)
	}

	/**
	 * The position is passed through unchecked, so the receiver must make sure it is still valid
	 * for its current list.
	 */
	fun onSearchRemove(searchItem: SearchItem, layoutPosition: Int){
		onSearchRemoveListener?.onSearchRemove(searchItem, layoutPosition)
	}

	/**
	 * The product id reaches the banner listener unchanged; no range or existence check happens
	 * here.
	 */
	fun onPressedProductBanner(productId:Int){
		onPressedProductBannerListener?.onPressedProductBanner(productId)
	}

}
