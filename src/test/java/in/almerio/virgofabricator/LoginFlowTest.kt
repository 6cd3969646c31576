/*
 * Drives the login flow on Robolectric against a local MockWebServer. The mobile screen posts the
 * typed number; the OTP screen posts the mobile from its intent extra together with the typed
 * code, and a successful answer must fill shared preferences and open the main screen. Each test
 * enqueues its canned JSON answers before the click, because the click sends the request. It then
 * waits for the started activity or dialog and inspects the recorded request. setUp resets static
 * screen state, and the tests also check what must not happen: no request, no navigation and no
 * stored values.
 */
package `in`.almerio.virgofabricator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import `in`.almerio.virgofabricator.activity.LoginActivity
import `in`.almerio.virgofabricator.activity.MainActivity
import `in`.almerio.virgofabricator.activity.OTPActivity
import `in`.almerio.virgofabricator.model.LoginResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Login (mobile), OTP and the preferences they fill, with MockWebServer as the API. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    private lateinit var server: MockWebServer
    /**
     * Read afresh on each use, so it always refers to the application Robolectric creates for the
     * running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a field, so each assertion reads the preferences as they stand at that
     * moment.
     */
    private val prefs get() = context.getSharedPreferences("in.almerio.virgofabricator.Virgo Fabricator", Context.MODE_PRIVATE)
    /**
     * The userinfo object of a successful login answer. Its id, region_id, customer_type and
     * access_token reappear as the stored values checked in otpLogsInStoresTheUserAndOpensMain,
     * where the expected map holds 2 under both customerType and UserType.
     */
    private val user = """{"id":1,"name":"Ramesh Sharma","mobile":"9876543210","firm_name":"Sharma Fabrication Works",
        "region_id":1,"customer_type":2,"access_token":"tok-1"}"""

    @Before fun setUp() {
        server = apiServer()
        // Both are static fields, so a user or tab left by an earlier test would otherwise carry
        // over.
        OTPActivity.userInfo = LoginResponse.UserInfo()
        MainActivity.tabPosition = 0
    }

    @After fun tearDown() = server.shutdown()

    /**
     * Both screens use the edtMobile and btnGetOtp ids, so one helper types the mobile on the
     * login screen and the code on the OTP screen. setup() first runs the activity through create,
     * start and resume.
     */
    private fun <T : Activity> submit(cls: Class<T>, text: String, intent: Intent? = null): T {
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        activity.findViewById<EditText>(R.id.edtMobile).setText(text)
        activity.findViewById<Button>(R.id.btnGetOtp).performClick()
        return activity
    }

    /**
     * The OTP screen takes the mobile from this extra and sends it with the code, as the expected
     * login body shows.
     */
    private fun otpIntent() = Intent(context, OTPActivity::class.java).putExtra("mobile", "9876543210")

    @Test
    fun validMobileAsksForOtpAndOpensOtpScreen() {
        server.enqueue(json("""{"status":"success","message":"OTP sent"}"""))
        val login = submit(LoginActivity::class.java, "9876543210")
        waitFor { shadowOf(login).peekNextStartedActivity() != null }

        // takeRequest returns the first recorded request. The form body is compared as a set of
        // key=value pairs, so field order does not matter.
        val request = server.takeRequest()
        assertEquals("/api/loginvalidation", request.path)
        assertEquals(setOf("mobile=9876543210", "provider=customer"), request.body.readUtf8().split("&").toSet())
        val next = shadowOf(login).nextStartedActivity
        assertEquals(OTPActivity::class.java.name, next.component!!.className)
        assertEquals("9876543210", next.getStringExtra("mobile"))
    }

    @Test
    fun otpLogsInStoresTheUserAndOpensMain() {
        server.enqueue(json("""{"status":"success","message":"Login successful","userinfo":$user}"""))
        val otp = submit(OTPActivity::class.java, "123456", otpIntent())
        waitFor { shadowOf(otp).peekNextStartedActivity() != null }

        val body = server.takeRequest().also { assertEquals("/api/login", it.path) }.body.readUtf8()
        assertEquals(setOf("mobile=9876543210", "provider=customer", "password=123456"), body.split("&").toSet())
        // Every value lands in the one file named packageName + "." + app_name.
        assertEquals(mapOf("regionId" to "1", "customerType" to "2", "UserId" to "1", "UserType" to "2",
            "AccessToken" to "tok-1"), prefs.all.filterKeys { it != "USERINFO" })
        // USERINFO holds the whole user as a JSON string, so it is left out of the exact map above
        // and checked only for one field.
        assertTrue(prefs.getString("USERINFO", "")!!.contains("\"firm_name\":\"Sharma Fabrication Works\""))

        val next = shadowOf(otp).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The started intent is replayed into a real MainActivity, to check that its drawer shows
        // the stored name and mobile.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals("Ramesh Sharma", main.findViewById<TextView>(R.id.tvDrawerName).text.toString())
        assertEquals("9876543210", main.findViewById<TextView>(R.id.tvDrawerMobile).text.toString())
    }

    @Test
    fun emptyOrShortInputShowsItsToastAndSendsNothing() {
        // Empty input fails the first check. The nine-digit retry below passes that check and
        // fails the length check, so the two toasts show the order of the checks.
        val login = submit(LoginActivity::class.java, "")
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.edtMobile).setText("987654321")
        login.findViewById<Button>(R.id.btnGetOtp).performClick()
        assertEquals("Please enter 10 digit Number", ShadowToast.getTextOfLatestToast())

        val otp = submit(OTPActivity::class.java, "", otpIntent())
        assertEquals("Please enter OTP", ShadowToast.getTextOfLatestToast())

        // None of the three rejected inputs opened a progress dialog, started a screen or reached
        // the server.
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(shadowOf(otp).nextStartedActivity)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun errorBodiesShowTheServerMessage() {
        // Answers are served in enqueue order: the 404 goes to the mobile check and the 401 to the
        // OTP login. Each alert takes its title from status and its text from message.
        server.enqueue(json("""{"status":"failed","message":"This mobile number is not registered"}""", 404))
        server.enqueue(json("""{"status":"failed","message":"Invalid OTP"}""", 401))

        val login = submit(LoginActivity::class.java, "9000000000")
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val loginAlert = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("This mobile number is not registered", loginAlert.message.toString())
        assertEquals("failed", loginAlert.title.toString())
        assertNull(shadowOf(login).nextStartedActivity)

        val otp = submit(OTPActivity::class.java, "000000", otpIntent())
        // The wait keys on the new message because the first alert stays the latest one until the
        // second answer is shown.
        waitFor { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString() == "Invalid OTP" }
        assertNull(shadowOf(otp).nextStartedActivity)
        // A refused OTP must store nothing at all.
        assertTrue(prefs.all.isEmpty())
    }

    @Test
    fun unreachableServerClosesTheProgressAndStaysOnScreen() {
        // With the server shut down, every request from both screens fails to connect.
        server.shutdown()
        for (start in listOf({ submit(LoginActivity::class.java, "9876543210") },
            { submit(OTPActivity::class.java, "123456", otpIntent()) })) {
            // Cleared for each screen, so the toast awaited below comes from this screen's
            // failure.
            ShadowToast.reset()
            val activity = start()
            // The progress dialog is already showing right after the click, before any failure is
            // reported.
            val progress = ShadowDialog.getLatestDialog()
            assertTrue(progress.isShowing)
            // ApiClient shows the failure's message, then hands (null, message) to the screen.
            waitFor { ShadowToast.getTextOfLatestToast() != null && !progress.isShowing }
            assertNull(shadowOf(activity).nextStartedActivity)
            assertFalse(activity.isFinishing)
        }
        assertTrue(prefs.all.isEmpty())
    }
}
