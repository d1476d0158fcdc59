package com.seltemex.picturekeeperlibrary.ui.mainActivity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.ActivityMainBinding
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.ScanFilesOnDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.CameraOptionsFragment
import com.seltemex.picturekeeperlibrary.ui.HomeFragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupHomeFragment
import com.seltemex.picturekeeperlibrary.ui.backupOptions.BackupOptionsBottomSheet
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatViewMode
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.SafPermissionAndroid10Fragment
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.SafPermissionAndroid11Fragment
import com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.RevenueCatRepository
import com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.fetchKeepSafeTabRootFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel.MainActivityEvent
import com.seltemex.picturekeeperlibrary.ui.noDrive.NoDriveFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.SettingsFragment
import com.seltemex.picturekeeperlibrary.utils.ACTION_USB_ACCESS_PERMISSION
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_SAF_PERMISSION
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.logPersistedUriIsWrongEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logPopAllBackStackExceptionEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logUserFailedSafPermissionGrantEvent
import kotlinx.coroutines.launch

/**
 * The main screen: a bottom navigation of tabs over one fragment container. Fragments navigate by
 * sending events through [MainViewModel]; this activity performs them on its own back stack, in
 * which each fragment is added on top of the one below, so popping reveals it unchanged.
 */
class MainActivity : BaseActivity() {

    lateinit var binding: ActivityMainBinding
    val mainViewModel: MainViewModel by viewModels()

    /** The fragments in the container, bottom (the tab's root) first. */
    val fragmentBackStack = mutableListOf<BaseFragment>()

    /** Fragments that asked not to be kept under the next fragment added on top of them. */
    private val fragmentsNotOnBackStack = mutableSetOf<BaseFragment>()

    /**
     * How many of the next permission results belong to a fragment that requested them itself;
     * while above zero, this activity leaves the result alone.
     */
    var letFragmentHandlePermissionResultCount = 0

    private var selectedTabIndex = -1

