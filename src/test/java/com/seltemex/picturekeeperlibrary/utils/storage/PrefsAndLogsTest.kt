package com.seltemex.picturekeeperlibrary.utils.storage

import android.os.Build
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.User
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UserResponse
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.PhotoPermissionState
import com.seltemex.picturekeeperlibrary.utils.TEST_EMAIL
import com.seltemex.picturekeeperlibrary.utils.logging.TrackedError
import com.seltemex.picturekeeperlibrary.utils.logging.fetchErrorsDetectedInLast30Days
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.recordTrackedError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The stored state the sign-in, product choice, KeepSafe and support jobs rest on: the preferences
 * written under one name and read under another, the error log kept for support, and the device
 * list that names the phone.
 */
@RunWith(RobolectricTestRunner::class)
class PrefsAndLogsTest {

    /**
     * A Prefs of this test's own: the app-wide prefs outlives a test, and these tests must neither
     * see another test's values nor leave theirs behind.
     */
    private lateinit var testPrefs: Prefs

    @Before
    fun setUp() {
        App.appContext.getSharedPreferences("PictureKeeper", 0).edit().clear().commit()
        testPrefs = Prefs(App.appContext)
    }

    @Test
    fun signingInStoresTheAccountTheKeepSafeIdsAreDerivedFrom() {
        testPrefs.setUserPrefsFromApiResponse(
            UserResponse(
                status = "success",
                user = User(42, "ann@mail.example", "Ann", "Lee", "1990-01-02", "2024-05-06 07:08:09"),
                token = "token-1",
                message = null
            )
        )

        assertEquals(42, testPrefs.pkcUserId)
        assertEquals("ann@mail.example", testPrefs.userEmail)
        assertEquals("Ann Lee", "${testPrefs.userFirstName} ${testPrefs.userLastName}")
        assertEquals("token-1", testPrefs.userToken)
        assertEquals("2024-05-06 07:08:09", testPrefs.pkcAccountCreationDate)
        assertEquals(testPrefs.userEmail, testPrefs.user.email)
    }

    @Test
    fun theProductSelectorsChoiceIsKeptInEveryModuleAndTheUbValuesOnlyInUb() {
        // This build is a PK module.
        assertEquals(Prefs.UserSelectedProduct.NONE_SELECTED, testPrefs.userSelectedProduct)

        testPrefs.userSelectedProduct = Prefs.UserSelectedProduct.MAX
        assertEquals(Prefs.UserSelectedProduct.MAX, testPrefs.userSelectedProduct)

        assertThrows(RuntimeException::class.java) {
            testPrefs.userSelectedProduct = Prefs.UserSelectedProduct.UB_SSD
        }
        assertEquals(Prefs.UserSelectedProduct.MAX, testPrefs.userSelectedProduct)
    }

    @Test
    fun trackedErrorsAreCountedPerErrorForTheSupportReport() {
        // The error log is the app's one database, which other tests' backups also write to, so
        // only this test's additions are compared.
        val notMountableBefore = occurrencesInReport(TrackedError.DRIVE_NOT_MOUNTABLE)
        val temperatureBefore = occurrencesInReport(TrackedError.HIGH_PHONE_TEMPERATURE)

        recordTrackedError(TrackedError.DRIVE_NOT_MOUNTABLE)
        recordTrackedError(TrackedError.DRIVE_NOT_MOUNTABLE)
        recordTrackedError(TrackedError.HIGH_PHONE_TEMPERATURE)

        assertEquals(notMountableBefore + 2, occurrencesInReport(TrackedError.DRIVE_NOT_MOUNTABLE))
        assertEquals(temperatureBefore + 1, occurrencesInReport(TrackedError.HIGH_PHONE_TEMPERATURE))
        assertTrue(fetchErrorsDetectedInLast30Days().any { it.startsWith("ID 20: Drive is not mountable. ") })
    }

    /** The count the support report gives for the error, 0 when it has no line for it. */
    private fun occurrencesInReport(error: TrackedError): Int =
        fetchErrorsDetectedInLast30Days()
            .firstOrNull { it.startsWith("ID ${error.errorId}: ") }
            ?.let { Regex("""\((\d+) occurrences?,""").find(it)?.groupValues?.get(1)?.toInt() }
            ?: 0

    @Test
    fun theShippedDeviceListNamesAKnownPhone() {
        var device: Device? = null
        var missing: Device? = Device(0, null, null, "", "")
        // Room refuses queries on the main thread, which is the test's thread under Robolectric.
        val lookup = Thread {
            val dao = getDeviceNameDatabase(App.appContext).deviceNameDao
            device = dao.findDevice("panther", "Pixel 7")
            missing = dao.findDevice(Build.DEVICE, "no such model")
        }
        lookup.start()
        lookup.join()

        assertEquals("Pixel 7", device?.marketingName)
        assertNull(missing)
    }
}
