package com.seltemex.picturekeeperlibrary

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.noDrive.NoDriveFragment
import com.seltemex.picturekeeperlibrary.ui.onboarding.AgreementActivity
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** Jobs 1–4: the agreement, signing in, creating an account, and coming back signed in. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Before
    fun startStandIns() = StandIns.start()

    @After
    fun stopStandIns() = StandIns.stop()

    /** A new user's first screens: the agreement, then the intro with its two choices. */
    private fun acceptAgreement(): Activity {
        // launch follows every activity started along the way, so a new user starting at
        // IntroActivity should end on the agreement screen; the assertion checks that.
        val agreement = AppRunner.launch(IntroActivity::class.java)
        assertTrue(agreement is AgreementActivity)
        agreement.findViewById<View>(R.id.buttonAgreeAndContinue).performClick()
        // follow runs the main queue and picks up the activity that the agree click started.
        return AppRunner.follow(agreement)
    }

    /**
     * The id must be on the current screen, or the lookup yields null and the test fails there.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun `accepting the agreement leads to the intro`() {
        val intro = acceptAgreement()
        assertTrue(intro is IntroActivity)
        assertTrue(prefs.prominentAgreementAccepted)
        assertTrue(intro.findViewById<View>(R.id.buttonSignIn).isShown)

        // Turned with the phone, the intro is rebuilt with its one screen, not a second on top.
        val turned = ReflectionHelpers.getField<ActivityController<*>>(shadowOf(intro), "controller").recreate().get() as IntroActivity
        // Runs the work the rebuild queued on the main thread, so the fragment count below sees
        // the restored screen.
        AppRunner.idle()
        assertEquals(1, turned.supportFragmentManager.fragments.count { it is IntroFragment })
    }

    @Test
    fun `signing in with an account the server holds reaches the main screen`() {
        StandIns.pkcApi.addUser("ann@example.com", "secret1", "Ann", "Lee", null)
        val intro = acceptAgreement()
        intro.click(R.id.buttonSignIn)
        // Lets the sign-in form appear before its fields are looked up.
        AppRunner.idle()
        intro.type(R.id.editTextEmail, "ann@example.com")
        intro.type(R.id.editTextPassword, "secret1")
        intro.click(R.id.button_sign_in)

        // The sign-in answer arrives asynchronously, so this polls until the intro starts
        // MainActivity.
        val main = AppRunner.waitForActivity(intro, MainActivity::class.java)
        assertTrue(prefs.isUserLoggedIn)
        assertEquals("ann@example.com", prefs.user.email)
        // No drive is attached, so the no-drive screen takes the place of home.
        assertTrue((main as MainActivity).fragmentBackStack.last() is NoDriveFragment)
    }

    @Test
    fun `a wrong password and an empty email give the app's messages`() {
        StandIns.pkcApi.addUser("ann@example.com", "secret1", "Ann", "Lee", null)
        val intro = acceptAgreement()
        intro.click(R.id.buttonSignIn)
        AppRunner.idle()

        // With both fields empty, the email check fails first and a toast is shown.
        intro.click(R.id.button_sign_in)
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast())

        intro.type(R.id.editTextEmail, "ann@example.com")
        intro.type(R.id.editTextPassword, "wrong-password")
        intro.click(R.id.button_sign_in)
        // The error text is matched exactly, including its two spaces, and it appears only after
        // the server answers.
        AppRunner.waitUntil { "Failed to sign in:  invalid password" in AppRunner.visibleText(intro) }
        assertTrue(intro is IntroActivity && !intro.isFinishing)
    }

    @Test
    fun `creating an account reaches the main screen and the server holds it`() {
        val intro = acceptAgreement()
        intro.click(R.id.buttonCreateAccount)
        AppRunner.idle()
        intro.type(R.id.editTextFirstName, "Bea")
        intro.type(R.id.editTextLastName, "Cruz")
        intro.type(R.id.editTextEmail, "bea@example.com")
        intro.type(R.id.editTextPassword, "secret2")
        intro.type(R.id.editTextConfirmPassword, "secret2")
        intro.click(R.id.button_sign_up)

        AppRunner.waitForActivity(intro, MainActivity::class.java)
        assertEquals("Bea", StandIns.pkcApi.user("bea@example.com")?.firstName)
        assertTrue(prefs.isUserLoggedIn)
    }

    @Test
    fun `a signed-in user who starts the app again goes straight to the main screen`() {
        StandIns.pkcApi.addUser("ann@example.com", "secret1", "Ann", "Lee", null)
        val intro = acceptAgreement()
        intro.click(R.id.buttonSignIn)
        AppRunner.idle()
        intro.type(R.id.editTextEmail, "ann@example.com")
        intro.type(R.id.editTextPassword, "secret1")
        intro.click(R.id.button_sign_in)
        AppRunner.waitForActivity(intro, MainActivity::class.java)

        // The sign-in stored in prefs should send a second launch straight to MainActivity,
        // without the agreement or the intro.
        assertTrue(AppRunner.launch(IntroActivity::class.java) is MainActivity)
    }
}
