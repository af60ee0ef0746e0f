/*
 * Wraps one private SharedPreferences file named by PREFS_FILENAME and stores app state in it,
 * mostly as JSON strings produced with Gson. A Prefs object opens the file in its constructor. The
 * book, search history, progress list and user methods then serialize or parse values under their
 * keys, and every write goes through an editor finished with apply, which saves asynchronously.
 * The public constants are key names and fixed reader settings that other code uses with
 * getPreferences. PREFS_FIRST_OPENNING holds the same string as Constants.PREFS_FIRST_OPENNING, so
 * both refer to one entry.
 */
package br.com.ralrilia.reader.bakerdroid.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralrilia.reader.model.Book2;
import br.com.ralrilia.reader.model.Progress2;
import br.com.ralrilia.reader.model.SearchItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Prefs {

	public static final String DEFAULT_FONT = "Default";
	public static final String ANDADA_FONT = "Andada";
	public static final String LORA_FONT = "Lora";
	public static final String RALEWAY_FONT = "Raleway";
	public static final String LATO_FONT = "Lato";

	// Preferences file name
	private static final String PREFS_FILENAME = "prefs";

	public static final String PREFS_ALLOW_ACTIVE_LOCATION = "allowLocationService";

	// last sync
	public static final String PREFS_LASTSYNC = "lastsync";

	// stores if the issues cache should be private or in external storage
	public static final String PREFS_ISSUES_CACHE_ON_EXTERNAL_STORAGE = "issuesCacheOnExternalStorage";

	// Position in reader
	public static final String PREFS_CURRENT_PAGE_BASE = "currentPage";
	public static final String PREFS_CURRENT_SCROLL_BASE = "currentScrolling";

	// current font
	public static final String PREFS_CURRENT_FONT = "currentFont";

	// first openning
	public static final String PREFS_FIRST_OPENNING = "firstOpenning";

	// first openning lesson
	public static final String PREFS_FIRST_OPENNING_LESSON = "firstOpenningLesson";

	// fontsize menu configs
	public static final String PREFS_FONTSMENU_FONTSIZE = "fontsMenuFontSize";
	public static final String PREFS_FONTSMENU_BRIGHTNESS = "fontsmenuBrightNess";
	public static final String PREFS_FONTSMENU_NIGHTMODE = "fontsMenuNightMode";

	//BOOK
	public static final String PREFS_PROGRESS_READER = "progressReader";
	public static final String PREFS_PROGRESS_BOOK = "progressBook";

	//sent data purchases
	public static final String PREFS_SENT_DATA_PURCHASES = "sentDataPurchases";
	public static final String PREFS_READER_WAS_OPENNED_AND_CHANGED = "readerWasOpennedAndChanged";

	//SUB CONFIGURATIONS
	public final static String ESFontSizeNumber1 = "1.088em";
	public final static String ESFontSizeNumber2 = "1.188em";
	public final static String ESFontSizeNumber3 = "1.288em";
	public final static String ESFontSizeNumber4 = "1.388em";
	public final static String ESFontSizeNumber5 = "1.588em";

	public final static String ESLatitude = "-23.3393048";
	public final static String ESLongitude = "-47.8907999";
	public final static String ESGMToffset = "-3";

	public final static String ESFontSize1 = "textSizeOne";
	public final static String ESFontSize2 = "textSizeTwo";
	public final static String ESFontSize3 = "textSizeThree";
	public final static String ESFontSize4 = "textSizeFour";
	public final static String ESFontSize5 = "textSizeFive";

	//LOCALSTORAGE CONTENT

	public static final String PREFS_LOCALSTORAGE_CONTENT = "localStorageContent";

	private Context mContext;

	private SharedPreferences mPrefs;

	/**
	 * Used by saveBook and loadBook, while the list and user methods create their own Gson
	 * instead.
	 */
	private Gson gson;

	public Prefs(Context context) {
		this.mContext = context;
		mPrefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		gson = new Gson();
	}

	public SharedPreferences getPreferences() {
		return mPrefs;
	}

	public void saveBook(Book2 book) {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		String json = gson.toJson(book);
		// Removing and then putting in the same editor leaves the new JSON as the stored value, so
		// the remove alone has no lasting effect.
		prefsEditor.remove(PREFS_PROGRESS_READER);
		prefsEditor.putString(PREFS_PROGRESS_READER, json);
		prefsEditor.apply();
	}

	/**
	 * Returns null when no book has been saved or clearBook has removed it, and otherwise Gson
	 * rebuilds a Book2 from the stored JSON.
	 */
	public Book2 loadBook() {
		String json = mPrefs.getString(PREFS_PROGRESS_READER, null);
		if(json != null){
			return gson.fromJson(json, Book2.class);
		}
		return null;
	}

	/**
	 * Deletes any key in the prefs file, including keys written by the JSON setters.
	 */
	public void removeSharedPreferences(Context context, String Pref){
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.remove(Pref);
		prefsEditor.apply();
	}

	public void clearBook(){
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.remove(PREFS_PROGRESS_READER);
		prefsEditor.apply();
	}

	public void setHistory(String key, List<SearchItem> searchItemList){
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		Gson gsonx = new Gson();
		prefsEditor.putString(key, gsonx.toJson(searchItemList));
		prefsEditor.apply();
	}

	/**
	 * A missing key falls back to "[]", so the result is an empty list rather than null, and the
	 * key must be the one passed to setHistory.
	 */
	public List<SearchItem> getHistory(String key) {
		Gson gson = new Gson();
		String json = mPrefs.getString(key,"[]");
		return gson.fromJson(json, new TypeToken<List<SearchItem>>(){}.getType());
	}

	/**
	 * Uses the same fallback as getHistory, so an absent key yields an empty list of Progress2.
	 */
	public List<Progress2> getProgressList(String key) {
		Gson gson = new Gson();
		String json = mPrefs.getString(key,"[]");
		return gson.fromJson(json, new TypeToken<List<Progress2>>(){}.getType());
	}

	public void setProgressList(String key, List<Progress2> progressList){
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		Gson gsonx = new Gson();
		prefsEditor.putString(key, gsonx.toJson(progressList));
		prefsEditor.apply();
	}

	public void setUser(String key, Object object) {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		Gson gsonx = new Gson();
		prefsEditor.putString(key, gsonx.toJson(object));
		prefsEditor.apply();
	}

	/**
	 * Reads back only values that setUser stored as a JSON string. An absent key gives the empty
	 * default, which Gson parses to null, and a stored object that is not a string fails to parse.
	 */
	public String getUser(String key){
		Gson gson = new Gson();
		String json = mPrefs.getString(key,"");
		return gson.fromJson(json, new TypeToken<String>(){}.getType());
	}
}
