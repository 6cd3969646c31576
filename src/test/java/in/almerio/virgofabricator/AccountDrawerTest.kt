/*
 * Runs MainActivity under Robolectric against a MockWebServer. Before each test, a logged-in user
 * is seeded both into the static OTPActivity.userInfo and into the preferences. The logout test
 * follows the confirm dialog to the server request, the emptied preferences and the started login
 * screen. The profile test follows the drawer header's intent into ProfileActivity and compares
 * its eight fields, once from the static user and once from the stored one.
 */
package `in`.almerio.virgofabricator

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import com.google.gson.Gson
import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import `in`.almerio.virgofabricator.activity.LoginActivity
import `in`.almerio.virgofabricator.activity.MainActivity
import `in`.almerio.virgofabricator.activity.OTPActivity
import `in`.almerio.virgofabricator.activity.ProfileActivity
import `in`.almerio.virgofabricator.fragment.HomeFragment
import `in`.almerio.virgofabricator.model.LoginResponse
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The drawer's account parts of MainActivity: Logout and the header's Profile. */
@RunWith(RobolectricTestRunner::class)
class AccountDrawerTest {
    private lateinit var server: MockWebServer
    private val context get() = RuntimeEnvironment.getApplication()
    private val user = """{"id":1,"name":"Ramesh Sharma","mobile":"9876543210","firm_name":"Sharma Fabrication Works",
        "email":"ramesh@example.com","state_name":"Rajasthan","district_name":"Jaipur","city_name":"Jaipur City",
        "pincode_name":"302001","region_id":1,"customer_type":2,"access_token":"tok-1"}"""

    @Before fun setUp() {
        server = apiServer()
        server.dispatcher = object : Dispatcher() {
            // Only logout gets its own answer. Every other path gets one fixed points body, so
            // whatever MainActivity requests at start is answered.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/api/logout" -> json("""{"status":"success","message":"Logged out"}""")
                else -> json("""{"provisnalpoint":0,"creditpoint":0,"redeempoint":0,"settings":{"version":"0.0.8"}}""")
            }
        }
        // Static fields outlive a test in the same process, so each one the screens read is set
        // again here.
        MainActivity.tabPosition = 0
        HomeFragment.isCallApi = false
        // What a login leaves behind.
        OTPActivity.userInfo = Gson().fromJson(user, LoginResponse.UserInfo::class.java)
        // The same user JSON is stored under USERINFO, which lets the second profile check pass
        // after the static user is emptied.
        for ((key, value) in listOf("UserId" to "1", "UserType" to "2", "AccessToken" to "tok-1", "USERINFO" to user))
            StaticSharedpreference.saveInfo(key, value, context)
    }

    @After fun tearDown() = server.shutdown()

    @Test
    fun logoutPostsTheTokenClearsThePreferencesAndOpensLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<android.view.View>(R.id.relativeLogout).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Do you want to logout?", shadowOf(confirm).message.toString())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The logout answer arrives asynchronously, so the test waits until the activity has
        // started another one.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }

        // takeRequest blocks until a request arrives; the sequence skips the start-up calls
        // recorded first and stops at the logout request.
        val logout = generateSequence { server.takeRequest() }.first { it.path == "/api/logout" }
        assertEquals("tok-1", logout.getHeader("Authorization"))
        assertEquals("customer_id=1", logout.body.readUtf8())
        // Every key written in setUp must be gone, not just the token.
        val prefs = context.getSharedPreferences("in.almerio.virgofabricator.Virgo Fabricator", Context.MODE_PRIVATE)
        assertTrue(prefs.all.isEmpty())
        // peekNextStartedActivity above left the intent in place, so nextStartedActivity still
        // finds it here.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Main is closed, so Back on the login screen doesn't return to it.
        assertTrue(main.isFinishing)
    }

    @Test
    fun drawerHeaderOpensProfileWithTheUsersFields() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<android.view.View>(R.id.relativeHeader).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, intent.component!!.className)

        // Builds a new ProfileActivity from the same intent on each call and reads the eight
        // fields in a fixed order.
        fun shown(): List<String> {
            val profile = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
            return listOf(R.id.Edt_name, R.id.Edt_firmname, R.id.Edt_mobile, R.id.Edt_email, R.id.Edt_state,
                R.id.Edt_district, R.id.Edt_city, R.id.Edt_pin).map { profile.findViewById<EditText>(it).text.toString() }
        }
        val fields = listOf("Ramesh Sharma", "Sharma Fabrication Works", "9876543210", "ramesh@example.com",
            "Rajasthan", "Jaipur", "Jaipur City", "302001")
        assertEquals(fields, shown())
        // A restarted process holds only the empty default: the profile reads the stored user back.
        OTPActivity.userInfo = LoginResponse.UserInfo()
        // Only the static user differs from the first call, so matching fields show that the
        // profile falls back to the stored USERINFO.
        assertEquals(fields, shown())
    }
}
