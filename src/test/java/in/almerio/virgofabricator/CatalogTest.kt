/*
 * Drives CatalogActivity, the chooser that opens it, and its timer under Robolectric. Page sets
 * are checked by collecting every TextView text inside the view pager and comparing sorted lists.
 * The page dots are checked by comparing each dot's drawable with the active one. The timer is
 * checked twice: that it moves the pager on real wall-clock time, and that destroying the activity
 * cancels it.
 */
package `in`.almerio.virgofabricator

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import `in`.almerio.virgofabricator.activity.CatalogActivity
import `in`.almerio.virgofabricator.activity.CatalogChooseActivity
import `in`.almerio.virgofabricator.activity.MainActivity
import `in`.almerio.virgofabricator.activity.OTPActivity
import `in`.almerio.virgofabricator.model.LoginResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.TimerTask

@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        server = apiServer()
        // MockWebServer hands out queued answers one per request, in order.
        server.enqueue(json("""{"provisnalpoint":0,"creditpoint":0,"redeempoint":0}"""))
        OTPActivity.userInfo = LoginResponse.UserInfo()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Walks the view tree depth-first: TextViews give their text, ViewGroups give their children's
     * texts, and other views give nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(CatalogActivity::class.java, intent).setup().get()

    /**
     * Sorted as strings, like the collected texts; for 13 pages, pages 10 to 13 sort between page
     * 1 and page 2, which is harmless since both sides sort alike.
     */
    private fun pages(name: String, count: Int) = (1..count).map { "$name page $it" }.sorted()

    /**
     * Two drawables loaded from the same resource share a constant state, so equality marks the
     * dot that shows active_dot.
     */
    private fun activeDots(catalog: CatalogActivity) = (0 until catalog.viewPagerCountDots.childCount).map {
        (catalog.viewPagerCountDots.getChildAt(it) as ImageView).drawable.constantState ==
            catalog.resources.getDrawable(R.drawable.active_dot).constantState
    }

    @Test
    fun drawerCatalogCardsOpenTheirPageSetsThatAdvanceWithTheDots() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.relativeCatalog.performClick()
        val chooser = Robolectric.buildActivity(CatalogChooseActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get()
        lateinit var catalog: CatalogActivity
        // Each card's intent is opened as a fresh CatalogActivity. After the loop, catalog holds
        // the last one, the six-page set that the dot and timer checks below use.
        for ((card, set) in listOf(chooser.cardCompanyProfile to pages("Company profile", 13),
                chooser.cardVirgoSleek to pages("Virgo Sleek", 5), chooser.cardVirgoCroma to pages("Virgo Croma", 6),
                chooser.cardVirgoCatalog to pages("Virgo Catalog", 6))) {
            card.performClick()
            catalog = open(shadowOf(chooser).nextStartedActivity)
            assertEquals(set, texts(catalog.viewpagerTop).sorted())
            assertEquals(set.size, catalog.viewPagerCountDots.childCount)
        }
        assertEquals(listOf(true, false, false, false, false, false), activeDots(catalog))
        // The timer's first tick (0.5 s) stays on page 0, the next one (15 s later) shows page 1.
        val end = System.currentTimeMillis() + 17_000
        // Real time must pass because java.util.Timer runs on its own thread. Idling the main
        // looper runs what it posted there, and the loop gives up after 17 seconds.
        while (catalog.viewpagerTop.currentItem == 0) {
            check(System.currentTimeMillis() < end) { "the catalogue did not advance" }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, catalog.viewpagerTop.currentItem)
        assertEquals(listOf(false, true, false, false, false, false), activeDots(catalog))
    }

    @Test
    fun leavingTheCatalogueStopsItsTimer() {
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java).setup().destroy().get()
        // java.util.Timer throws IllegalStateException from schedule once it is cancelled, so the
        // throw shows that destroy cancelled this timer.
        assertThrows(IllegalStateException::class.java) { catalog.timer.schedule(object : TimerTask() { override fun run() {} }, 1) }
    }

    @Test
    fun unknownOrMissingCatalogueGetsTheDefaultSet() {
        val app = RuntimeEnvironment.getApplication()
        for (intent in listOf(Intent(app, CatalogActivity::class.java).putExtra("catalog", "brochure"),
                Intent(app, CatalogActivity::class.java))) {
            assertEquals(pages("Virgo Catalog", 6), texts(open(intent).viewpagerTop).sorted())
        }
    }
}
