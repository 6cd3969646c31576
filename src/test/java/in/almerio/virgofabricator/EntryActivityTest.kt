/*
 * Walks EntryActivity's sale entry through its four fragment steps (dealer, products, order
 * summary and documents) under Robolectric with real bitmaps. A MockWebServer dispatcher answers
 * each endpoint from the answers map. setUp seeds the user preferences, resets the static order
 * model and product list that the steps share, and grants storage and camera permissions. Helpers
 * pick rows from AutoCompleteTextView popups, write PNG files, and idle the main looper after
 * clicks, since answers and UI work arrive there. The tests check the requests sent, the totals
 * shown, and what submit does on success, on an error body and on a failed call.
 */
package `in`.almerio.virgofabricator

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.google.gson.JsonParser
import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import com.zfdang.multiple_images_selector.ImagesSelectorActivity
import com.zfdang.multiple_images_selector.SelectorSettings
import `in`.almerio.virgofabricator.activity.EntryActivity
import `in`.almerio.virgofabricator.fragment.EntryDocumentFragment
import `in`.almerio.virgofabricator.fragment.EntryFabricatorFragment
import `in`.almerio.virgofabricator.fragment.EntryOrderSummryFragment
import `in`.almerio.virgofabricator.fragment.EntryProductFragment
import `in`.almerio.virgofabricator.fragment.HomeFragment
import `in`.almerio.virgofabricator.model.OrderDetailsRequestModel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.OutputStream
import kotlin.random.Random

