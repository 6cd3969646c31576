/*
 * Exercises two forms: the registration form opened from the login screen, and the retailer form
 * hosted by CreateRetailerActivity. Both load state, district, city and pin lists from the API and
 * post a URL-encoded form to add a customer. Each test enqueues answers on a MockWebServer just
 * before the click that sends the matching request, then reads that request back with next() and
 * decodes its body into a key map. Helpers pick drop-down rows through the popup's list, answer
 * permission requests, and deliver gallery or camera results written as real image files. Tests
 * cover check order, clearing of lower places, KYC body keys and the personal details screen.
 */
package `in`.almerio.virgofabricator

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.core.content.FileProvider
import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import `in`.almerio.virgofabricator.activity.CreateRetailerActivity
import `in`.almerio.virgofabricator.activity.LoginActivity
import `in`.almerio.virgofabricator.activity.RegisteredActivity
import `in`.almerio.virgofabricator.fragment.CreateReatailerFragment
import `in`.almerio.virgofabricator.fragment.HomeFragment
import `in`.almerio.virgofabricator.fragment.RetailerPersonDetailsFragment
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

/** Register (RegisteredActivity), create retailer (CreateReatailerFragment) and the retailer's personal details. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RegisterTest {
    private lateinit var server: MockWebServer
    /**
     * The order in which both forms must request permissions when the photo area is tapped;
     * askPhoto compares it as a list.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * The server's message for an already registered mobile; checkOrder expects it word for word
     * in the alert.
     */
    private val taken = "This mobile number is already registered"

    @Before
    fun setUp() {
        server = apiServer()
        // Reset so createsARetailerThroughItsFragment can see a successful add turn the flag on,
        // and the failed retailer case can see it stay off.
        HomeFragment.isCallApi = false
        // A static field, cleared so a page set by an earlier test cannot carry over.
        CreateRetailerActivity.page = ""
        // AccessToken comes back as the Authorization header; UserId comes back as added_by and
        // regionId as region_id in the register body.
        for ((key, value) in listOf("AccessToken" to "tok", "UserId" to "1", "regionId" to "3"))
            StaticSharedpreference.saveInfo(key, value, RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        waitForAnswers()
        server.shutdown()
    }

    /**
     * Waits up to 5 s for the next recorded request; the !! fails the test if none arrives.
     */
    private fun next() = server.takeRequest(5, TimeUnit.SECONDS)!!
    /**
     * Splits on & and on the first = only, then URL-decodes each value. A base64 photo whose + or
     * = were encoded therefore compares equal to the form's own base64.
     */
    private fun RecordedRequest.form() = body.readUtf8().split("&")
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
    /**
     * Returns the ids in state, district, city, pin order; a key the body lacks gives null.
     */
    private fun Map<String, String>.placeIds() = listOf(get("state"), get("district"), get("city"), get("pin_code"))
    /**
     * Two rows per list, with ids base+1 and base+2, named "A" and "B" followed by base. So
     * places("cities", 100) gives 101 "A100" and 102 "B100".
     */
    private fun places(key: String, base: Int) =
        json("{\"status\":\"success\",\"$key\":[{\"id\":${base + 1},\"name\":\"A$base\"},{\"id\":${base + 2},\"name\":\"B$base\"}]}")
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The user's tap on a drop-down field, then on row pos of the list that opens. */
    private fun pick(view: AutoCompleteTextView, pos: Int) {
        // The click opens the popup, so its list view exists.
        view.performClick()
        // AutoCompleteTextView keeps its ListPopupWindow in the private mPopup field, which is
        // read by reflection.
        val list = ReflectionHelpers.getField<ListPopupWindow>(view, "mPopup").listView!!
        // The row's view comes from the adapter, so the item click carries the same position and
        // id a real tap would.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
    }

    /** Picks state B, district A, city B, pin B, answering and checking each list request. */
    private fun pickPlaces(vararg levels: AutoCompleteTextView) {
        // The states come from the form's open, with ids 1 and 2. Picking row 1 sends state_id=2,
        // then district row 0 (id 11), city row 1 (id 102) and pin row 1 (id 1002): the 2, 11,
        // 102, 1002 the tests expect.
        for ((i, request) in listOf("getdistricts?state_id=2", "getcitylist?district_id=11", "getpincodes?city_id=102").withIndex()) {
            // Enqueued before the pick, because the pick itself sends the request for the next
            // level.
            server.enqueue(places(listOf("districts", "cities", "pincodes")[i], listOf(10, 100, 1000)[i]))
            pick(levels[i], if (i == 1) 0 else 1)
            assertEquals("/api/$request", next().path)
            // The next level is picked only once its adapter holds the answer.
            waitFor { (levels[i + 1].adapter?.count ?: 0) > 0 }
        }
        // Picking at the pin level sends no request.
        pick(levels[3], 1)
    }

    /** Types the start of row B's name at each level and picks the one row left. */
    private fun pickFiltered(vararg levels: AutoCompleteTextView) {
        // Each typed text matches only row B. "B0" picks state B0, and "B1" picks district B10,
        // city B100 and pin B1000, giving ids 2, 12, 102 and 1002.
        for ((i, typed) in listOf("B0", "B1", "B1", "B1").withIndex()) {
            if (i < 3) server.enqueue(places(listOf("districts", "cities", "pincodes")[i], listOf(10, 100, 1000)[i]))
            levels[i].setText(typed)
            // AutoCompleteTextView filters asynchronously, so the wait ends once one row is left.
            waitFor { levels[i].adapter.count == 1 }
            pick(levels[i], 0)
            // The request is only consumed here; pickPlaces checks the paths.
            if (i < 3) next()
            if (i < 3) waitFor { (levels[i + 1].adapter?.count ?: 0) > 0 }
        }
    }

    private fun writePhoto(file: File, format: Bitmap.CompressFormat): File {
        // A small solid-color bitmap. Native graphics mode makes compress and later decoding work
        // on real pixels.
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFFCC2200.toInt()) }
        file.outputStream().use { bitmap.compress(format, 90, it) }
        return file
    }

    /** Gallery in the photo dialog; the picker answers with a PNG on the storage. */
    private fun galleryPhoto(activity: Activity) {
        // Item 1 of the photo dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // receiveResult needs the intent the activity started for a result, so the answer reaches
        // its onActivityResult.
        val picker = shadowOf(activity).peekNextStartedActivityForResult().intent
        val file = writePhoto(File(Environment.getExternalStorageDirectory(), "g.png"), Bitmap.CompressFormat.PNG)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Camera in the photo dialog; a camera app writes a JPEG to the Uri it was given. As on a device, public
     * Pictures lies in the external storage (Robolectric keeps them apart), and FileProvider's static cache of
     * roots must not keep an earlier test's folder.
     */
    private fun cameraPhoto(activity: Activity) {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // sCache is FileProvider's private static map of path strategies, cleared by reflection.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // A resolver entry made up so that ACTION_IMAGE_CAPTURE resolves to an activity.
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "cam"; name = "cam.Shot" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val shot = shadowOf(activity).peekNextStartedActivityForResult().intent
        // The form passes its output Uri in EXTRA_OUTPUT; the test writes the JPEG there, as a
        // camera would.
        @Suppress("DEPRECATION") val uri = shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val jpeg = writePhoto(File(activity.cacheDir, "s.jpg"), Bitmap.CompressFormat.JPEG).readBytes()
        activity.contentResolver.openOutputStream(uri)!!.use { it.write(jpeg) }
        // When given EXTRA_OUTPUT, a camera returns no data, so the result carries null and the
        // form must read the file itself.
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, null)
    }

    /** Next's checks in order, each with its toast, and no request sent. */
    private fun checkOrder(fill: (String, String, String) -> Unit, next: View) {
        // Each case fills just enough for the previous check to pass: empty firm, then empty name,
        // then empty mobile, then a nine-digit mobile.
        for ((fields, message) in listOf(listOf("", "", "") to "Please enter Firm Name", listOf("F", "", "") to
            "Please enter Name", listOf("F", "N", "") to "Please enter Mobile Number", listOf("F", "N", "912345678") to
            "Please enter 10 digit Number")) {
            fill(fields[0], fields[1], fields[2])
            next.performClick()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // The one request is the state list fetched on open; none of the rejected clicks sent
        // anything.
        assertEquals(1, server.requestCount)
        fill("F", "N", "9876543210")
        // A valid form answered with 409 must show the taken message in an alert.
        server.enqueue(json("{\"status\":\"failed\",\"message\":\"$taken\"}", 409))
        next.performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(taken, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // Cleared so later checks of the latest alert see only new dialogs.
        ShadowAlertDialog.reset()
    }

    // ---- Register

    /** Login's Register link opens the form; its states load. */
    private fun openForm(): RegisteredActivity {
        // Enqueued before the login screen is even built, because the register form fetches states
        // when it is created.
        server.enqueue(places("states", 0))
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.tvRegister).performClick()
        // The register form is built from the exact intent the login screen started.
        val form = Robolectric.buildActivity(RegisteredActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        assertEquals("/api/getstate", next().path)
        waitFor { form.spinnerState.adapter != null }
        return form
    }

    private fun RegisteredActivity.fill(firm: String, name: String, mobile: String) {
        edtshopname.setText(firm)
        edtName.setText(name)
        edtmobile.setText(mobile)
    }

    /**
     * Sends the form with the given answer, success by default, and returns the decoded body of
     * that request.
     */
    private fun RegisteredActivity.submit(answer: MockResponse = json("{\"status\":\"success\"}")): Map<String, String> {
        server.enqueue(answer)
        btnNext.performClick()
        return next().form()
    }

    /**
     * Tapping the photo area must request the three permissions in order; the results are then fed
     * back by hand.
     */
    private fun RegisteredActivity.askPhoto(results: IntArray) {
        relativeImg.performClick()
        assertEquals(perms.toList(), shadowOf(this).lastRequestedPermission.requestedPermissions.toList())
        // In the results, 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so IntArray(3)
        // grants all three.
        onRequestPermissionsResult(1, perms, results)
    }

    @Test
    fun registersACustomerWithPlacesKycAndGalleryPhoto() {
        val form = openForm()
        pickPlaces(form.spinnerState, form.spinnerDistricts, form.spinnerCity, form.spinnerPin)
        // KYC row 1 is PAN, so the number goes under pan_no and the photo under pan_image.
        pick(form.spinnerKYC, 1)
        form.edtNumber.setText("ABCDE1234F")
        // All three are granted, so the dialog offering camera and gallery opens.
        form.askPhoto(IntArray(3))
        galleryPhoto(form)
        assertTrue(form.img.drawable is BitmapDrawable)
        form.fill("Shree Fab", "Mohan", "9123456780")
        form.edtAddress.setText("5 MI Road")
        server.enqueue(json("{\"status\":\"success\",\"message\":\"Customer added successfully\"}"))
        form.btnNext.performClick()
        val sent = next()
        assertEquals("/api/addNewCustomer" to "tok", sent.path to sent.getHeader("Authorization"))
        val body = sent.form()
        // region_id and added_by come from the saved regionId and UserId, not from any field of
        // the form.
        assertEquals(listOf("Shree Fab", "Mohan", "5 MI Road", "9123456780", "3", "1", "ABCDE1234F", form.base64),
            listOf("firm_name", "first_name", "firm_address", "mobile", "region_id", "added_by", "pan_no", "pan_image")
                .map { body[it] })
        assertEquals(listOf("2", "11", "102", "1002"), body.placeIds())
        // Guards against an empty or tiny photo string, which would still match itself in the list
        // above.
        assertTrue(form.base64!!.length > 20)
        waitFor { form.isFinishing }
        // The toast text differs in case from the server message, so it is the app's own text.
        assertEquals("Customer added Successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun registerChecksInOrderThenShowsServerErrorAndPicksPhotosWithoutStorageOrCamera() {
        val form = openForm()
        checkOrder({ f, n, m -> form.fill(f, n, m) }, form.btnNext)
        assertFalse(form.isFinishing)
        // From Android 13 the storage permissions are always denied: camera and gallery are still offered,
        form.askPhoto(intArrayOf(0, -1, -1))
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
        // and without the camera the gallery opens.
        form.askPhoto(intArrayOf(-1, -1, -1))
        // The gallery is opened through a chooser intent started for a result.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(form).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun placesPickedFromTypedFiltersAreTheOnesSent() {
        val form = openForm()
        pickFiltered(form.spinnerState, form.spinnerDistricts, form.spinnerCity, form.spinnerPin)
        form.fill("F", "N", "9876543210")
        // Typed filters give district 12 where pickPlaces gives 11.
        assertEquals(listOf("2", "12", "102", "1002"), form.submit().placeIds())
        // The retailer form posts its own body. start enqueues its state list, which the next()
        // below consumes.
        val retailer = start("create").form()
        next()
        waitFor { retailer.spinnerState.adapter != null }
        pickFiltered(retailer.spinnerState, retailer.spinnerDistricts, retailer.spinnerCity, retailer.spinnerPin)
        retailer.fill("F", "N", "9876543210")
        server.enqueue(json("{\"status\":\"success\"}"))
        retailer.btnNext.performClick()
        assertEquals(listOf("2", "12", "102", "1002"), next().form().placeIds())
    }

    @Test
    fun newPickClearsTheLevelsBelow() {
        val form = openForm()
        pickPlaces(form.spinnerState, form.spinnerDistricts, form.spinnerCity, form.spinnerPin)
        form.fill("F", "N", "9876543210")
        val lower = listOf(form.spinnerDistricts, form.spinnerCity, form.spinnerPin)
        // city, then district, then state picked anew: each clears the levels below it
        for ((level, ids) in listOf(2 to listOf("2", "11", "101", ""), 1 to listOf("2", "12", "", ""), 0 to listOf("1", "", "", ""))) {
            server.enqueue(places(listOf("districts", "cities", "pincodes")[level], listOf(10, 100, 1000)[level]))
            pick(listOf(form.spinnerState, form.spinnerDistricts, form.spinnerCity)[level], if (level == 1) 1 else 0)
            next()
            // The re-picked level's child gets the two new rows.
            waitFor { lower[level].adapter.count == 2 }
            // no drop-down below the one asked for again offers the old rows
            assertEquals(List(2 - level) { 0 }, lower.drop(level + 1).map { it.adapter.count })
            // The re-picked level's child and every level below it show no text.
            assertEquals(List(3 - level) { "" }, lower.drop(level).map { it.text.toString() })
            // A cleared level is still sent, as an empty string, rather than left out.
            assertEquals(ids, form.submit().placeIds())
        }
    }

    @Test
    fun cameraPhotoAndNumberGoUnderTheKycTypesKeys() {
        val form = openForm()
        form.askPhoto(IntArray(3))
        // Relies on the grant from askPhoto above, so the dialog offers the camera at item 0.
        cameraPhoto(form)
        assertTrue(form.img.drawable is BitmapDrawable)
        // The document photo lay in the app's own storage and is gone once read.
        assertTrue(form.cameraFile.startsWith(form.getExternalFilesDir(null)!!) && !form.cameraFile.exists())
        // Kept to compare with each body below; the same photo is sent under every KYC type.
        val photo = form.base64!!
        form.fill("F", "N", "9876543210")
        val keys = listOf("aadhar_no", "aadhar_image", "pan_no", "pan_image", "voter_id_no", "voter_id_image",
            "other_id_name", "other_id_image", "gst_no", "gst_image")
        // Each KYC type's label and the longest number its field accepts; null means no limit is
        // checked.
        val types = listOf("Aadhar Card Number" to 12, "PAN Card Number" to 10, "Voter Id Number" to 10, "Other Id Number" to null)
        types.forEachIndexed { pos, (label, max) ->
            pick(form.spinnerKYC, pos)
            assertEquals(label, form.tvNumber.text.toString())
            // Sixteen digits are typed so the field's limit cuts them: to 12 for Aadhar, and to 10
            // for PAN and voter id.
            form.edtNumber.setText("1234567890123456")
            if (max != null) assertEquals(max, form.edtNumber.text.length)
            val body = form.submit()
            val number = form.edtNumber.text.toString()
            // For pos 1, pan_no gets the cut number and pan_image the photo. The other eight keys,
            // the gst ones included, are sent as empty strings.
            assertEquals(keys.map { if (it == keys[2 * pos]) number else if (it == keys[2 * pos + 1]) photo else "" },
                keys.map { body[it] })
        }
    }

    // ---- Create retailer and the retailer's personal details

    /** Started as the host starts it, with its "page" extra. */
    private fun start(page: String): CreateRetailerActivity {
        // The pending page fetches no states, so nothing is enqueued for it.
        if (page != "pending") server.enqueue(places("states", 0))
        return Robolectric.buildActivity(CreateRetailerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CreateRetailerActivity::class.java).putExtra("page", page)).setup().get()
    }

    /**
     * The activity adds its form under the tag "Fragment".
     */
    private fun CreateRetailerActivity.form() = supportFragmentManager.findFragmentByTag("Fragment") as CreateReatailerFragment

    private fun CreateReatailerFragment.fill(firm: String, name: String, mobile: String) {
        edtshopname.setText(firm)
        edtName.setText(name)
        edtmobile.setText(mobile)
    }

    /** The personal details screen as a caller adds it to the activity's container. */
    private fun CreateRetailerActivity.personalDetails() = RetailerPersonDetailsFragment().also {
        // commitNow, so the fragment's views exist when this returns.
        supportFragmentManager.beginTransaction().add(R.id.idContainer, it).commitNow()
    }

    @Test
    fun createsARetailerThroughItsFragment() {
        // Granted up front, so tapping the photo area goes straight to the photo dialog; idle lets
        // it show.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        val activity = start("create")
        val form = activity.form()
        assertEquals("/api/getstate", next().path)
        waitFor { form.spinnerState.adapter != null }
        pickPlaces(form.spinnerState, form.spinnerDistricts, form.spinnerCity, form.spinnerPin)
        pick(form.spinnerKYC, 0)
        // Thirteen digits are typed; the Aadhar field keeps 12, which is the value in the body.
        form.edtNumber.setText("1234567890123")
        form.relativeImg.performClick()
        idle()
        galleryPhoto(activity)
        assertTrue(form.img.drawable is BitmapDrawable)
        form.fill("Gupta Traders", "Anil", "9000000001")
        server.enqueue(json("{\"status\":\"success\",\"message\":\"Customer added successfully\"}"))
        form.btnNext.performClick()
        val body = next().form()
        // The retailer form sends customer_type 2 itself.
        assertEquals(listOf("Gupta Traders", "Anil", "9000000001", "2", "123456789012", form.base64),
            listOf("firm_name", "first_name", "mobile", "customer_type", "aadhar_no", "aadhar_image").map { body[it] })
        assertEquals(listOf("2", "11", "102", "1002"), body.placeIds())
        assertTrue(form.base64!!.length > 20)
        waitFor { activity.isFinishing }
        // A successful add sets the flag, so home refetches on its next resume.
        assertTrue(HomeFragment.isCallApi)
        assertEquals("Customer added Successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun retailersNewStateOrDistrictEmptiesTheDropDownsBelow() {
        val form = start("create").form()
        next()
        waitFor { form.spinnerState.adapter != null }
        pickPlaces(form.spinnerState, form.spinnerDistricts, form.spinnerCity, form.spinnerPin)
        val lower = listOf(form.spinnerDistricts, form.spinnerCity, form.spinnerPin)
        for (level in listOf(1, 0)) {
            // Both levels answer with base 20, which gives rows 21 and 22.
            server.enqueue(places(listOf("districts", "cities")[level], 20))
            // Level 1 re-picks district row 0; level 0 re-picks state row 0.
            pick(listOf(form.spinnerState, form.spinnerDistricts)[level], 0)
            next()
            waitFor { lower[level].adapter.count == 2 }
            // Only the re-picked level's child has rows; every drop-down below it is empty.
            assertEquals(List(2 - level) { 0 }, lower.drop(level + 1).map { it.adapter.count })
        }
    }

    @Test
    fun retailerChecksInOrderThenShowsServerErrorAndOpensTheGalleryWithoutCamera() {
        val activity = start("create")
        val form = activity.form()
        // Waits for the state list request, so it has arrived before checkOrder expects exactly
        // one.
        next()
        checkOrder({ f, n, m -> form.fill(f, n, m) }, form.btnNext)
        // The refused add leaves the flag off.
        assertFalse(HomeFragment.isCallApi)
        form.relativeImg.performClick()
        // The request code is read from the activity rather than assumed.
        val asked = shadowOf(activity).lastRequestedPermission
        // Without the camera (and, from Android 13, without storage) the gallery opens.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1, -1, -1))
        idle()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivityForResult.intent.action)
        // No photo dialog opens when everything is refused; checkOrder reset the earlier error
        // alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun aRecreatedRetailerScreenKeepsOneForm() {
        val controller = Robolectric.buildActivity(CreateRetailerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CreateRetailerActivity::class.java).putExtra("page", "pending")).setup()
        // Recreation restores the fragment from saved state; the activity must not add a second
        // one.
        controller.recreate()
        assertEquals(1, controller.get().supportFragmentManager.fragments.size)
    }

    @Test
    fun personalDetailsListsDatesAndNameChecks() {
        val details = start("create").personalDetails()
        // The gender field opens its list on a click.
        details.edtGender.performClick()
        assertTrue(details.edtGender.isPopupShowing)
        // Gender row 1 is Female; marital status row 0 is Married.
        pick(details.edtGender, 1)
        pick(details.edtMaritalStatus, 0)
        assertEquals("Female" to "Married", details.edtGender.text.toString() to details.edtMaritalStatus.text.toString())
        for ((field, day) in listOf(details.edDOB to 17, details.edtDOA to 3)) {
            field.performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            // DatePicker months count from 0, so 4 is May. The field shows day-month-year, for
            // example 17-05-1990.
            picker.updateDate(1990, 4, day)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        assertEquals("17-05-1990" to "03-05-1990", details.edDOB.text.toString() to details.edtDOA.text.toString())
        // Submit checks first name, then last name, one toast at a time.
        details.btnSubmit.performClick()
        assertEquals("Please enter First Name", ShadowToast.getTextOfLatestToast())
        details.edtFName.setText("Anil")
        details.btnSubmit.performClick()
        assertEquals("Please enter Last Name", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pendingPageLoadsNothingAndShowsDetailsReadOnly() {
        val activity = start("pending")
        // The pending page sets up no KYC list.
        assertNull(activity.form().spinnerKYC.adapter)
        val details = activity.personalDetails()
        idle()
        // Nothing was sent to the server on the pending page.
        assertEquals(0, server.requestCount)
        // The name fields cannot take focus and submit is hidden, so the details are read-only.
        assertEquals(listOf(false, false, false), listOf(details.edtFName, details.edtMName, details.edtLName).map { it.isFocusable })
        assertEquals(View.GONE, details.btnSubmit.visibility)
    }
}
