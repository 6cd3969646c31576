/*
 * Runs a customer registration form that collects firm and contact details, a state, district,
 * city and pin picked from lists the server sends, a KYC document type with its number and an
 * optional document photo, and posts them all as one new customer. onCreate binds the views, wires
 * the listeners and fetches the states. Each later level is fetched only when its parent is
 * picked, and picking a parent clears every level below it. The chosen rows are kept as indexes
 * into the fetched lists and turned into ids only at submit. A photo taken with the camera or
 * picked from the gallery goes through a permission request, a chooser and onActivityResult, and
 * is kept as a Base64 string that addNewCustomer reads when Next passes validation.
 */
package `in`.almerio.virgofabricator.activity

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.InputFilter
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.google.gson.JsonObject
import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import com.renvara.ultramed_kotlin.connection.APIResultLitener
import com.renvara.ultramed_kotlin.connection.ApiClient

import id.zelory.compressor.Compressor

import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.helper.DialogClass
import `in`.almerio.virgofabricator.helper.Utilities
import `in`.almerio.virgofabricator.model.CityModel
import `in`.almerio.virgofabricator.model.DistrictModel
import `in`.almerio.virgofabricator.model.FirmTypeModel
import `in`.almerio.virgofabricator.model.PinModel
import `in`.almerio.virgofabricator.model.StateModel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

import retrofit2.Response

/**
 * The activity is its own click listener: every registered view sends its clicks to the single
 * onClick, which branches on the view id.
 */
class RegisteredActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var btnNext: Button
    lateinit var edtshopname: EditText
    lateinit var edtAddress: EditText
    lateinit var edtmobile: EditText
    lateinit var edtNumber: EditText
    lateinit var tvNumber: TextView
    lateinit var relativeImg: RelativeLayout
    lateinit var img: ImageView
    lateinit var imgBack: ImageView
    /**
     * Assigned in openCamera just before the camera is launched and read back in the INTENTCAMERA
     * branch of onActivityResult, which deletes the file after encoding it.
     */
    lateinit var cameraFile: File
    /**
     * An AutoCompleteTextView used as a fixed drop-down; addNewCustomer matches its shown text to
     * decide which KYC keys get the number and the image.
     */
    lateinit var spinnerKYC: AutoCompleteTextView

    /**
     * Bound to the view with id spinnerFirmType, but onClick validates it as the Name and
     * addNewCustomer sends it as first_name.
     */
    lateinit var edtName: EditText
    lateinit var spinnerState: AutoCompleteTextView
    lateinit var spinnerDistricts: AutoCompleteTextView
    lateinit var spinnerCity: AutoCompleteTextView
    lateinit var spinnerPin: AutoCompleteTextView

    lateinit var linearStatus: LinearLayout
    lateinit var tvStatus: TextView

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the two must
     * stay distinct so a camera result is not treated as a gallery result.
     */
    val INTENTCAMERA: Int = 4
    val INTENTGALLERY: Int = 5

    /**
     * Filled from the server in getState and used as the lookup table for the state drop-down;
     * statePos indexes into it.
     */
    var stateArr: List<StateModel.StateArr>? = ArrayList()

    /**
     * Each list is replaced when its fetch succeeds and emptied whenever a level above it is
     * picked again.
     */
    var districtArr: List<DistrictModel.District>? = ArrayList()
    var cityArr: List<CityModel.City>? = ArrayList()
    var pinArr: List<PinModel.PIN>? = ArrayList()

    var firmArr: List<FirmTypeModel.FirmtypeArr>? = ArrayList()

    /**
     * The order matters: the KYC item listener maps row positions 0 to 3 to these entries, and
     * addNewCustomer compares the shown text against the same strings.
     */
    private var kycArr: Array<String> =
        arrayOf("Aadhar Card", "PAN Card", "Voter Id", "Other Id")
    /**
     * Base64 of the last picked photo; it stays null until a camera or gallery result arrives, and
     * addNewCustomer turns null into an empty string.
     */
    var base64: String? = null

    /**
     * -1 means nothing is picked at that level; addNewCustomer then sends an empty string instead
     * of an id.
     */
    var statePos = -1
    var districtPos = -1
    var cityPos = -1
    var pinPos = -1
    var firmPos = -1


    /**
     * The layout must be set before initViews, because every findViewById there looks up views in
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registered)
        initViews()
    }

    /**
     * Binds all views first, then registers listeners, fills the fixed KYC list and finally starts
     * the state request, so the state listener is already in place when its list arrives.
     */
    private fun initViews() {

        btnNext = findViewById(R.id.btnNext)
        edtshopname = findViewById(R.id.etd_shopname)
        edtAddress = findViewById(R.id.edtAddress)
        edtmobile = findViewById(R.id.edt_mobile)
        edtNumber = findViewById(R.id.edtNumber)
        tvNumber = findViewById(R.id.tvNumber)
        relativeImg = findViewById(R.id.relativeImg)
        img = findViewById(R.id.img)
        imgBack = findViewById(R.id.imgBack)
        spinnerKYC = findViewById(R.id.spinnerKYC)
        edtName = findViewById(R.id.spinnerFirmType)
        spinnerState = findViewById(R.id.spinnerState)
        spinnerDistricts = findViewById(R.id.spinnerDistrict)
        spinnerCity = findViewById(R.id.spinnerCity)
        spinnerPin = findViewById(R.id.spinnerPin)

        linearStatus = findViewById(R.id.linearStatus)
        tvStatus = findViewById(R.id.tvStatus)

        // Every view registered here is handled by onClick in this class.
        btnNext.setOnClickListener(this)
        spinnerState.setOnClickListener(this)
        spinnerDistricts.setOnClickListener(this)
        spinnerCity.setOnClickListener(this)
        spinnerPin.setOnClickListener(this)
        spinnerKYC.setOnClickListener(this)
        relativeImg.setOnClickListener(this)
        imgBack.setOnClickListener(this)

        // Item listeners are attached before any list is loaded, so a pick made as soon as a list
        // appears is still handled.
        itemClickListener()

        //set KYC spinner data
        var adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, kycArr)
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
        spinnerKYC.setAdapter(adapter)

        //get states
        getState()
    }

    /**
     * Sets the cascade rules: a pick at one level stores its index, resets every level below to -1
     * with empty lists, texts and adapters, then requests the next level for the picked id.
     */
    private fun itemClickListener() {
        spinnerState.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // The drop-down may be filtered by typing, so its row is looked up in the full list.
                val pos = stateArr!!.indexOfFirst { it.name == p0!!.getItemAtPosition(position) }
                // Example: if typing narrows the list to one row that sits at index 5 in stateArr,
                // position is 0 but pos is 5, so the id sent on is stateArr[5].id.
                Log.v("devlog","pos "+pos)
                Log.v("devlog","state "+stateArr!![pos].id)
                // pos is the index into stateArr.
                statePos = pos
                // Resetting district, city and pin here means a district picked under the previous
                // state can't be submitted with the new state, because its position is back to -1.
                districtPos = -1
                cityPos = -1
                pinPos = -1
                districtArr = java.util.ArrayList()
                cityArr = java.util.ArrayList()
                pinArr = java.util.ArrayList()
                spinnerDistricts.setText("")
                spinnerCity.setText("")
                spinnerPin.setText("")
                // Empty adapters clear the old rows so the lower drop-downs show nothing until the
                // new lists arrive.
                spinnerDistricts.setAdapter(ArrayAdapter(this@RegisteredActivity, android.R.layout.simple_list_item_1, arrayOf<String?>()))
                spinnerCity.setAdapter(ArrayAdapter(this@RegisteredActivity, android.R.layout.simple_list_item_1, arrayOf<String?>()))
                spinnerPin.setAdapter(ArrayAdapter(this@RegisteredActivity, android.R.layout.simple_list_item_1, arrayOf<String?>()))
                // The district list arrives asynchronously in getDistrict; until then the district
                // drop-down stays empty.
                getDistrict(stateArr!![pos].id)
            }

        }
        // Same pattern one level down: the district index is looked up by name in districtArr,
        // city and pin are cleared and the cities for that district are requested.
        spinnerDistricts.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                val pos = districtArr!!.indexOfFirst { it.name == p0!!.getItemAtPosition(position) }
                districtPos = pos
                cityPos = -1
                pinPos = -1
                cityArr = java.util.ArrayList()
                pinArr = java.util.ArrayList()
                spinnerCity.setText("")
                spinnerPin.setText("")
                spinnerCity.setAdapter(ArrayAdapter(this@RegisteredActivity, android.R.layout.simple_list_item_1, arrayOf<String?>()))
                spinnerPin.setAdapter(ArrayAdapter(this@RegisteredActivity, android.R.layout.simple_list_item_1, arrayOf<String?>()))
                // The city request uses the id of the district row that matched the picked name,
                // not the row position in the shown list.
                getCity(districtArr!![pos].id)
            }

        }
        spinnerCity.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                val pos = cityArr!!.indexOfFirst { it.name == p0!!.getItemAtPosition(position) }
                // Only the pin depends on the city, so only pinPos, pinArr and its drop-down are reset here.
                pinPos = -1
                cityPos = pos
                pinArr = java.util.ArrayList()
                spinnerPin.setText("")
                spinnerPin.setAdapter(ArrayAdapter(this@RegisteredActivity, android.R.layout.simple_list_item_1, arrayOf<String?>()))
                getPin(cityArr!![pos].id)
            }

        }
        // Pin is the last level, so a pick only records its index in pinArr and starts no request.
        spinnerPin.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                pinPos = pinArr!!.indexOfFirst { it.name == p0!!.getItemAtPosition(position) }
            }

        }
        // Unlike the address levels, the row position is used directly, in kycArr order: 0 Aadhar
        // Card, 1 PAN Card, 2 Voter Id, 3 Other Id.
        spinnerKYC.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                // Aadhar numbers are limited to 12 characters, PAN and Voter Id to 10. Other Id
                // has no limit, so it removes the filter left by an earlier choice.
                when (pos) {
                    0 -> {
                        // The label above the number field is renamed to match the chosen
                        // document.
                        tvNumber.setText("Aadhar Card Number")
                        setEditTextMaxLength(12)
                    }
                    1 -> {
                        tvNumber.setText("PAN Card Number")
                        setEditTextMaxLength(10)
                    }
                    2 -> {
                        tvNumber.setText("Voter Id Number")
                        setEditTextMaxLength(10)
                    }
                    3 -> {
                        tvNumber.setText("Other Id Number")
                        edtNumber.filters = arrayOf()
                    }
                }
            }
        })


    }

    /**
     * Replaces every filter on edtNumber with a single LengthFilter, so once the length is reached
     * further typed characters are refused; any filter set earlier is dropped.
     */
    fun setEditTextMaxLength(length: Int) {
        val FilterArray = arrayOfNulls<InputFilter>(1)
        FilterArray[0] = InputFilter.LengthFilter(length)
        edtNumber.filters = FilterArray
    }

    /**
     * Routes each click by view id: Next validates and submits, each drop-down opens its list, the
     * image area starts the permission flow and the back icon leaves the screen.
     */
    override fun onClick(p0: View) {
        when (p0.id) {
            R.id.btnNext -> {
                // The checks run in order and the first failing one shows its toast and stops;
                // address, location and KYC fields are not required.
                if (edtshopname.text.toString().equals("")) {
                    Toast.makeText(this, "Please enter Firm Name", Toast.LENGTH_SHORT).show()
                } else if (edtName.text.toString().equals("")) {
                    Toast.makeText(this, "Please enter Name", Toast.LENGTH_SHORT).show()
                } else if (edtmobile.text.toString().equals("")) {
                    Toast.makeText(this, "Please enter Mobile Number", Toast.LENGTH_SHORT).show()
                } else if (edtmobile.text.toString().length < 10) {
                    Toast.makeText(this, "Please enter 10 digit Number", Toast.LENGTH_SHORT).show()
                } else {
                    addNewCustomer()
                }
            }

            // Opening the drop-down on a click shows the whole list without the user having to
            // type first.
            R.id.spinnerState -> {
                spinnerState.showDropDown()
            }

            R.id.spinnerDistrict -> {
                spinnerDistricts.showDropDown()
            }

            R.id.spinnerCity -> {
                spinnerCity.showDropDown()
            }

            R.id.spinnerPin -> {
                spinnerPin.showDropDown()
            }

            R.id.spinnerKYC -> {
                spinnerKYC.showDropDown()
            }

            R.id.relativeImg -> {
                // Requests camera and both storage permissions with request code 1; the picker is
                // opened only from onRequestPermissionsResult, after the user answers.
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), 1
                )
            }

            R.id.imgBack -> {
                onBackPressed()
            }
        }
    }

    /**
     * Decides from the permission answers which picker to open: both camera and storage lead to
     * the Camera or Gallery chooser, storage alone opens the gallery, anything else shows a toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 1) {
            // The map starts with all three permissions granted, so a permission missing from the
            // returned arrays counts as granted; the loop below overwrites those that were
            // returned.
            val perMap: MutableMap<String, Int> = HashMap()
            // Initial
            perMap[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perMap[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perMap[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
            // Fill with actual results from user
            for (p in permissions.indices) {
                // permissions and grantResults are parallel arrays, so index p pairs each
                // permission with its own result.
                perMap[permissions[p]] = grantResults[p]
            }
            // Check for storage and camera permissions
            val storage = Utilities.storageGranted(perMap)
            // The CAMERA key was put in the map above, so the null check always passes and only
            // the grant value decides.
            if (storage
                && perMap[Manifest.permission.CAMERA] != null
                && perMap[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED
            ) {
                // All Permissions Granted
                selectImage()

            } else if (storage) {
                // Without the camera the gallery still opens.
                openGallery()
            } else {
                // Permission Denied
                Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Handles the two picker results; a cancelled result or any other request code leaves the
     * preview and base64 unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == INTENTCAMERA) {
            if (resultCode == RESULT_OK) {
                // Writes a compressed copy of the photo; here it only serves to log its size next
                // to the original before both files are deleted.
                var compressedImgeFile = Compressor(this).compressToFile(cameraFile)
                Log.v("devlog", "actual " + getReadableFileSize(cameraFile.length()))
                Log.v("devlog", "compress " + getReadableFileSize(compressedImgeFile.length()))

                // The bitmap from Compressor is what is both shown in the preview and encoded for
                // upload.
                var bitmap: Bitmap = Compressor(this).compressToBitmap(cameraFile)
                img.setImageBitmap(bitmap)
                var baos = ByteArrayOutputStream()
                // PNG is lossless, so Bitmap.compress ignores the quality value 50 for this
                // format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
                val imageBytes = baos.toByteArray()
                // Base64.DEFAULT inserts line breaks into the output; the string is sent as is in
                // the image field chosen at submit.
                base64 = Base64.encodeToString(imageBytes, android.util.Base64.DEFAULT)
                Log.v("devlog", "base " + base64)
                // The document photo is not kept once it has been read.
                cameraFile.delete()
                compressedImgeFile.delete()
            }

        } else if (requestCode == INTENTGALLERY) {
            if (resultCode == RESULT_OK) {
                // Get the Uri of the selected file
                val uri: Uri = data!!.data!!
                // The content Uri is resolved to a file path by Utilities.getPathFromUri, because
                // Compressor reads from a File.
                val path: String = Utilities.getPathFromUri(uri,this)


                // The gallery file is read but not deleted, since it is the user's own image and
                // not a temporary capture.
                var f=File(path)

                var bitmap: Bitmap = Compressor(this).compressToBitmap(f)
                var baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
                val imageBytes = baos.toByteArray()
                base64 = Base64.encodeToString(imageBytes, android.util.Base64.DEFAULT)

                // Same encoding steps as the camera branch, so base64 ends up in the same form
                // whichever picker was used.
                img.setImageBitmap(bitmap)
            }
        }

    }

    /**
     * Turns a byte count into text with one decimal and a unit. Example: 1536 gives
     * log10(1536)/log10(1024) about 1.06, truncated to 1, then 1536/1024 = 1.5, so "1.5 KB"; 500
     * gives "500 B"; 1048576 gives "1 MB"; zero or a negative size gives "0".
     */
    fun getReadableFileSize(size: Long): String {
        if (size <= 0) {
            return "0"
        }
        val units =
            arrayOf<String>("B", "KB", "MB", "GB", "TB")
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(
            size / Math.pow(
                1024.0,
                digitGroups.toDouble()
            )
        ) + " " + units[digitGroups]
    }

    /**
     * Decodes the file at path in ARGB_8888, shows it in the preview and returns it; any exception
     * is printed and null is returned.
     */
    private fun getBitmap(path: String): Bitmap? {
        try {
            val f = File(path)
            val b: Bitmap?
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            b = BitmapFactory.decodeStream(FileInputStream(f), null, options)
            img.setImageBitmap(b)
            return b
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return null
    }


    /**
     * Shows a three-item dialog and acts on the text of the tapped item; Cancel only closes the
     * dialog, leaving base64 and the preview as they were.
     */
    private fun selectImage() {
        val items = arrayOf<CharSequence>("Camera", "Gallery", "Cancel")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Select!")
        builder.setItems(items, DialogInterface.OnClickListener { dialog, item ->
            if (items[item] == "Camera") {
                openCamera()
            } else if (items[item] == "Gallery") {
                openGallery()
            } else if (items[item] == "Cancel") {
                dialog.dismiss()
            }
        })
        builder.show()
    }

    /**
     * Builds the whole customer request as string fields and posts it; nothing is sent when
     * Utilities.isOnline reports no connection.
     */
    private fun addNewCustomer() {
        if (!Utilities.isOnline(this)) {
            return
        }

        // The progress dialog is dismissed first thing in the callback, whatever the outcome.
        var dialog = DialogClass.progresesDialog(this)
        val map = HashMap<String, String>()
        map.put("firm_name", edtshopname.text.toString())
        map.put("first_name", edtName.text.toString())
        map.put("firm_address", edtAddress.text.toString())

        // Each picked position becomes the id of that row. Example: statePos 5 sends
        // stateArr[5].id as text, and -1 sends an empty string.
        if (statePos != -1) {
            map.put("state", "${stateArr!![statePos].id}")
        } else {
            map.put("state", "")
        }
        if (districtPos != -1) {
            map.put("district", "${districtArr!![districtPos].id}")
        } else {
            map.put("district", "")
        }

        if (cityPos != -1) {
            map.put("city", "${cityArr!![cityPos].id}")
        } else {
            map.put("city", "")
        }

        if (pinPos != -1) {
            map.put("pin_code", "${pinArr!![pinPos].id}")
        } else {
            map.put("pin_code", "")
        }

        map.put("mobile", edtmobile.text.toString())
        // Region and user ids come from saved preferences and are made into strings by
        // concatenation with an empty string.
        map.put("region_id", "" + StaticSharedpreference.getInfo("regionId", this))
        // is_active and customer_type are always sent as the constant "2" from this screen.
        map.put("is_active", "2")
        map.put("customer_type", "2")
        map.put("added_by", "" + StaticSharedpreference.getInfo("UserId", this))


        //put empty values
        map.put("gst_no", "")
        map.put("gst_image", "")
        map.put("other_id_name", "")
        map.put("other_id_image", "")
        map.put("aadhar_no", "")
        map.put("aadhar_image", "")
        map.put("pan_no", "")
        map.put("pan_image", "")
        map.put("voter_id_no", "")
        map.put("voter_id_image", "")

        // Without this, concatenating a null base64 below would send the text "null" as the image.
        if (base64 == null) {
            base64 = ""
        }
        // The document type is taken from the drop-down's shown text, compared ignoring case; if
        // the text matches none of these, every KYC field stays empty. For Other Id the typed
        // number goes into other_id_name.
        if (spinnerKYC.text.toString().equals("Aadhar Card", true)) {
            map.put("aadhar_no", edtNumber.text.toString())
            map.put("aadhar_image", "" + base64)
        } else if (spinnerKYC.text.toString().equals("PAN Card", true)) {
            map.put("pan_no", edtNumber.text.toString())
            map.put("pan_image", "" + base64)
        } else if (spinnerKYC.text.toString().equals("Voter Id", true)) {
            map.put("voter_id_no", edtNumber.text.toString())
            map.put("voter_id_image", "" + base64)
        } else if (spinnerKYC.text.toString().equals("GST Number", true)) {
            map.put("gst_no", edtNumber.text.toString())
            map.put("gst_image", "" + base64)
        } else if (spinnerKYC.text.toString().equals("Other Id", true)) {
            map.put("other_id_name", edtNumber.text.toString())
            map.put("other_id_image", "" + base64)
        }

        // The request is sent with the saved access token; the result arrives in the callback
        // below.
        ApiClient.addNewCustomer(
            StaticSharedpreference.getInfo("AccessToken", this),
            map, object : APIResultLitener<JsonObject?> {
                override fun onAPIResult(response: Response<JsonObject?>?, errorMsg: String?) {
                    dialog.dismiss()
                    // A null response or an error message only closes the progress dialog, with no
                    // message shown.
                    if (response != null && errorMsg == null) {
                        // Status 200 confirms with a toast and closes the screen; any other status
                        // shows the status and message read from the JSON error body, and a body
                        // that can't be read or parsed is only printed.
                        if (response.code() == 200) {

                            Toast.makeText(
                                this@RegisteredActivity,
                                "Customer added Successfully",
                                Toast.LENGTH_LONG
                            ).show()
                            finish()

                        } else {
                            try {
                                val errorBody = response.errorBody()!!.string()
                                val jsonResult = JSONObject(errorBody)
                                DialogClass.alertDialog(
                                    jsonResult.getString("status"),
                                    jsonResult.getString("message"),
                                    this@RegisteredActivity,
                                    false
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }

                }

            }
        )
    }


    /**
     * Opens a chooser for any image source; the pick comes back to onActivityResult with
     * INTENTGALLERY.
     */
    private fun openGallery() {

        val intent = Intent()
        // Show only images, no videos or anything else
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        // Always show the chooser (if there are multiple options available)
        startActivityForResult(
            Intent.createChooser(
                intent,
                getString(R.string.please_select_image)
            ), INTENTGALLERY
        )
    }

    /**
     * Launches the camera only if some app can handle the capture intent and a target file could
     * be made. cameraFile is set before launch because, with EXTRA_OUTPUT given, the photo is
     * written to that file and onActivityResult reads it from there.
     */
    private fun openCamera() {
        var takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                ex.printStackTrace()
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                cameraFile = photoFile
                // The authority packageName + ".provider" must match a FileProvider declared for
                // this app, or getUriForFile throws.
                var photoURI = FileProvider.getUriForFile(
                    this,
                    packageName + ".provider",
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, INTENTCAMERA)
            }
        }
    }

    /**
     * The prefix is built from the current time in the pattern yyyyMMdd_HHmmss, and createTempFile
     * adds its own random digits, so two captures in the same second still get different files.
     */
    @Throws(IOException::class)
    fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // Photos are written to this app's own Pictures directory, which other apps can't read.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir                                  /* directory */
        )
    }


    /**
     * Fetches the top-level list with an empty parameter map; on status 200 it stores the states
     * and builds a name array in the same order, so an unfiltered row i shows stateArr[i]. Other
     * statuses show the status and message from the error body.
     */
    private fun getState() {
        if (!Utilities.isOnline(this)) {
            return
        }

        var dialog = DialogClass.progresesDialog(this)
        val map = HashMap<String, String>()

        ApiClient.getState(
            StaticSharedpreference.getInfo("AccessToken", this),
            map, object : APIResultLitener<StateModel?> {
                override fun onAPIResult(response: Response<StateModel?>?, errorMsg: String?) {
                    dialog.dismiss()
                    if (response != null && errorMsg == null) {
                        if (response.code() == 200) {
                            response.body()!!.states!!.size

                            stateArr = response.body()!!.states
                            var stateName = arrayOfNulls<String>(response.body()!!.states!!.size)

                            // Names are copied index by index so the shown rows keep the order of
                            // stateArr, which the name lookup in the item listener relies on.
                            for (pos in 0 until response.body()!!.states!!.size) {
                                stateName[pos] = response.body()!!.states!![pos].name
                            }
                            var adapter =
                                ArrayAdapter(this@RegisteredActivity, android.R.layout.simple_list_item_1,
                                    stateName)
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spinnerState.setAdapter(adapter)

                        } else {
                            try {
                                val errorBody = response.errorBody()!!.string()
                                val jsonResult = JSONObject(errorBody)
                                DialogClass.alertDialog(
                                    jsonResult.getString("status"),
                                    jsonResult.getString("message"),
                                    this@RegisteredActivity,
                                    false
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }

                }

            }
        )
    }

    /**
     * Requests the districts of one state, sending the id as state_id, and on status 200 replaces
     * districtArr and the district drop-down's rows in the same order.
     */
    private fun getDistrict(stateId: Int?) {
        if (!Utilities.isOnline(this)) {
            return
        }

        var dialog = DialogClass.progresesDialog(this)
        val map = HashMap<String, String>()
        map.put("state_id", "$stateId")

        ApiClient.getDistrict(
            StaticSharedpreference.getInfo("AccessToken", this),
            map, object : APIResultLitener<DistrictModel?> {
                override fun onAPIResult(response: Response<DistrictModel?>?, errorMsg: String?) {
                    dialog.dismiss()
                    if (response != null && errorMsg == null) {
                        when (response.code()) {
                            200 -> {
                                response.body()!!.getDistricts()!!.size

                                districtArr = response.body()!!.getDistricts()
                                var districtName = arrayOfNulls<String>(response.body()!!.getDistricts()!!.size)

                                // Same index-by-index copy as for states, so each row name maps
                                // back to its entry in districtArr.
                                for (pos in 0 until response.body()!!.getDistricts()!!.size) {
                                    districtName[pos] = response.body()!!.getDistricts()!![pos].name
                                }
                                var adapter =
                                    ArrayAdapter(this@RegisteredActivity, android.R.layout.simple_list_item_1,
                                        districtName)
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                spinnerDistricts.setAdapter(adapter)

                            }


                            else -> {
                                try {
                                    val errorBody = response.errorBody()!!.string()
                                    val jsonResult = JSONObject(errorBody)
                                    DialogClass.alertDialog(
                                        jsonResult.getString("status"),
                                        jsonResult.getString("message"),
                                        this@RegisteredActivity,
                                        false
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    }

                }

            }
        )
    }

    /**
     * Requests the cities of one district, sending the id as district_id, and on status 200
     * replaces cityArr and the city drop-down's rows; any other status shows the error body's
     * status and message.
     */
    private fun getCity(districtId: Int?) {
        if (!Utilities.isOnline(this)) {
            return
        }

        var dialog = DialogClass.progresesDialog(this)
        val map = HashMap<String, String>()
        map.put("district_id", "$districtId")

        ApiClient.getCity(
            StaticSharedpreference.getInfo("AccessToken", this),
            map, object : APIResultLitener<CityModel?> {
                override fun onAPIResult(response: Response<CityModel?>?, errorMsg: String?) {
                    dialog.dismiss()
                    if (response != null && errorMsg == null) {
                        when (response.code()) {
                            200 -> {
                                response.body()!!.getCities()!!.size

                                cityArr = response.body()!!.getCities()
                                var cityName = arrayOfNulls<String>(response.body()!!.getCities()!!.size)

                                for (pos in 0 until response.body()!!.getCities()!!.size) {
                                    cityName[pos] = response.body()!!.getCities()!![pos].name
                                }
                                var adapter =
                                    ArrayAdapter(this@RegisteredActivity, android.R.layout.simple_list_item_1,
                                        cityName)
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                spinnerCity.setAdapter(adapter)

                            }


                            else -> {
                                try {
                                    val errorBody = response.errorBody()!!.string()
                                    val jsonResult = JSONObject(errorBody)
                                    DialogClass.alertDialog(
                                        jsonResult.getString("status"),
                                        jsonResult.getString("message"),
                                        this@RegisteredActivity,
                                        false
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    }

                }

            }
        )
    }

    /**
     * Requests the pins of one city, sending the id as city_id, and on status 200 replaces pinArr
     * and the pin drop-down's rows; the picked row's id is read from pinArr only at submit.
     */
    private fun getPin(cityId: Int?) {
        if (!Utilities.isOnline(this)) {
            return
        }

        var dialog = DialogClass.progresesDialog(this)
        val map = HashMap<String, String>()
        map.put("city_id", "$cityId")

        ApiClient.getPin(
            StaticSharedpreference.getInfo("AccessToken", this),
            map, object : APIResultLitener<PinModel?> {
                override fun onAPIResult(response: Response<PinModel?>?, errorMsg: String?) {
                    dialog.dismiss()
                    if (response != null && errorMsg == null) {
                        when (response.code()) {
                            200 -> {
                                response.body()!!.getPins()!!.size

                                pinArr = response.body()!!.getPins()
                                var pinName = arrayOfNulls<String>(response.body()!!.getPins()!!.size)

                                for (pos in 0 until response.body()!!.getPins()!!.size) {
                                    pinName[pos] = response.body()!!.getPins()!![pos].name
                                }
                                var adapter =
                                    ArrayAdapter(this@RegisteredActivity, android.R.layout.simple_list_item_1,
                                        pinName)
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                spinnerPin.setAdapter(adapter)

                            }


                            else -> {
                                try {
                                    val errorBody = response.errorBody()!!.string()
                                    val jsonResult = JSONObject(errorBody)
                                    DialogClass.alertDialog(
                                        jsonResult.getString("status"),
                                        jsonResult.getString("message"),
                                        this@RegisteredActivity,
                                        false
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    }

                }

            }
        )
    }


}