/**
 * Native graphics mode gives real Bitmap encoding and decoding, so the base64 images the order
 * carries are actual PNG data.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EntryActivityTest {
    private lateinit var server: MockWebServer
    private val app get() = RuntimeEnvironment.getApplication()
    /** The API's answers by endpoint, a "2" added for the fabricators' customer list: (body, code). */
    private val answers = HashMap<String, Pair<String, Int>>()

    @Before
    fun setUp() {
        // FileProvider keeps its roots from the first test, whose external storage was another directory
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        server = apiServer()
        // The first test expects these values back: customer_id and region_id 1, and tok as the
        // Authorization header.
        StaticSharedpreference.saveInfo("UserId", "1", app)
        StaticSharedpreference.saveInfo("regionId", "1", app)
        StaticSharedpreference.saveInfo("AccessToken", "tok", app)
        HomeFragment.isCallApi = false
        // The steps share these statics, so an order left by an earlier test would leak into the
        // next one.
        EntryFabricatorFragment.orderDetailsRequestModel = OrderDetailsRequestModel()
        EntryProductFragment.orderSummryArr.clear()
        // as on a device, the public directories (Pictures) lie on the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Reading a clone leaves the recorded body unread, so tests can still read it
                // after takeRequest. A body with customer_type=2 selects the fabricator answer.
                val fabricators = if (request.body.clone().readUtf8().contains("customer_type=2")) "2" else ""
                // The key is the last path segment plus that suffix, so query strings do not
                // matter; an endpoint with no entry makes the !! throw.
                return answers[request.requestUrl!!.pathSegments.last() + fabricators]!!.let { json(it.first, it.second) }
            }
        }
        // Row 0 is customer 2 and row 1 is customer 3; toProducts picks row 1, which is why
        // parent_id is expected to be 3.
        answers["getcustomerslist"] = """{"status":"success","customers":[{"customer_id":2,"customer_type":1,"firm_name":"Jaipur Sheet Traders"},
            {"customer_id":3,"customer_type":1,"firm_name":"Pink City Boards"}]}""" to 200
        answers["getcustomerslist2"] = """{"status":"success","customers":[{"customer_id":5,"customer_type":2,"firm_name":"Sharma Fabrication"}]}""" to 200
        answers["productcategory2"] = """{"status":"success","categories":[{"category_name":"Virgo Prime","product_id":1},
            {"category_name":"Virgo Ultra","product_id":2}]}""" to 200
        answers["productcategory3"] = """{"status":"success","categories":[{"category_name":"VP-101 Classic White","product_id":11}]}""" to 200
        // The tests expect areas of 8 x 4 = 32 and 12 x 4 = 48 square feet, and treat mrp as the
        // points per sheet, as the summary check traces.
        answers["products"] = """{"status":"success","products":[{"product_id":111,"product_name":"8 x 4 ft","mrp":"10.00"},
            {"product_id":112,"product_name":"10 x 4 ft","mrp":"12"},{"product_id":113,"product_name":"12 x 4 ft","mrp":"15.00"}]}""" to 200
    }

    @After
    fun tearDown() {
        waitForAnswers()
        server.shutdown()
    }

    /**
     * The newest fragment is the current step; the reified cast throws ClassCastException when a
     * different step is on top.
     */
    private inline fun <reified T> top(activity: EntryActivity) = activity.supportFragmentManager.fragments.last() as T

    /** Opens the sale; the dealers, the fabricators and (after the fabricators) the dealers again are asked for and answered. */
    private fun open() = Robolectric.buildActivity(EntryActivity::class.java).setup().get().also {
        // Three customer requests and no dialog still showing mean the first step has its lists.
        waitFor { server.requestCount == 3 && ShadowDialog.getShownDialogs().none { it.isShowing } }
    }

    private fun pick(view: AutoCompleteTextView, position: Int) {
        // Waits until the row exists, so the popup has something to click.
        waitFor { (view.adapter?.count ?: 0) > position }
        // a filtering that the screen started (by emptying the field) may close the list as it ends: tap again
        waitFor { click(view); view.isPopupShowing }
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position)
    }

    /** Writes a real image; noise hardly compresses, so its file is large. */
    private fun writeImage(out: OutputStream, size: Int, noise: Boolean) {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // ORing with Color.BLACK sets the alpha byte to full, so random pixels stay opaque; a
        // plain red fill compresses to a small file.
        bitmap.setPixels(IntArray(size * size) { if (noise) Random.nextInt() or Color.BLACK else Color.RED }, 0, size, 0, 0, size, size)
        // PNG ignores the quality value; use closes the stream, which completes the file before
        // anything reads it.
        out.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun image(file: File, size: Int, noise: Boolean) = file.also { it.parentFile!!.mkdirs(); writeImage(it.outputStream(), size, noise) }

    /**
     * Decodes the base64 and compares its first four bytes with a fixed array; copyOf pads shorter
     * data with zeros, so the check fails rather than throws.
     */
    private fun isPng(base64: String?) = Base64.decode(base64, Base64.DEFAULT).copyOf(4).contentEquals(byteArrayOf(-119, 80, 78, 71))

    /** Chooses the image dialog's item after Select: the permissions are granted, so the dialog shows. */
    private fun chooseFromDialog(slot: View, item: Int) {
        click(slot)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
    }

    private fun click(view: View) {
        view.performClick()
        // Idling runs what the click posted to the main looper, including answers delivered there,
        // before the test reads the screen.
        shadowOf(app.mainLooper).idle()
    }

    /** Types into the field, then picks the one row that the list still offers. */
    private fun filterAndPick(view: AutoCompleteTextView, typed: String) {
        waitFor { view.adapter != null }
        view.setText(typed)
        // The typed text filters the list down to the one matching row before it is picked.
        waitFor { view.adapter.count == 1 }
        pick(view, 0)
    }

    private fun pickCode(prod: EntryProductFragment) {
        pick(prod.spinnerProductBrand, 0)
        pick(prod.spinnerProductCode, 0)
        // Picking code row 0 triggers the products request, and the quantity rows need its answer.
        waitFor { prod.productArr!!.isNotEmpty() }
    }

    private fun toProducts(activity: EntryActivity): EntryProductFragment {
        val fab = top<EntryFabricatorFragment>(activity)
        pick(fab.spinnerDealer, 1)
        fab.edtName.setText("Malviya Nagar Villa")
        fab.edtProjectAddress.setText("B-22 Malviya Nagar, Jaipur")
        click(fab.btnNext)
        val prod = top<EntryProductFragment>(activity)
        pickCode(prod)
        return prod
    }

    @Test
    fun newSaleGoesFromDealerThroughProductsAndImagesToTheSubmittedOrder() {
        answers["insertdistributorsales"] = """{"status":"success","message":"Order submitted for approval"}""" to 200
        val activity = open()
        val fab = top<EntryFabricatorFragment>(activity)

        // photo 1 from the gallery, photo 2 from the camera (which writes through the FileProvider uri)
        chooseFromDialog(fab.relativeImg, 1)
        // Gallery is item 1 of the dialog; its result hands back a file Uri of a 60 px image.
        val gallery = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(image(File(app.cacheDir, "picked.png"), 60, false))))
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent has a target to
        // start.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "cam"; name = "cam.Capture" } })
        chooseFromDialog(fab.relativeImg1, 0)
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera writes through the Uri from EXTRA_OUTPUT and returns no data, so the fragment
        // must read the photo from that Uri.
        writeImage(app.contentResolver.openOutputStream(photo)!!, 80, false)
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        assertNotNull(fab.img.drawable)
        assertNotNull(fab.img1.drawable)

        val prod = toProducts(activity)
        val customers = List(3) { server.takeRequest() }
        // All three list requests carry the token. The bodies are compared with their fields and
        // the requests sorted, since neither order is fixed.
        assertEquals(List(3) { "/api/getcustomerslist" to "tok" }, customers.map { it.path to it.getHeader("Authorization") })
        assertEquals(listOf("customer_type=1&region_id=1", "customer_type=1&region_id=1", "customer_type=2"),
            customers.map { it.body.readUtf8().split("&").sorted().joinToString("&") }.sorted())
        EntryFabricatorFragment.orderDetailsRequestModel.run {
            assertEquals(listOf("1", "3", "Malviya Nagar Villa", "B-22 Malviya Nagar, Jaipur"),
                listOf(customer_id, parent_id, project_name, address))
            assertTrue(isPng(project_image1) && isPng(project_image2))
        }
        // Each request uses the id of the row picked before it: brand row 0 has product_id 1, and
        // code row 0 has product_id 11.
        assertEquals("/api/productcategory2", server.takeRequest().path)
        assertEquals("/api/productcategory3?category2_id=1", server.takeRequest().path)
        assertEquals("/api/products?category_id=11", server.takeRequest().path)

        // +/- and typed quantities move together
        repeat(3) { prod.relativePlusFirst.performClick() }
        prod.relativeMinusFirst.performClick()
        prod.edtSheetThird.setText("4")
        prod.relativePlusThird.performClick()
        assertEquals(listOf("2", "2", "5"), listOf(prod.edtSheetFirst.text.toString(), prod.tvSPFirst.text, prod.edtSheetThird.text.toString()).map { it.toString() })
        prod.btnAdd.performClick()
        assertEquals("Added", ShadowToast.getTextOfLatestToast())
        // Add empties the quantity and the brand, ready for the next line.
        assertEquals(listOf("", ""), listOf(prod.edtSheetFirst.text.toString(), prod.spinnerProductBrand.text.toString()))
        click(prod.btnNext)

        val summary = top<EntryOrderSummryFragment>(activity)
        // Points are mrp times sheets: 2 x 10 + 5 x 15 = 95. Sheets are 2 + 5 = 7, and the area is
        // 2 x 32 + 5 x 48 = 64 + 240 = 304.
        assertEquals(listOf("95", "7", "304"), listOf(summary.tvPoint.text, summary.tvSheet.text, summary.tvShFt.text).map { it.toString() })
        // Row 1 is the five 12 x 4 sheets: 240 square feet and 75 points.
        val row = summary.recyclerOderSummary.getChildAt(1)
        assertEquals(listOf("Virgo Prime", "VP-101 Classic White", "12 x 4 ft", "5", "240", "75"),
            listOf(R.id.tvFirst, R.id.tvSecond, R.id.tvThird, R.id.tvFourth, R.id.tvFive, R.id.tvSix).map { row.findViewById<TextView>(it).text.toString() })
        click(summary.btnNext)

        // documents: the selector lists the large images, two of them are chosen
        val doc = top<EntryDocumentFragment>(activity)
        val dcim = File(Environment.getExternalStorageDirectory(), "DCIM")
        (1..3).forEach { image(File(dcim, "site$it.png"), 200, true) }
        click(doc.btnSelectImage)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val selector = Robolectric.buildActivity(ImagesSelectorActivity::class.java, request).setup().get()
        assertEquals(listOf("site1.png", "site2.png", "site3.png"), selector.images.map { File(it).name })
        // Rows 0 and 2 are chosen, then the first child of the list's parent layout is clicked;
        // the result fills slots 1 and 2 and leaves slot 3 empty.
        selector.listView.performItemClick(null, 0, 0)
        selector.listView.performItemClick(null, 2, 2)
        (selector.listView.parent as LinearLayout).getChildAt(0).performClick()
        // The selector's own result code and intent are handed back as the activity result.
        shadowOf(activity).receiveResult(request, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        assertEquals(listOf(true, true, false), listOf(doc.img1, doc.img2, doc.img3).map { it.drawable != null })

        doc.btnSubmit.performClick()
        waitFor { activity.isFinishing }
        // The six list and product requests were already taken, so the next recorded request is
        // the submission.
        val sent = server.takeRequest()
        assertEquals("/api/insertdistributorsales", sent.path)
        assertTrue(sent.getHeader("Content-Type")!!.startsWith("application/json"))
        val body = JsonParser.parseString(sent.body.readUtf8()).asJsonObject
        // invoice_value carries the sheet count 7, and subtotal and grandtotal carry the area 304.
        assertEquals(listOf("1", "3", "Malviya Nagar Villa", "7", "304", "304", "43"),
            listOf("customer_id", "parent_id", "project_name", "invoice_value", "subtotal", "grandtotal", "status").map { body[it].asString })
        // Per line, price is the area of one sheet, and unit and total are the line's area: 2 x 32
        // = 64 and 5 x 48 = 240.
        assertEquals("""[{"product_id":"111","category_id":"11","quantity":"2","unit":"64","price":"32","total":"64"},""" +
            """{"product_id":"113","category_id":"11","quantity":"5","unit":"240","price":"48","total":"240"}]""", body["products"].toString())
        assertEquals(listOf(true, true), body["orderimages"].asJsonArray.map { isPng(it.asJsonObject["images"].asString) })
        assertEquals("Order Successful", ShadowToast.getTextOfLatestToast())
        // Success finishes the activity, shows a toast and sets HomeFragment.isCallApi.
        assertTrue(HomeFragment.isCallApi)
    }

    @Test
    fun stepsStopWithTheirToastsReAddReplacesTheLineAndAnErrorBodyShowsItsMessage() {
        // A 422 with a JSON message still reaches onResponse, and the screen is expected to show
        // that message from the error body.
        answers["insertdistributorsales"] = """{"status":"failed","message":"Please select a valid dealer"}""" to 422
        val activity = open()
        top<EntryFabricatorFragment>(activity).btnNext.performClick()
        assertEquals("Please select Dealer", ShadowToast.getTextOfLatestToast())

        val prod = toProducts(activity)
        prod.btnAdd.performClick()
        assertEquals("Please add quantity", ShadowToast.getTextOfLatestToast())
        prod.btnNext.performClick()
        assertEquals("Please add any product", ShadowToast.getTextOfLatestToast())
        prod.edtSheetFirst.setText("2")
        prod.btnAdd.performClick()
        // Add emptied brand and code, so quantities are stored only once they are picked again
        prod.edtSheetFirst.setText("6")
        prod.btnAdd.performClick()
        // The second Add, with brand and code emptied, stored nothing; only the first line is
        // kept.
        assertEquals(listOf(111 to "2"), EntryProductFragment.orderSummryArr.map { it.productId to it.quantity })
        pickCode(prod)
        prod.edtSheetFirst.setText("6")
        prod.edtSheetSecond.setText("1")
        prod.btnAdd.performClick()
        // Adding product 111 again replaces its line, 2 becoming 6, instead of adding a second
        // line.
        assertEquals(listOf(111 to "6", 112 to "1"), EntryProductFragment.orderSummryArr.map { it.productId to it.quantity })
        click(prod.btnNext)
        // 6 + 1 = 7 sheets.
        assertEquals("7", top<EntryOrderSummryFragment>(activity).tvSheet.text.toString())

        click(top<EntryOrderSummryFragment>(activity).btnNext)
        top<EntryDocumentFragment>(activity).btnSubmit.performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Eight requests come first: three customer lists, three product calls, and the category
        // and product calls of the second pickCode. The ninth is the submission.
        val body = JsonParser.parseString(server.run { repeat(8) { takeRequest() }; takeRequest() }.body.readUtf8()).asJsonObject
        // No images were chosen, so both project images are empty strings and orderimages is an
        // empty array.
        assertEquals(listOf("", "", "[]"), listOf(body["project_image1"].asString, body["project_image2"].asString, body["orderimages"].toString()))
        assertEquals("Please select a valid dealer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // A failed submission keeps the sale open and leaves the flag unset.
        assertFalse(activity.isFinishing || HomeFragment.isCallApi)
    }

    @Test
    fun dealerBrandAndCodeAreTheOnesTheFieldsShow() {
        answers["productcategory3"] = """{"status":"success","categories":[{"category_name":"VU-201 Ivory","product_id":21},
            {"category_name":"VU-202 Teak","product_id":22}]}""" to 200
        val activity = open()
        val fab = top<EntryFabricatorFragment>(activity)
        // Text typed without picking a row does not count as a dealer.
        fab.spinnerDealer.setText("Nobody")
        click(fab.btnNext)
        assertEquals("Please select Dealer", ShadowToast.getTextOfLatestToast())
        filterAndPick(fab.spinnerDealer, "Pink")
        click(fab.btnNext)
        assertEquals("3", EntryFabricatorFragment.orderDetailsRequestModel.parent_id)
        val prod = top<EntryProductFragment>(activity)
        filterAndPick(prod.spinnerProductBrand, "Virgo U")
        filterAndPick(prod.spinnerProductCode, "VU-202")
        // Three customer requests plus the brand, code and products calls make six; the last two
        // carry the ids of the second brand and the second code, 2 and 22.
        waitFor { server.requestCount == 6 }
        assertEquals(listOf("/api/productcategory3?category2_id=2", "/api/products?category_id=22"),
            List(6) { server.takeRequest().path }.takeLast(2))
    }

    @Test
    fun aCodeWithOneProductSkipsTheRowsWithout() {
        // With only one product, the second and third quantity rows have nothing behind them.
        answers["products"] = """{"status":"success","products":[{"product_id":111,"product_name":"8 x 4 ft","mrp":"10"}]}""" to 200
        val prod = toProducts(open())
        prod.edtSheetSecond.setText("2")
        // A quantity on such a row is ignored, so there is nothing to add.
        prod.btnAdd.performClick()
        assertEquals("Please add quantity", ShadowToast.getTextOfLatestToast())
        assertTrue(EntryProductFragment.orderSummryArr.isEmpty())
    }

    @Test
    fun anotherImageChoiceReplacesTheSlotsAndAnUnsentOrderSaysSo() {
        val activity = open()
        val prod = toProducts(activity)
        prod.edtSheetFirst.setText("1")
        prod.btnAdd.performClick()
        click(prod.btnNext)
        click(top<EntryOrderSummryFragment>(activity).btnNext)
        val doc = top<EntryDocumentFragment>(activity)
        val files = (1..3).map { image(File(app.cacheDir, "doc$it.png"), 40, false).path }
        // The second choice, of one file, replaces all three slots rather than filling the next
        // free one.
        for (chosen in listOf(files, files.take(1))) {
            click(doc.btnSelectImage)
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(SelectorSettings.SELECTOR_RESULTS, ArrayList(chosen)))
        }
        assertEquals(listOf(true, false, false), listOf(doc.img1, doc.img2, doc.img3).map { it.drawable != null })
        // The base64 fields follow the slots: only the first is set.
        assertEquals(listOf(true, false, false), listOf(doc.base64_1, doc.base64_2, doc.base64_3).map { it != null })

        // With the server gone, the call fails without an answer, and the screen must show a toast
        // and stay open.
        server.shutdown()
        ShadowToast.reset()
        doc.btnSubmit.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(activity.isFinishing || HomeFragment.isCallApi)
    }

    @Test
    fun aRecreatedSaleKeepsOneStepAndTheOldStepDropsItsLateAnswers() {
        server.delayAnswers()
        val controller = Robolectric.buildActivity(EntryActivity::class.java).setup()
        controller.recreate()
        waitFor { server.requestCount == 5 && ShadowDialog.getShownDialogs().none { it.isShowing } }
        // Only one step fragment may remain after the recreation, not the old step beside a new
        // one.
        assertEquals(1, controller.get().supportFragmentManager.fragments.size)
    }

    @Test
    fun fabricatorListLoadsBesideTheDealers() {
        val fab = top<EntryFabricatorFragment>(open())
        // Only the customer_type=2 answer reaches this list.
        assertEquals(listOf("Sharma Fabrication"), (0 until fab.spinnerFabricator.adapter.count).map { fab.spinnerFabricator.adapter.getItem(it) })
    }

    @Test
    fun aQuantityEmptiedByAddCountsAgainFromZero() {
        val prod = toProducts(open())
        // Three taps give 3 and Add empties the field, so the next tap must give 1, not 4.
        repeat(3) { prod.relativePlusFirst.performClick() }
        prod.btnAdd.performClick()
        prod.relativePlusFirst.performClick()
        assertEquals("1", prod.edtSheetFirst.text.toString())
    }
}