    /** Hands the USB and media broadcasts to PKDrive. */
    private var usbReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The back stack is rebuilt below, so the fragments of a recreated activity aren't
        // restored: they would attach before the binding exists, and stand beside the new ones.
        super.onCreate(null)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.bottomNavigationView.setOnItemSelectedListener { item ->
            val index = TAB_MENU_ITEM_IDS.indexOf(item.itemId)
            if (index != selectedTabIndex) showTab(index)
            true
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dismissProgressDialog()
                when {
                    fragmentBackStack.size > 1 -> removeTopFragments(1)
                    // Back on another tab's root goes to the home tab first.
                    selectedTabIndex != 0 -> setBottomNavigationViewIndex(0)
                    else -> finish()
                }
            }
        })

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                mainViewModel.getEventFlow().collect { event -> onEvent(event) }
            }
        }

        // A user who has just signed in has RevenueCat configured here, before any KeepSafe screen.
        RevenueCatRepository.configureRevenueCat()
        setBottomNavigationViewIndex(0)

        initializeUsbRecognition(true)
        PKDrive.instance.driveStateMediator.observe(this) { driveState -> onDriveStateChanged(driveState) }
        // A drive attached while the app was closed starts it through the manifest's filter;
        // shares, redemption links and notification taps arrive forwarded.
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent == null || handleForwardedIntent(intent)) return
        handleUsbIntent(intent)
    }

    override fun onDestroy() {
        usbReceiver?.let { unregisterReceiver(it) }
        usbReceiver = null
        super.onDestroy()
    }

    private fun handleUsbIntent(intent: Intent?) {
        if (intent?.action == UsbManager.ACTION_USB_DEVICE_ATTACHED) {
            PKDrive.instance.onReceiveUsbMountEvent(this, intent)
        }
    }

    /**
     * Looks for a drive that is already attached; with [shouldRegisterReceiver], first starts
     * listening for drives being attached, mounted and detached. Manual backups don't use a drive.
     */
    fun initializeUsbRecognition(shouldRegisterReceiver: Boolean) {
        if (App.isManualBackup) return
        if (shouldRegisterReceiver && usbReceiver == null) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    PKDrive.instance.onReceiveUsbMountEvent(context, intent)
                }
            }
            val usbFilter = IntentFilter().apply {
                addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
                addAction(ACTION_USB_ACCESS_PERMISSION)
            }
            // Media broadcasts carry a file: address, so only a filter with that scheme gets them.
            val mediaFilter = IntentFilter().apply {
                addAction(Intent.ACTION_MEDIA_MOUNTED)
                addAction(Intent.ACTION_MEDIA_UNMOUNTED)
                addAction("BROADCAST_PK_UNMOUNTED")
                addDataScheme("file")
            }
            ContextCompat.registerReceiver(this, receiver, usbFilter, ContextCompat.RECEIVER_EXPORTED)
            ContextCompat.registerReceiver(this, receiver, mediaFilter, ContextCompat.RECEIVER_EXPORTED)
            usbReceiver = receiver
        }
        PKDrive.instance.getConnectedUsbDevice()
    }

    /**
     * Moves the drive on through its checks, and shows the drive screens in place of the home
     * tab while the drive isn't ready.
     */
    private fun onDriveStateChanged(driveState: DriveState) {
        if (App.isManualBackup) return
        logMessage(TAG, "Drive state: $driveState")
        when (driveState) {
            DriveState.USB_DETECTED -> PKDrive.instance.getConnectedUsbDevice()
            DriveState.CHECKING_SAF_PERMISSION -> lifecycleScope.launch { PKDrive.instance.checkIfDriveIsWritable(this@MainActivity) }
            // A drive read already (the activity was rebuilt) is ready again without a new scan.
            DriveState.SAF_PERMISSION_GRANTED ->
                if (ScanFilesOnDrive.instance.status == ScanFilesOnDrive.ScanFilesStatus.COMPLETE) {
                    PKDrive.instance.driveState.postValue(DriveState.USB_READY)
                } else {
                    lifecycleScope.launch { ScanFilesOnDrive.instance.scanDrive() }
                }
            else -> {}
        }
        val root = fragmentBackStack.firstOrNull()
        val driveScreen = fetchDriveScreenFragment()
        if (driveScreen != null) {
            // The drive screens take over from any tab while the drive isn't ready.
            if (root?.javaClass != driveScreen.javaClass) setBottomNavigationViewIndex(0)
        } else if (root is NoDriveFragment || root is SafPermissionAndroid10Fragment || root is SafPermissionAndroid11Fragment) {
            // Once it is ready, the tab that showed a drive screen shows its own root.
            setBottomNavigationViewIndex(selectedTabIndex)
        }
    }

    private fun onEvent(event: MainActivityEvent) {
        when (event) {
            is MainActivityEvent.AddFragment -> addFragment(event.fragment, event.useSlideAnimation, event.addToBackStack)
            is MainActivityEvent.ReplaceCurrentFragment -> {
                removeFragments(1)
                addFragment(event.fragment, true, true)
            }
            MainActivityEvent.RemoveCurrentFragment -> removeTopFragments(1)
            is MainActivityEvent.RemoveTopFragments -> removeTopFragments(event.count)
            is MainActivityEvent.RemoveTopFragmentsAndReplace -> {
                removeFragments(event.count)
                addFragment(event.fragment, true, true)
            }
            is MainActivityEvent.ShowBackupOptions ->
                BackupOptionsBottomSheet().show(supportFragmentManager, BackupOptionsBottomSheet::class.java.simpleName)
        }
    }

    private fun addFragment(fragment: BaseFragment, useSlideAnimation: Boolean, addToBackStack: Boolean) {
        fragmentBackStack.lastOrNull()?.let { if (it in fragmentsNotOnBackStack) removeFragments(1) }
        val transaction = supportFragmentManager.beginTransaction()
        if (useSlideAnimation) {
            transaction.setCustomAnimations(
                R.anim.fade_in_and_slide_in_from_right,
                R.anim.fade_out_and_slide_out_to_left
            )
        }
        // The fragment below stays, hidden, in a back-stack entry of the FragmentManager, so that
        // popping shows it as it was and the screens' back-stack listeners hear of both.
        fragmentBackStack.lastOrNull()?.let { below -> transaction.hide(below).addToBackStack(null) }
        transaction.add(R.id.container, fragment, fragment.javaClass.simpleName).commit()
        fragmentBackStack.add(fragment)
        if (!addToBackStack) fragmentsNotOnBackStack.add(fragment)
        updateSystemUiAfterNavigating()
    }

    /**
     * Removes up to [count] fragments from the top and shows the one below them. As with the
     * FragmentManager's popBackStack, that is done once the caller's turn ends.
     */
    private fun removeFragments(count: Int) {
        val root = fragmentBackStack.firstOrNull()
        fragmentBackStack.takeLast(count.coerceIn(0, fragmentBackStack.size)).asReversed().forEach {
            // Each fragment above the root came in a back-stack entry; the root came without one.
            if (it === root) supportFragmentManager.beginTransaction().remove(it).commit()
            else supportFragmentManager.popBackStack()
            fragmentBackStack.remove(it)
            fragmentsNotOnBackStack.remove(it)
        }
    }

    /**
     * Removes the [count] fragments on top. Reaching the tab's root rebuilds it, since what it
     * shows may have changed (KeepSafe's root follows the subscription); a root that would come
     * back the same gives way to the home tab, as Back does.
     */
    private fun removeTopFragments(count: Int) {
        if (count < fragmentBackStack.size) {
            removeFragments(count)
            updateSystemUiAfterNavigating()
            return
        }
        val root = fetchTabRootFragment(selectedTabIndex)
        if (fragmentBackStack.firstOrNull()?.javaClass == root.javaClass) {
            setBottomNavigationViewIndex(0)
        } else {
            removeFragments(fragmentBackStack.size)
            addFragment(root, false, true)
        }
    }

    /** Removes every fragment above the current tab's root. */
    fun popAllBackStack() {
        try {
            removeFragments(fragmentBackStack.size - 1)
            updateSystemUiAfterNavigating()
        } catch (e: IllegalStateException) {
            logPopAllBackStackExceptionEvent("popAllBackStack failed: ${e.message}")
        }
    }

    /** Selects tab [index] and shows its root screen, dropping the current back stack. */
    fun setBottomNavigationViewIndex(index: Int = 0) {
        if (binding.bottomNavigationView.selectedItemId != TAB_MENU_ITEM_IDS[index]) {
            selectedTabIndex = index
            binding.bottomNavigationView.selectedItemId = TAB_MENU_ITEM_IDS[index]
        }
        showTab(index)
    }

    private fun showTab(index: Int) {
        logMessage(TAG, "Showing tab $index")
        selectedTabIndex = index
        // The old tab's screens go once this call is done: a screen that switches tabs (after a
        // save, or a product change) goes on using its activity after the call.
        removeFragments(fragmentBackStack.size)
        addFragment(fetchTabRootFragment(index), false, true)
    }

    private fun fetchTabRootFragment(index: Int): BaseFragment {
        if (index == 0 || index == 2) fetchDriveScreenFragment()?.let { return it }
        return when (index) {
            1 -> CameraOptionsFragment()
            2 -> DriveFileFlatFragment.newInstance(DriveFileFlatViewMode.PHOTOS, "")
            3 -> fetchKeepSafeTabRootFragment()
            4 -> SettingsFragment()
            else -> if (App.isManualBackup) ManualBackupHomeFragment() else HomeFragment()
        }
    }

    /**
     * The drive screen that takes the place of home and of the drive's files while the drive
     * isn't ready; null when it is, and in manual-backup mode, which uses no drive.
     */
    private fun fetchDriveScreenFragment(): BaseFragment? {
        if (App.isManualBackup) return null
        return when (PKDrive.instance.driveStateMediator.value) {
            DriveState.USB_READY -> null
            DriveState.MISSING_SAF_PERMISSION ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) SafPermissionAndroid11Fragment()
                else SafPermissionAndroid10Fragment()
            else -> NoDriveFragment()
        }
    }

    /** Home's "Start Backup" / "Resume Backup". */
    fun startBackupButtonPressed() = onStartBackupButtonPressed()

    fun requestPermissionsAndMaybeNavigate(requestCode: Int) = requestBackupPermissionsAndMaybeNavigate(requestCode)

    /** Tells the user itself when the phone's storage is too low. */
    fun isPhoneStorageTooLowToBackUp(): Boolean = checkPhoneStorageTooLowToBackUp()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (letFragmentHandlePermissionResultCount > 0) {
            letFragmentHandlePermissionResultCount -= 1
            return
        }
        onBackupPermissionsResult(requestCode, permissions, grantResults)
    }

    @Deprecated("The drive screens ask for the drive's folder with startActivityForResult.")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SAF_PERMISSION) {
            onDriveFolderPicked(resultCode, data)
        } else {
            onBackupActivityResult(requestCode, resultCode, data)
        }
    }

    /** The folder the user granted must be the drive's root; anything else leaves the grant missing. */
    private fun onDriveFolderPicked(resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode != Activity.RESULT_OK || uri == null) {
            logUserFailedSafPermissionGrantEvent("The drive's folder was not granted")
            return
        }
        contentResolver.takePersistableUriPermission(
            uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        if (PKDrive.instance.driveHasSafPermission(this, uri)) {
            prefs.lastRecordedPersistableUri = uri.toString()
            lifecycleScope.launch { PKDrive.instance.checkIfDriveIsWritable(this@MainActivity) }
        } else {
            logPersistedUriIsWrongEvent("The granted folder is not the drive's root: $uri")
        }
    }

    fun setBottomNavigationViewVisibility(visibility: Int) {
        binding.bottomNavigationView.visibility = visibility
    }

    /** Applies the top fragment's system-bar colours and bottom-navigation wish. */
    fun updateSystemUiAfterNavigating() {
        val fragment = fragmentBackStack.lastOrNull() ?: return
        window.statusBarColor = getColor(fragment.statusBarColor)
        insetsController?.isAppearanceLightStatusBars = fragment.isStatusBarColorLight
        window.navigationBarColor = getColor(fragment.navigationBarColor)
        insetsController?.isAppearanceLightNavigationBars = fragment.isNavigationBarColorLight
        when (fragment.bottomNavigationViewVisibility) {
            BottomNavigationViewVisibility.VISIBLE -> setBottomNavigationViewVisibility(View.VISIBLE)
            BottomNavigationViewVisibility.GONE -> setBottomNavigationViewVisibility(View.GONE)
            BottomNavigationViewVisibility.UNCHANGED -> {}
        }
    }

    override fun showProgressDialogWithMessage(title: String, withDelay: Boolean, isCancelable: Boolean) {
        val progressView = binding.progressViewWithText
        progressView.progressMessageTextView.text = title
        progressView.progressMessageTextView.visibility = if (title.isBlank()) View.GONE else View.VISIBLE
        progressView.root.setOnClickListener { if (isCancelable) dismissProgressDialog() }
        progressView.root.bringToFront()
        progressView.root.visibility = View.VISIBLE
    }

    override fun dismissProgressDialog() {
        binding.progressViewWithText.root.visibility = View.GONE
    }

    companion object {
        /** The bottom navigation's items, in tab-index order. */
        private val TAB_MENU_ITEM_IDS = listOf(
            R.id.navigation_home,
            R.id.navigation_camera,
            R.id.navigation_drive_files,
            R.id.navigation_keep_safe,
            R.id.navigation_settings
        )
    }
}
