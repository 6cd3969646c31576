/*
 * Checks the main screen and its four tabs against a MockWebServer. Its dispatcher answers by
 * endpoint name from the answers map, so a test sets the body and status for loyaltydashboard or
 * getdistributorsales before opening MainActivity, and may change them between steps. setUp stores
 * the logged-in user the way a login does; the home and pending fragments turn those values into
 * query parameters and the Authorization header. Helpers click bottom tabs and drain the main
 * looper so fragment transactions finish. Other helpers flatten view trees into their texts and
 * lay out a RecyclerView so its rows exist.
 */
package `in`.almerio.virgofabricator

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import `in`.almerio.virgofabricator.activity.EntryActivity
import `in`.almerio.virgofabricator.activity.MainActivity
import `in`.almerio.virgofabricator.activity.OTPActivity
import `in`.almerio.virgofabricator.fragment.HomeFragment
import `in`.almerio.virgofabricator.fragment.PendingFragment
import `in`.almerio.virgofabricator.fragment.SupportFragment
import `in`.almerio.virgofabricator.fragment.TermAndConditionsFragment
import `in`.almerio.virgofabricator.model.LoginResponse
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.TimerTask

@RunWith(RobolectricTestRunner::class)
class MainScreensTest {
    private lateinit var server: MockWebServer
    /** The API's answers by endpoint: (body, code). */
    private val answers = HashMap<String, Pair<String, Int>>()

    /**
     * Its version matches the one the drawer shows in the first test, so by default home asks for
     * no update. Tests derive variants from it with replace.
     */
    private val dashboard = """{"provisnalpoint":25,"creditpoint":610,"redeempoint":100,
        "settings":{"version":"0.0.8","update_message":"Please update"}}"""

