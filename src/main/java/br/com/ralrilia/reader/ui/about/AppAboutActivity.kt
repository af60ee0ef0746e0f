/*
 * Shows the about screen from an inflated view-binding layout whose toolbar serves as the action
 * bar, with an up arrow that acts like the back button. Each time the screen comes to the
 * foreground it reports its screen name through FUtils.
 */
package br.com.ralrilia.reader.ui.about

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.databinding.ActivityAppAboutBinding
import br.com.ralrilia.reader.utils.FUtils

class AppAboutActivity: AppCompatActivity() {
    private lateinit var binding: ActivityAppAboutBinding
    private var mToolbar: ActionBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The toolbar must be installed as the support action bar before the supportActionBar
        // calls below, or they would find no bar and do nothing.
        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
    }

    override fun onResume() {
        super.onResume()
        // Called in onResume rather than onCreate, so the name is reported again whenever the user
        // comes back to this screen.
        FUtils.instance().setScreenName("Sobre o Aplicativo")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow set in onCreate reports the platform home id, so it is handled as a back
        // press; other items go to the default handling.
        if (item.itemId == android.R.id.home) {
            this.onBackPressed();
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
}
