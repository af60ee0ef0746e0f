/*
 * Lists the reader's highlights and reports the tapped one back through the shared
 * CustomCenterListener instance, then closes. show stores the list in a static field and starts
 * the activity. onCreate binds that list to a ListView through HighlightAdapter, installs the
 * toolbar as action bar, and colours the status bar, navigation bar and list from the night-mode
 * flag kept in Prefs. Each row shows the highlight's text on a background chosen by matching its
 * type against the HighlightNew constants.
 */
package br.com.ralrilia.reader.bakerdroid.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.ralrilia.reader.R;
import br.com.ralrilia.reader.bakerdroid.listener.CustomCenterListener;
import br.com.ralrilia.reader.bakerdroid.model.HighlightNew;
import br.com.ralrilia.reader.bakerdroid.util.Prefs;

import java.util.List;

public class ReaderHighlightActivityNew extends AppCompatActivity implements AdapterView.OnItemClickListener {


    /**
     * Static, so it outlives any one instance and keeps the last list given to show until the next
     * call replaces it.
     */
    private static List<HighlightNew> mList;
    private ListView mListIndex;
    private Prefs mPrefs;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private boolean nightMode  = false;


    /**
     * The list is handed over through the static mList, not Intent extras. show must run before
     * onCreate, and the activity shares this list instead of copying it. A screen recreated after
     * the process was killed has no list and closes, back to the reader.
     */
    public static void show(Context context, List<HighlightNew> list) {

        Intent intent = new Intent(context, ReaderHighlightActivityNew.class);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mList = list;
        ActivityCompat.startActivity(context, intent, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mList == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_reader_highlight);
        // Must follow setContentView, because it looks the toolbar up in the layout. It must also
        // precede the night branch, which paints that toolbar.
        setToolBar();

        mListIndex = (ListView) findViewById(R.id.listHighlight);

        HighlightAdapter adapter = new HighlightAdapter(this, mList);
        mListIndex.setAdapter(adapter);
        mListIndex.setOnItemClickListener(this);

        mPrefs = new Prefs(getApplicationContext());
        // A missing key reads as false, so day colours are the default.
        nightMode = mPrefs.getPreferences().getBoolean("fontsMenuNightMode", false);

        Window window = this.getWindow();
        // setStatusBarColor takes effect only with translucent status cleared and system bar
        // backgrounds drawn, hence these two flags first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Only the night branch paints the toolbar; in day mode it keeps its layout colour.
        if (nightMode) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.nightmode_color));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.nightmode_color));
            mListIndex.setBackgroundColor(ContextCompat.getColor(this, R.color.nightmode_color));
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.nightmode_color));
        } else {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.default_toolbar_icon_color));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.default_toolbar_icon_color));
            mListIndex.setBackgroundColor(ContextCompat.getColor(this, R.color.back_default_color));
        }



    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // The listener receives the same HighlightNew object held in the list, and it is called
        // before this screen finishes.
        HighlightNew high = (HighlightNew) parent.getItemAtPosition(position);
        CustomCenterListener.getInstance().highlightSelectedItemNew(high);

        finish();

    }


    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up finishes the screen rather than navigating to a parent. Every other item is also
        // reported as handled, since the method always returns true.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return true;
    }


    /**
     * Caches the row's text view, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView highlight_message;
    }

    public class HighlightAdapter extends ArrayAdapter<HighlightNew> {


        public HighlightAdapter(Context context, List<HighlightNew> list) {
            // Resource 0 is never used: getView inflates its own row layout instead of relying on
            // ArrayAdapter's default view creation.
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HighlightNew item = getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with the application context, so the row takes the app theme rather
                // than this activity's. attachToRoot is false because ListView adds the row
                // itself.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.indice_highlight_list_item2_new, parent, false);

                holder.highlight_message = convertView.findViewById(R.id.highlight_message);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            if (item != null) {
                holder.highlight_message.setText(item.getContent());
                // A recycled row drops the previous item's colour first.
                holder.highlight_message.setBackgroundResource(0);
                // The ifs are independent, but the constants all differ, so at most one matches.
                // "HIGHLIGHT_YELLOW" still picks yellow because case is ignored, while an unknown
                // value such as "highlight_purple" keeps the cleared background.
                if (item.getTypeHighlight() != null) {
                    if (item.getTypeHighlight().equalsIgnoreCase(HighlightNew.TYPE_HIGHLIGHT_YELLOW_VALUE))
                        holder.highlight_message.setBackgroundResource(R.color.highlight_yellow);
                    if (item.getTypeHighlight().equalsIgnoreCase(HighlightNew.TYPE_HIGHLIGHT_GREEN_VALUE))
                        holder.highlight_message.setBackgroundResource(R.color.highlight_green);
                    if (item.getTypeHighlight().equalsIgnoreCase(HighlightNew.TYPE_HIGHLIGHT_BLUE_VALUE))
                        holder.highlight_message.setBackgroundResource(R.color.highlight_blue);
                    if (item.getTypeHighlight().equalsIgnoreCase(HighlightNew.TYPE_HIGHLIGHT_PINK_VALUE))
                        holder.highlight_message.setBackgroundResource(R.color.highlight_pink);
                    if (item.getTypeHighlight().equalsIgnoreCase(HighlightNew.TYPE_HIGHLIGHT_RED_VALUE))
                        holder.highlight_message.setBackgroundResource(R.color.highlight_red);
                    if (item.getTypeHighlight().equalsIgnoreCase(HighlightNew.TYPE_HIGHLIGHT_ORANGE_VALUE))
                        holder.highlight_message.setBackgroundResource(R.color.highlight_orange);
                    if (item.getTypeHighlight().equalsIgnoreCase(HighlightNew.TYPE_HIGHLIGHT_UNDERLINE_VALUE))
                        holder.highlight_message.setBackgroundResource(R.color.highlight_under);
                    if (item.getTypeHighlight().equalsIgnoreCase(HighlightNew.TYPE_HIGHLIGHT_DASHED_VALUE))
                        holder.highlight_message.setBackgroundResource(R.color.highlight_dashed);

                }
            }
            return convertView;
        }
    }

}