    @Before
    fun setUp() {
        server = apiServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                answers[request.requestUrl!!.pathSegments.last()]?.let { json(it.first, it.second) } ?: json("{}", 404)
        }
        answers["loyaltydashboard"] = dashboard to 200
        // Off, so a resume fetches nothing extra.
        // salesCardOpensTheEntryAndTheFlagRefetchesOnTheNextResume turns it on itself.
        HomeFragment.isCallApi = false
        MainActivity.tabPosition = 0
        // What a login stores (OTPActivity).
        OTPActivity.userInfo = Gson().fromJson("""{"id":1,"name":"Ramesh Sharma","mobile":"9876543210","customer_type":2,
            "access_token":"tok1"}""", LoginResponse.UserInfo::class.java)
        val app = RuntimeEnvironment.getApplication()
        // These three values come back as customer_id, customer_type and the Authorization header
        // in the checked requests.
        StaticSharedpreference.saveInfo("UserId", "1", app)
        StaticSharedpreference.saveInfo("UserType", "2", app)
        StaticSharedpreference.saveInfo("AccessToken", "tok1", app)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Runs the tasks queued on the main looper, such as posted fragment commits and UI updates
     * from answers.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openMain(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Clicks the tab's view and idles so the replacement commits, then returns whatever the holder
     * shows.
     */
    private fun MainActivity.tab(position: Int): Fragment? {
        ahBottomNavigation.getViewAtPosition(position).performClick()
        idle()
        return supportFragmentManager.findFragmentById(R.id.id_holder)
    }

    /**
     * Walks the tree depth first, so a row's labels come out in the order its views are nested.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun MainActivity.home() = supportFragmentManager.findFragmentById(R.id.id_holder) as HomeFragment

    /**
     * A dot counts as active when its drawable shares the constant state of the given resource.
     * The result holds one Boolean per dot, in order.
     */
    private fun active(dots: ViewGroup, drawable: Int): List<Boolean> = (0 until dots.childCount).map {
        (dots.getChildAt(it) as ImageView).drawable.constantState == dots.resources.getDrawable(drawable).constantState
    }

    /** The texts of the list's rows, laid out as on a phone screen. */
    private fun rows(list: RecyclerView): List<List<String>> {
        // A RecyclerView in a test has no size and creates no row views until it is measured and
        // laid out, so it gets an exact 1080 by 1920 pixel frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Empty TextViews are dropped, so a row lists only its filled labels.
        return (0 until list.childCount).map { texts(list.getChildAt(it)).filter { t -> t.isNotEmpty() } }
    }

    @Test
    fun mainShowsTheUserInTheDrawerAndTheTabsSwitchTheScreens() {
        answers["getdistributorsales"] = """{"status":"success","statement":[]}""" to 200
        val main = openMain().get()
        assertEquals("Ramesh Sharma", main.tvDrawerName.text.toString())
        assertEquals("9876543210", main.tvDrawerMobile.text.toString())
        assertEquals("Version 0.0.8", main.tvVersion.text.toString())
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.id_holder) is HomeFragment)
        // Tab positions 0 to 3 map to home, pending, terms and support; ending on 0 shows that
        // home comes back.
        assertTrue(main.tab(1) is PendingFragment)
        assertTrue(main.tab(2) is TermAndConditionsFragment)
        assertTrue(main.tab(3) is SupportFragment)
        assertTrue(main.tab(0) is HomeFragment)
    }

    @Test
    fun aNewMainShowsHomeSelectedAndItsTabsStillSwitch() {
        answers["getdistributorsales"] = """{"status":"success","statement":[]}""" to 200
        // The first instance leaves the pending tab selected. A new main must still open on home,
        // with position 0 selected and its tabs working.
        assertTrue(openMain().get().tab(1) is PendingFragment)
        val main = openMain().get()
        assertEquals(0, main.ahBottomNavigation.currentItem)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.id_holder) is HomeFragment)
        assertTrue(main.tab(1) is PendingFragment)
    }

    @Test
    fun homeFillsThePointsAndAnotherServerVersionAsksForTheUpdate() {
        answers["loyaltydashboard"] = dashboard.replace("0.0.8", "0.0.9") to 200
        val main = openMain().get()
        val home = main.home()
        // The answer's version differs from the app's, so the home fetch ends in an alert. Waiting
        // for it also means the point fields are filled.
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        // The three fields take provisnalpoint, creditpoint and redeempoint, in that order.
        assertEquals(listOf("25", "610", "100"),
            listOf(home.tvRegisteredCount, home.tvActiveCount, home.tvSalesCount).map { it.text.toString() })
        val request = server.takeRequest()
        assertEquals("/api/loyaltydashboard", request.requestUrl!!.encodedPath)
        // customer_id and customer_type carry the saved UserId and UserType. The token goes into
        // Authorization as it is, with no scheme prefix.
        assertEquals("1", request.requestUrl!!.queryParameter("customer_id"))
        assertEquals("2", request.requestUrl!!.queryParameter("customer_type"))
        assertEquals("tok1", request.getHeader("Authorization"))

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Please update", shadowOf(dialog).message.toString())
        // The positive button opens the store listing with ACTION_VIEW and finishes the main
        // activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=in.almerio.virgofabricator", store.dataString)
        assertTrue(main.isFinishing)
    }

    @Test
    fun sameOrMissingVersionAsksNothingAndErrorBodiesShowTheServersAlert() {
        // The first pass keeps the same version and the second removes the version key entirely.
        // Neither may raise the update alert.
        for (settings in listOf(dashboard, dashboard.replace("\"version\":\"0.0.8\",", ""))) {
            // Of the three point values, only redeempoint is 100. So the sales field turning to 7
            // proves this answer was applied before the alert is checked.
            answers["loyaltydashboard"] = settings.replace("100", "7") to 200
            val home = openMain().get().home()
            waitFor { home.tvSalesCount.text.toString() == "7" }
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
        }
        // Home gets the 401 on open and pending gets the 403 when its tab opens. Both alerts show
        // the server's message, and the title is the status.
        answers["loyaltydashboard"] = """{"status":"unauthorized","message":"Please log in again"}""" to 401
        answers["getdistributorsales"] = """{"status":"failed","message":"No statements"}""" to 403
        val main = openMain().get()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Please log in again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        main.tab(1)
        waitFor { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString() == "No statements" }
        assertEquals("failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }

    @Test
    fun slidersAdvanceWithTheirDots() {
        val home = openMain().get().home()
        // The top slider has two pages and the bottom one three; the first dot of each starts
        // active.
        assertEquals(listOf(true, false), active(home.viewPagerCountDots, R.drawable.active_dot))
        assertEquals(listOf(true, false, false), active(home.viewPagerCountDotsBottom, R.drawable.active_dot_bottom))
        // The sliders' timers move them every 10 s after a first tick at 0.5 s that stays on page 0.
        val end = System.currentTimeMillis() + 12_000
        // The timers run on their own threads in real time. The test therefore sleeps and drains
        // the looper until both pagers leave page 0, failing after 12 s.
        while (home.viewpagerTop.currentItem == 0 || home.viewpagerTopBottom.currentItem == 0) {
            check(System.currentTimeMillis() < end) { "the sliders did not advance" }
            Thread.sleep(50)
            idle()
        }
        // Each slider moved one step: page 1, with only its second dot active.
        assertEquals(1, home.viewpagerTop.currentItem)
        assertEquals(listOf(false, true), active(home.viewPagerCountDots, R.drawable.active_dot))
        assertEquals(1, home.viewpagerTopBottom.currentItem)
        assertEquals(listOf(false, true, false), active(home.viewPagerCountDotsBottom, R.drawable.active_dot_bottom))
    }

    @Test
    fun salesCardOpensTheEntryAndTheFlagRefetchesOnTheNextResume() {
        val controller = openMain()
        val main = controller.get()
        val home = main.home()
        // Waiting for the first answer makes sure its request has arrived before the flag is set.
        waitFor { home.tvRegisteredCount.text.toString() == "25" }
        home.cardSales.performClick()
        assertEquals(EntryActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        answers["loyaltydashboard"] = dashboard.replace("25", "40") to 200
        // With the flag on, the next resume fetches the dashboard again and turns the flag off.
        HomeFragment.isCallApi = true
        controller.pause().resume()
        waitFor { home.tvRegisteredCount.text.toString() == "40" }
        assertEquals(false, HomeFragment.isCallApi)
        // This resume has the flag off, so no request should follow. The sleep leaves time for a
        // stray one before counting two: the fetch on open and the one refetch.
        controller.pause().resume()
        Thread.sleep(300)
        assertEquals(2, server.requestCount)
    }

    @Test
    fun pendingShowsApprovedStatementsFirstAndThePendingRadioThePendingOnes() {
        // Builds one statement. Status is written raw, so "null" yields a JSON null; invoice_value
        // and subtotal are decimal strings.
        fun sale(status: String, project: String, no: Int) = """{"sale_id":$no,"invoice_no":"INV-$no","approval_status":$status,
            "project_name":"$project","invoice_date":"2024-11-0$no","invoice_value":"15.00","subtotal":"520.00","points":210}"""
        // Status 1 is the approved statement and 0 the pending one. Statuses 2 and null must
        // appear under neither radio button.
        answers["getdistributorsales"] = """{"status":"success","statement":[${sale("0", "Pending Site", 3)},
            ${sale("1", "Malviya Nagar Villa", 1)},${sale("2", "Rejected Site", 2)},${sale("null", "No Status", 4)}]}""" to 200
        val main = openMain().get()
        val pending = main.tab(1) as PendingFragment
        // Approved is the default view, so exactly one row shows.
        waitFor { pending.recyclerView.adapter?.itemCount == 1 }
        // The dashboard fetch on open is recorded too, so requests are taken until the sales one
        // comes up.
        val request = generateSequence { server.takeRequest() }.first { it.requestUrl!!.encodedPath.endsWith("getdistributorsales") }
        assertEquals("1", request.requestUrl!!.queryParameter("customer_id"))
        assertEquals("tok1", request.getHeader("Authorization"))
        // A row shows invoice_value as Quantity and subtotal as Sq. Ft., both without decimals:
        // "15.00" gives 15 and "520.00" gives 520.
        val approved = listOf(listOf("Project Name: Malviya Nagar Villa", "Invoice Date: 2024-11-01",
            "Invoice Number: INV-1", "Quantity: 15", "Sq. Ft.: 520"))
        assertEquals(approved, rows(pending.recyclerView))

        // Switching to pending shows only the status 0 statement; switching back restores the
        // approved list.
        pending.rbPending.performClick()
        assertEquals("Project Name: Pending Site", rows(pending.recyclerView).single()[0])
        pending.rbApproved.performClick()
        assertEquals(approved, rows(pending.recyclerView))
    }

    @Test
    fun leavingHomeStopsItsSlidersAndAnswersAfterLeavingAreDropped() {
        answers["loyaltydashboard"] = dashboard.replace("0.0.8", "0.0.9") to 200
        answers["getdistributorsales"] = """{"status":"success","statement":[]}""" to 200
        server.delayAnswers()
        val main = openMain().get()
        val home = main.home()
        val homeProgress = ShadowDialog.getLatestDialog()
        main.tab(1)
        // Both home timers are cancelled once the pending tab replaces home. java.util.Timer
        // throws IllegalStateException when a task is scheduled on a cancelled timer.
        for (timer in listOf(home.timer, home.timerBottom))
            assertThrows(IllegalStateException::class.java) { timer.schedule(object : TimerTask() { override fun run() {} }, 1) }
        // Pending's own progress dialog, opened for its fetch.
        val pendingProgress = ShadowDialog.getLatestDialog()
        main.tab(2)
        // Both progress dialogs close after their screens are left. The dashboard answer, whose
        // different version otherwise raises the update alert, must show nothing.
        waitFor { !homeProgress.isShowing && !pendingProgress.isShowing }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun termsTabShowsItsStaticPage() {
        val terms = openMain().get().tab(2) as TermAndConditionsFragment
        // The page must be attached and visible, and its texts must include the title.
        assertTrue(terms.rootView.isShown)
        assertTrue("Terms and Conditions" in texts(terms.rootView))
    }

    @Test
    fun supportCallRowOpensTheDialerAndEmailRowTheChooser() {
        val main = openMain().get()
        val support = main.tab(3) as SupportFragment
        // The call row starts ACTION_DIAL with a tel: URI, which needs no call permission.
        support.linearCall.performClick()
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:5550100000", dial.dataString)

        // The email row wraps an ACTION_SEND intent in a chooser; the inner intent is read back
        // from EXTRA_INTENT.
        support.linearEmail.performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf("support@company.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }
}
