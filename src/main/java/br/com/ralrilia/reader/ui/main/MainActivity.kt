/*
 * Hosts the app's three bottom-navigation tabs and starts both the shared book load and the in-app
 * update check. onCreate turns on Firestore offline persistence, builds a query on the books
 * collection ordered by order descending, and hands it to MainViewModel, which fills the companion
 * bookList. Tab taps swap fragments in one container through loadFragment. Each onStart asks Play
 * for update info, may launch a flexible update and registers the install listener that onStop
 * removes, so the two calls stay paired for each visible period. A finished download shows a
 * Snackbar whose action installs it.
 */
package br.com.ralrilia.reader.ui.main

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.databinding.ActivityMain3Binding
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.model.Book
import br.com.ralrilia.reader.model.Category
import br.com.ralrilia.reader.ui.fragment.mainFragment.library.LibraryFragment3
import br.com.ralrilia.reader.ui.fragment.mainFragment.store.StoreFragment4
import br.com.ralrilia.reader.ui.fragment.mainFragment.support.SettingsFragment2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.Query
import java.lang.reflect.InvocationTargetException
import timber.log.Timber

/**
 * Registers itself with CentralCustomListener in onCreate, so a close request from elsewhere
 * reaches onCloseApplication and finishes this activity.
 */
class MainActivity : AppCompatActivity(), CentralCustomListener.OnRefreshDataListener,
    CentralCustomListener.OnCloseApplicationListener {
    //references Firebase
    private lateinit var mFirestore: FirebaseFirestore
    private lateinit var mBooksReference: CollectionReference
    private lateinit var mBooksQuery: Query
    /**
     * Assigned in onCreate before onStart first uses it; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appUpdateManager: AppUpdateManager

    // Mesma instância registrada e removida do AppUpdateManager
    private val installStateUpdatedListener: InstallStateUpdatedListener = installStateUpdateListener()

    companion object {
        private const val REQUEST_CODE_STORAGE = 1
        // Request code passed to startUpdateFlowForResult so the update flow's result can be told
        // apart from other activity results.
        const val REQUEST_CODE_UPDATE = 5

        // These live in the companion, so they outlive any single activity instance. MainViewModel
        // clears and refills them from its Firestore callbacks, and readers see an empty list
        // until the first load succeeds.
        var bookList: MutableList<Book> = ArrayList<Book>()
        var categoriesList: MutableList<Category> = ArrayList<Category>()
    }

    private lateinit var binding: ActivityMain3Binding
    private lateinit var mainViewModel: MainViewModel

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMain3Binding.inflate(layoutInflater)
        setContentView(binding.root)

        //inicialização update plyStore
        appUpdateManager = AppUpdateManagerFactory.create(this)


        // ViewModelProvider keeps the same MainViewModel across configuration changes. The Factory
        // is needed because the constructor takes a Context.
        mainViewModel =
            ViewModelProvider(
                this,
                MainViewModel.Factory(this)
            ).get(
                MainViewModel::class.java
            )

        //inicialização do Firebase
        val settings = FirebaseFirestoreSettings.Builder()
            .setPersistenceEnabled(true)
            .build()

        mFirestore = FirebaseFirestore.getInstance()
        // Firestore accepts settings only before the instance is first used, which is why this
        // call comes before collection().
        mFirestore.setFirestoreSettings(settings)


        //inicializa captura de informações do Firebase
        mBooksReference = mFirestore.collection("books")

        //verifica se os livros estão ativo na plataforma
        mBooksQuery = mBooksReference.whereEqualTo(
            "active",
            true
        ).orderBy("order", Query.Direction.DESCENDING)
        mBooksQuery = mBooksReference.orderBy("order", Query.Direction.DESCENDING)
        // Runs on every onCreate, so a recreated activity fetches the books again.
        mainViewModel.retrieveData(mBooksQuery = mBooksQuery)
        CentralCustomListener.setOnCloseApplicationListener(this)

        requestNotificationPermission()


        // Inicia primeiro fragmento; recriada, a atividade mantém o fragmento restaurado da aba marcada
        if (savedInstanceState == null) loadFragment(StoreFragment4(), "STORE")

        binding.bottomNavigation.setOnNavigationItemSelectedListener(mOnBottomNavItemSelectedListener)
    }

    override fun onStart() {
        super.onStart()
        updatePlayStore()
    }


    // Método para solicitar permissão
    private fun requestNotificationPermission() {
        // The storage write permission is requested only below API 33; on 33 and later nothing is
        // asked here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_CODE_STORAGE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_STORAGE) {
            // An empty grantResults array means the request was interrupted before the user
            // answered, so it counts as not granted.
            if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permissão negada, você pode mostrar uma mensagem ou tomar outras ações

            }
        }
    }

    //
    // Handling when bottom navigation item clicked
    //
    private val mOnBottomNavItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                // Each selection builds a new fragment instance and replaces the current one.
                // Returning true marks the tapped item as selected.
                R.id.bnav_library -> {
                    loadFragment(LibraryFragment3(), "LIBRARY")
                    return@OnNavigationItemSelectedListener true
                }

                R.id.bnav_store -> {
                    loadFragment(StoreFragment4(), "STORE")
                    return@OnNavigationItemSelectedListener true
                }

                R.id.bnav_support -> {
                    loadFragment(SettingsFragment2.newInstance(), "SETTINGS")
                    return@OnNavigationItemSelectedListener true
                }
            }
            // Unknown ids return false, so the bar does not highlight them.
            false
        }


    //
    // Managing Fragments
    //
    private fun loadFragment(fragment: Fragment, tag: String) {
        val fm = supportFragmentManager
        val fragmentTransaction = fm.beginTransaction()
        // replace removes whatever fragment is in frame_container and adds this one under the tag.
        // commit only schedules the change, so it is applied asynchronously.
        fragmentTransaction.replace(R.id.frame_container, fragment, tag)
        fragmentTransaction.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }


    override fun onCloseApplication() {
        finish()
    }

    override fun onRefreshData() {
    }

    private fun updatePlayStore() {
        // The call returns a Task at once; its listeners run on the main thread when Play answers.
        val appUpdateInfoTask = appUpdateManager.getAppUpdateInfo()
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            try {
                // Both conditions are required. For example, if an update is available but only
                // the immediate type is allowed, nothing is started.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        this@MainActivity,
                        AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE),
                        REQUEST_CODE_UPDATE
                    )
                }
            } catch (e: InvocationTargetException) {
                // Both catches only log, so a failed start leaves the app running with no prompt.
                Timber.tag("UpdateError").e(e, "Erro ao iniciar a atualização")
            } catch (e: Exception) {
                Timber.tag("UpdateError").e(e, "Erro inesperado ao iniciar a atualização")
            }
        }.addOnFailureListener { e ->
            Timber.tag("UpdateError").e(e, "Falha ao verificar atualização")

        }

    // Registered on every onStart whatever the check's outcome, which matches the unconditional
    // unregister in onStop.
    appUpdateManager.registerListener(installStateUpdatedListener)
    }

    private fun showUpdateError() {
        Snackbar.make(
            findViewById<View?>(android.R.id.content),
            "Não foi possível verificar atualizações. Tente novamente mais tarde.",
            Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * Called once during field initialisation, so the activity keeps a single listener instance
     * for its whole life.
     */
    private fun installStateUpdateListener(): InstallStateUpdatedListener {
        //criando listener de download da play store
        return InstallStateUpdatedListener { state ->
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                // Only the DOWNLOADED status reacts; pending, downloading, failed and other
                // statuses are ignored.
                showCompleteUpdate()
            }
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the bar up until the user acts or dismisses it. completeUpdate
     * installs the downloaded flexible update and restarts the app.
     */
    private fun showCompleteUpdate() {
        Snackbar.make(
            findViewById<View?>(android.R.id.content),
            "Atualização disponivel",
            Snackbar.LENGTH_INDEFINITE
        ).setAction(
            "Instalar", View.OnClickListener {
                //chamada para a instalação
                appUpdateManager.completeUpdate()
            }).show()
    }

    /**
     * Unregisters before super.onStop, undoing the registration made in onStart.
     */
    override fun onStop() {
        //liberando variavel para o grc
        appUpdateManager.unregisterListener(installStateUpdatedListener)
        super.onStop()
    }
}
