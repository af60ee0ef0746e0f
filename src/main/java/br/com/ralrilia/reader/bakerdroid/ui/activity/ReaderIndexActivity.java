/*
 * Shows the reader's index as a list of lesson titles; a tap passes the entry's href to the shared
 * CustomCenterListener and closes the screen. show stores the list in a static field, starts the
 * screen and applies a slide transition. onCreate binds the list through IndexAdapter and applies
 * night or day colours from Prefs to the system bars, toolbar, up arrow and list. Rows show only
 * lessonTitle.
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
import br.com.ralrilia.reader.bakerdroid.model.IndexReader;
import br.com.ralrilia.reader.bakerdroid.util.Prefs;

import java.util.List;
import java.util.Objects;

public class ReaderIndexActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {


    /**
     * Static like the highlight screen's list: it keeps the last list given to show across
     * instances.
     */
    private static List<IndexReader> mList;
    private ListView mListIndex;
    private Prefs mPrefs;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private boolean nightMode;


    /**
     * Same static hand-off through mList, set before the start (a screen recreated without it
     * closes). overridePendingTransition must follow startActivity immediately to apply the slide
     * animation.
     */
    public static void show(AppCompatActivity activity, List<IndexReader> list) {

        Intent intent = new Intent(activity, ReaderIndexActivity.class);
        mList = list;
        // No NEW_TASK flag here, because the caller is always an Activity.
        ActivityCompat.startActivity(activity, intent, null);
        activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mList == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_reader_index);
        // Must follow setContentView and precede the colour branch, which uses both toolbar and
        // the action bar installed here.
        setToolBar();


        mListIndex = (ListView) findViewById(R.id.listIndex);
        IndexAdapter adapter = new IndexAdapter(this, mList);
        mListIndex.setAdapter(adapter);
        mListIndex.setOnItemClickListener(this);



        mPrefs = new Prefs(getApplicationContext());
        // A missing key reads as false, so the day branch is the default.
        nightMode = mPrefs.getPreferences().getBoolean("fontsMenuNightMode", false);

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (nightMode) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.nightmode_color));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.nightmode_color));
            mListIndex.setBackgroundColor(ContextCompat.getColor(this, R.color.nightmode_color));
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.nightmode_color));
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.back_default_color));
            // requireNonNull relies on setToolBar having installed the action bar. Each mode sets
            // its own up icon so it contrasts with its toolbar colour.
            Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        } else {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.default_toolbar_icon_color));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.default_toolbar_icon_color));
            Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            // Unlike the highlight screen, the day branch also paints the toolbar and its title,
            // so both modes fully override the layout colours.
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.back_default_color));
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.nightmode_color));
            mListIndex.setBackgroundColor(ContextCompat.getColor(this, R.color.back_default_color));
        }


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

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Items other than Up are also reported as handled.
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        IndexReader index = (IndexReader) parent.getItemAtPosition(position);
        // Only href leaves this screen, and the listener is called before finish.
        CustomCenterListener.getInstance().indexSelected(index.href);

        finish();

    }


    private static class ViewHolder {
        TextView title, subtitle, href;
    }

    public class IndexAdapter extends ArrayAdapter<IndexReader> {


        public IndexAdapter(Context context, List<IndexReader> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            IndexReader item = getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.indice_list_item, parent, false);

                holder.title = (TextView) convertView.findViewById(R.id.lessonTitle);
                convertView.setTag(holder);

                // The text colour is set only when a row is inflated; recycled rows keep it
                // because nightMode does not change during this activity's life. The adapter is
                // attached before nightMode is read, but getView first runs at layout after
                // onCreate returns, so the flag is already set by then.
                if (nightMode) {
                    holder.title.setTextColor(ContextCompat.getColor(getContext(), R.color.back_default_color));
                } else {
                    holder.title.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                }

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(item.lessonTitle);

            return convertView;
        }
    }

}
