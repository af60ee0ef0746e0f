package br.com.ralrilia.reader.ui.login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import br.com.ralrilia.reader.databinding.ActivityLogin2Binding

class LoginActivity2 : AppCompatActivity() {

    private lateinit var binding: ActivityLogin2Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLogin2Binding.inflate(layoutInflater)
        setContentView(binding.root)

        // After recreation the fragment manager restores the login fragment with its state.
        if (savedInstanceState == null) loadFragment(LoginFragment.newInstance(), "LOGIN")

    }

    // region Fragment
    private fun loadFragment(fragment: Fragment, tag: String) {
        val transaction = supportFragmentManager.beginTransaction()
        // Replace rather than add, so the container never holds two copies.
        transaction.replace(binding.frameContainer.id, fragment, tag)
        // Commit is asynchronous; the fragment attaches later.
        transaction.commit()
    }
    // endregion

}
