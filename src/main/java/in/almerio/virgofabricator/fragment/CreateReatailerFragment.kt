/*
 * Collects a new retailer's details on a form, lets the user pick state, district, city and PIN
 * through chained server lookups, attaches one ID-document photo as Base64, and posts everything
 * to the server. Each lookup method stores the server list in a field and gives the matching
 * AutoCompleteTextView an adapter of names in the same order. Picking an item records its index in
 * a *Pos field, clears every level below it and starts the next lookup. The lists, the *Pos
 * indexes and base64 are the shared state that addNewCustomer reads once the Next button's checks
 * pass. The photo goes through a permission request, then the camera or gallery, then
 * onActivityResult, which compresses and encodes it.
 */
package `in`.almerio.virgofabricator.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.InputFilter
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.google.gson.JsonObject
import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import com.renvara.ultramed_kotlin.connection.APIResultLitener
import com.renvara.ultramed_kotlin.connection.ApiClient

import id.zelory.compressor.Compressor

import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.activity.CreateRetailerActivity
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

import kotlin.math.log10
import kotlin.math.pow

import org.json.JSONObject

import retrofit2.Response

/**
 * Every server call and dialog casts the host activity to CreateRetailerActivity, so the fragment
 * can only be hosted by that activity. The fragment is its own click listener, and onClick
 * dispatches on the view id.
 */
class CreateReatailerFragment : Fragment(), View.OnClickListener {

    /**
     * Set in onCreateView, and every view field below is found inside it by initViews, so none of
     * them can be read before onCreateView has run.
     */
    lateinit var rootView: View
    lateinit var btnNext: Button
    lateinit var edtshopname: EditText
    lateinit var edtAddress: EditText
    lateinit var edtmobile: EditText
    lateinit var edtNumber: EditText
    lateinit var tvNumber: TextView
    lateinit var relativeImg: RelativeLayout
    lateinit var img: ImageView
    lateinit var spinnerKYC: AutoCompleteTextView
    /**
     * Found by the id spinnerFirmType. Its text is sent as "first_name", and the Next button
     * requires it.
     */
    lateinit var edtName: EditText
    lateinit var spinnerState: AutoCompleteTextView
    lateinit var spinnerDistricts: AutoCompleteTextView
    lateinit var spinnerCity: AutoCompleteTextView
    lateinit var spinnerPin: AutoCompleteTextView
    lateinit var linearStatus: LinearLayout
    lateinit var tvStatus: TextView




    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell a camera
     * result from a gallery result.
     */
    val INTENTCAMERA = 4
    val INTENTGALLERY = 5
    /**
     * Assigned in openCamera just before the camera is launched. The camera branch of
     * onActivityResult reads and then deletes it.
     */
    lateinit var cameraFile: File
    /**
     * Stays null until a picture is picked, and each new pick replaces the previous encoding.
     * addNewCustomer turns null into "" before sending.
     */
    var base64: String?=null
    /**
     * Each list holds the last server response for its level. Its adapter shows the names in the
     * same order, so an index into the list is what the *Pos fields store.
     */
    var stateArr:List<StateModel.StateArr>? = ArrayList()
    var districtArr:List<DistrictModel.District>? = ArrayList()
    var cityArr:List<CityModel.City>? = ArrayList()
    var pinArr:List<PinModel.PIN>? = ArrayList()
    var firmArr:List<FirmTypeModel.FirmtypeArr>? = ArrayList()

    /**
     * The order matters: the KYC item listener branches on positions 0 to 3, and addNewCustomer
     * compares the chosen text with these same strings, ignoring case.
     */
    private var kycArr = arrayOf(
        "Aadhar Card",
        "PAN Card",
        "Voter Id",
        "Other Id"
    )
    /**
     * -1 means nothing is chosen at that level. addNewCustomer and goToFragment then send ""
     * instead of an id. Choosing a level resets every level below it to -1.
     */
    var statePos = -1
    var districtPos=-1
    var cityPos=-1
    var pinPos=-1
    /**
     * Read only by goToFragment, where -1 sends an empty "firmType".
     */
    var firmPos=-1

    /**
     * Inflates the layout first and then wires the views, because initViews looks every view up
     * inside rootView.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_create_retailer, container, false)
        initViews()
        return rootView
    }

    /**
     * Binds the views and registers this fragment for taps on Next, the image area and the
     * drop-down fields. It then attaches the item listeners and, unless the page is "pending",
     * fills the KYC list and starts loading states.
     */
    private fun initViews() {

        btnNext = rootView.findViewById(R.id.btnNext)

        edtshopname = rootView.findViewById(R.id.etd_shopname)
        edtAddress = rootView.findViewById(R.id.edtAddress)
        edtmobile = rootView.findViewById(R.id.edt_mobile)
        edtNumber = rootView.findViewById(R.id.edtNumber)
        tvNumber = rootView.findViewById(R.id.tvNumber)

        relativeImg = rootView.findViewById(R.id.relativeImg)
        img = rootView.findViewById(R.id.img)

        spinnerKYC = rootView.findViewById(R.id.spinnerKYC)
        edtName = rootView.findViewById(R.id.spinnerFirmType)
        spinnerState = rootView.findViewById(R.id.spinnerState)
        spinnerDistricts = rootView.findViewById(R.id.spinnerDistrict)
        spinnerCity = rootView.findViewById(R.id.spinnerCity)
        spinnerPin = rootView.findViewById(R.id.spinnerPin)

        linearStatus = rootView.findViewById(R.id.linearStatus)
        tvStatus = rootView.findViewById(R.id.tvStatus)

        btnNext.setOnClickListener(this)

        spinnerState.setOnClickListener(this)
        spinnerDistricts.setOnClickListener(this)
        spinnerCity.setOnClickListener(this)
        spinnerPin.setOnClickListener(this)
        spinnerKYC.setOnClickListener(this)
        relativeImg.setOnClickListener(this)


        itemClickListener()

        // When CreateRetailerActivity.page is "pending", the KYC list gets no adapter and no
        // states are requested, so those drop-downs stay empty.
        if (!CreateRetailerActivity.page.equals("pending")){
            val kycAdapter =
                ArrayAdapter(context!!, android.R.layout.simple_list_item_1, kycArr)
            kycAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
            spinnerKYC.setAdapter(kycAdapter)

            // This is the only automatic lookup. Districts, cities and PINs load only after the
            // user picks the level above them.
            getState()
        }

    }

    private fun itemClickListener() {
        spinnerState.setOnItemClickListener(object :
            AdapterView.OnItemClickListener{
            // Finds the tapped name in stateArr, stores its index, wipes the three lower levels
            // and asks for the districts of that state.
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                filteredPosition: Int,
                id: Long
            ) {
                // The drop-down may be filtered by typing, so its row is looked up in the full list.
                val position = stateArr!!.indexOfFirst { it.name == parent!!.getItemAtPosition(filteredPosition) }
                Log.v("debugtag","pos $position")
                Log.v("debugtag","state ${stateArr!![position].id}")

                // For example, if district index 3 was chosen under one state and the user then
                // picks another state, districtPos goes back to -1 and the district text is
                // cleared. The old district's id can then no longer be sent with the new state.
                statePos = position
                districtPos=-1
                cityPos=-1
                pinPos=-1
                districtArr = ArrayList()
                cityArr = ArrayList()
                pinArr = ArrayList()

                spinnerDistricts.setText("")
                spinnerCity.setText("")
                spinnerPin.setText("")
                // Empty adapters replace the old ones, so the lower drop-downs show nothing until
                // getDistrict installs the new list.
                spinnerDistricts.setAdapter(ArrayAdapter(context!!, android.R.layout.simple_list_item_1, arrayOf<String?>()))
                spinnerCity.setAdapter(ArrayAdapter(context!!, android.R.layout.simple_list_item_1, arrayOf<String?>()))
                spinnerPin.setAdapter(ArrayAdapter(context!!, android.R.layout.simple_list_item_1, arrayOf<String?>()))

                // Passes the server id of the chosen state, not its index in the list.
                getDistrict(stateArr!![position].id)

            }
        })

        spinnerDistricts.setOnItemClickListener(object :
            AdapterView.OnItemClickListener{
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                filteredPosition: Int,
                id: Long
            ) {
                // Uses the same name lookup as for states, because the drop-down rows may be
                // filtered by typed text.
                val position = districtArr!!.indexOfFirst { it.name == parent!!.getItemAtPosition(filteredPosition) }
                districtPos = position
                // Only the levels below the district are reset. The chosen state stays.
                cityPos=-1
                pinPos=-1
                cityArr = ArrayList()
                pinArr = ArrayList()

                spinnerCity.setText("")
                spinnerPin.setText("")
                spinnerCity.setAdapter(ArrayAdapter(context!!, android.R.layout.simple_list_item_1, arrayOf<String?>()))
                spinnerPin.setAdapter(ArrayAdapter(context!!, android.R.layout.simple_list_item_1, arrayOf<String?>()))

                // Loads the cities of the district picked by name.
                getCity(districtArr!![position].id)
            }
        })

        spinnerCity.setOnItemClickListener(object :
            AdapterView.OnItemClickListener{
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                filteredPosition: Int,
                id: Long
            ) {
                val position = cityArr!!.indexOfFirst { it.name == parent!!.getItemAtPosition(filteredPosition) }
                cityPos = position
                // Picking a city resets only the PIN level.
                pinPos=-1
                pinArr  = ArrayList()

                spinnerPin.setText("")
                spinnerPin.setAdapter(ArrayAdapter(context!!, android.R.layout.simple_list_item_1, arrayOf<String?>()))

                // Loads the PINs of the chosen city.
                getPin(cityArr!![position].id)
            }
        })

        spinnerPin.setOnItemClickListener(object :
            AdapterView.OnItemClickListener{
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                filteredPosition: Int,
                id: Long
            ) {
                // PIN is the last level, so this only records the index and makes no request.
                pinPos = pinArr!!.indexOfFirst { it.name == parent!!.getItemAtPosition(filteredPosition) }
            }
        })

        spinnerKYC.setOnItemClickListener(object :
            AdapterView.OnItemClickListener{
            // Uses the adapter position directly, which matches the order of kycArr. It relabels
            // tvNumber and sets the length limit of edtNumber for the chosen document type.
            @SuppressLint("SetTextI18n")
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Length limits are Aadhar 12, PAN 10 and Voter Id 10. "Other Id" has no limit, so
                // it removes the filter the previous choice set.
                if (position==0){
                    tvNumber.text  = "Aadhar Card Number"
                    setEditTextMaxLength(12)
                }else if (position==1){
                    tvNumber.text  = "PAN Card Number"
                    setEditTextMaxLength(10)
                }else if (position==2){
                    tvNumber.text  = "Voter Id Number"
                    setEditTextMaxLength(10)
                }else if (position==3){
                    tvNumber.text  = "Other Id Number"
                    edtNumber.filters = arrayOf()
                }
            }
        })
    }

    /**
     * Replaces the whole filter array of edtNumber with a single LengthFilter, so whatever limit
     * an earlier choice set is dropped.
     */
    fun setEditTextMaxLength(length: Int) {
        val FilterArray = arrayOfNulls<InputFilter>(1)
        FilterArray[0] = InputFilter.LengthFilter(length)
        edtNumber.filters = FilterArray

    }


    /**
     * Handles taps on the views registered in initViews, telling them apart by view id.
     */
    override fun onClick(p0: View) {
        when(p0.id){

            R.id.btnNext -> {
                // The checks run in order, and the first empty field shows its toast and stops.
                if(edtshopname.text.toString()=="") {
                    Toast.makeText(context,"Please enter Firm Name", Toast.LENGTH_SHORT).show()
                    return
                }

                else if(edtName.text.toString()=="") {
                    Toast.makeText(context,"Please enter Name", Toast.LENGTH_SHORT).show()
                    return
                }
                else if(edtmobile.text.toString()=="") {
                    Toast.makeText(context,"Please enter Mobile Number", Toast.LENGTH_SHORT).show()
                    return
                }else if(edtmobile.text.length<10) {
                    Toast.makeText(context,"Please enter 10 digit Number", Toast.LENGTH_SHORT).show()
                    return
                }

                else{
                    // Reached only when firm name, name and mobile pass. Address, location and KYC
                    // are optional and go out as "" when they are blank or not chosen.
                    addNewCustomer()
                }
            }

            R.id.spinnerState ->{
                // A tap opens the whole list without the user having to type a character first.
                spinnerState.showDropDown()
            }

            R.id.spinnerDistrict ->{
                spinnerDistricts.showDropDown()
            }

            R.id.spinnerCity ->{
                spinnerCity.showDropDown()
            }

            R.id.spinnerPin ->{
                spinnerPin.showDropDown()
            }

            R.id.spinnerKYC ->{
                spinnerKYC.showDropDown()
            }

            R.id.relativeImg ->{
                // Request code 1 is matched in onRequestPermissionsResult. The picture source is
                // only offered from there, after the user has answered.
                requestPermissions(arrayOf(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE),1
                )
            }
        }
    }

    /**
     * Decides from the permission answers whether to offer both camera and gallery, only the
     * gallery, or nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == 1) {
            // Starting every key as granted means that a permission missing from the results
            // counts as granted. For example, if only CAMERA comes back and it is denied, storage
            // stays granted and the gallery opens.
            val perms = HashMap<String, Int>()
            // Initial
            perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PERMISSION_GRANTED
            perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PERMISSION_GRANTED
            perms[Manifest.permission.CAMERA] = PERMISSION_GRANTED
            // Fill with results
            for (i in permissions.indices) perms[permissions[i]] = grantResults[i]
            // The null checks always pass because every key was pre-filled above. Without the
            // camera the gallery still opens.
            val storage = Utilities.storageGranted(perms)
            if (storage
                && perms[Manifest.permission.CAMERA] != null && perms[Manifest.permission.CAMERA] == PERMISSION_GRANTED
            ) {
                // Camera and storage are both granted here, so the user is asked which source to
                // use.
                selectImage()
            } else if (storage) {
                openGallery()
            } else {
                Toast.makeText(activity, "Some Permission is Denied", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Turns the picked or captured image into a compressed bitmap, shows it in img and stores its
     * Base64 form in base64 for addNewCustomer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The camera app wrote the full photo to cameraFile through EXTRA_OUTPUT, so the returned
        // intent is not read in this branch.
        if (requestCode == INTENTCAMERA) {
            if (resultCode == RESULT_OK) {
                // Writes a compressed copy of the photo. Its size is logged next to the
                // original's, and it is deleted below.
                val compressedImageFile =
                    Compressor(activity as CreateRetailerActivity).compressToFile(cameraFile)
                Log.v("debugtag","actual ${getReadableFileSize(cameraFile.length())}")
                Log.v("debugtag","compress ${getReadableFileSize(compressedImageFile.length())}")

                // The shown and uploaded image comes from a separate bitmap compression of the
                // same original file.
                val bitmap1 =
                    Compressor(activity as CreateRetailerActivity).compressToBitmap(
                        cameraFile
                    )
                img.setImageBitmap(bitmap1)

                val baos =
                    ByteArrayOutputStream()
                // For PNG the quality argument has no effect, so the bytes are a lossless encoding
                // of the compressed bitmap. Base64.DEFAULT also inserts line breaks into the
                // string.
                bitmap1.compress(Bitmap.CompressFormat.PNG, 50, baos)
                base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                Log.v("debugtag","base $base64")
                // The document photo is not kept once it has been read.
                cameraFile.delete()
                compressedImageFile.delete()
            }
        } else if (requestCode == INTENTGALLERY) {
            if (resultCode == RESULT_OK) {
                // The gallery returns a content URI. Utilities.getPathFromUri turns it into a file
                // path so that Compressor can read it as a File.
                val contentURI = data!!.data
                val selectedImage = Utilities.getPathFromUri(
                    contentURI!!,
                    activity as CreateRetailerActivity
                )
                val imgFile = File(selectedImage)
                val compressedImageBitmap =
                    Compressor(activity as CreateRetailerActivity).compressToBitmap(imgFile)
                val baos =
                    ByteArrayOutputStream()
                compressedImageBitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
                base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                // Unlike the camera branch, nothing is deleted here, because the picked file was
                // not created by this fragment.
                img.setImageBitmap(compressedImageBitmap)
            }
        }
    }

    /**
     * Picks the unit from the base-1024 logarithm and formats the value with at most one decimal.
     * For example, 1,500,000 bytes gives log10 6.18 / 3.01 = 2.05, so index 2 (MB), and 1,500,000
     * / 1,048,576 formats as "1.4 MB". A size of 512 gives index 0 and "512 B".
     */
    fun getReadableFileSize(size: Long): String {
        // Zero or a negative size would break the logarithm, so it returns "0" with no unit.
        if (size <= 0) {
            return "0"
        }
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups =
            (log10(size.toDouble()) / log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(
            size / 1024.0.pow(digitGroups.toDouble())
        ) + " " + units[digitGroups]
    }

    /**
     * Decodes the file at path in ARGB_8888, shows it in img and returns it. Any exception, such
     * as a missing file, is printed and null is returned.
     */
    private fun getBitmap(path: String): Bitmap? {
        try {
            val f = File(path)
            val options =
                BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            val bitmap =
                BitmapFactory.decodeStream(FileInputStream(f), null, options)
            img.setImageBitmap(bitmap)
            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The handler compares the tapped item's text rather than its index. Picking Camera or Gallery
     * starts that source, and Cancel only closes the dialog.
     */
    private fun selectImage() {
        val items =
            arrayOf<CharSequence>("Camera", "Gallery", "Cancel")
        val builder = AlertDialog.Builder(activity as CreateRetailerActivity)
        builder.setTitle("Select!")
        builder.setItems(items, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface,
                                 which: Int) {
                if (items[which]== "Camera") {
                    openCamera()
                } else if (items[which] == "Gallery") {
                    openGallery()
                } else if (items[which] == "Cancel") {
                    dialog.dismiss()
                }
            }
        })
        builder.show()
    }

    /**
     * Builds the full form map from the text fields, the chosen location ids and the KYC number
     * and image, then posts it with the stored access token.
     */
    private fun addNewCustomer(){
        // When the device is offline it returns before any progress dialog is shown, so nothing is
        // left to dismiss.
        if (!Utilities.isOnline(activity as CreateRetailerActivity)) return@addNewCustomer

        // The callback dismisses this dialog first, whatever the result.
        val alertDialog = DialogClass.progresesDialog(activity as CreateRetailerActivity)
        val inputparams = HashMap<String,String>()
        inputparams.set("firm_name",edtshopname.text.toString())
        inputparams.set("first_name",edtName.text.toString())
        inputparams.set("firm_address",edtAddress.text.toString())

        // The stored index is turned back into the server id. For example, statePos 2 sends the id
        // of stateArr[2] as a string.
        if (statePos!=-1){
            inputparams.set("state",""+stateArr!![statePos].id)
        }else{
            inputparams.set("state","")
        }
        if (districtPos!=-1){
            inputparams.set("district",""+districtArr!![districtPos].id)
        }else{
            inputparams.set("district","")
        }
        if (cityPos!=-1){
            inputparams.set("city",""+cityArr!![cityPos].id)
        }else{
            inputparams.set("city","")
        }
        if (pinPos!=-1){
            inputparams.set("pin_code",""+pinArr!![pinPos].id)
        }else{
            inputparams.set("pin_code","")
        }
        inputparams.set("mobile",edtmobile.text.toString())
        // The region and user ids come from shared preferences under "regionId" and "UserId" and
        // are sent as strings.
        inputparams.set("region_id",""+ StaticSharedpreference.getInfo("regionId",activity as CreateRetailerActivity))
        // Sent as the fixed value "2" on every request from this form.
        inputparams.set("is_active","2")
        inputparams.set("customer_type","2")
        inputparams.set("added_by",""+ StaticSharedpreference.getInfo("UserId",activity as CreateRetailerActivity))
        // Every ID key is first set to "", so the request always carries all of them. The KYC
        // block below overwrites only the number and image pair of the chosen type.
        inputparams.set("gst_no","")
        inputparams.set("gst_image","")
        inputparams.set("other_id_name","")
        inputparams.set("other_id_image","")
        inputparams.set("aadhar_no","")
        inputparams.set("aadhar_image","")
        inputparams.set("pan_no","")
        inputparams.set("pan_image","")
        inputparams.set("voter_id_no","")
        inputparams.set("voter_id_image","")

        // Turns a missing picture into an empty image field, so the "$base64" values below never
        // become the text "null".
        if(base64 ==null) base64 =""

        // The text match ignores case. For example, choosing "PAN Card" fills pan_no from
        // edtNumber and pan_image from base64. With no KYC choice, every ID field stays "".
        if (spinnerKYC.text.toString().equals("Aadhar Card", true)){
            inputparams.set("aadhar_no",edtNumber.text.toString())
            inputparams.set("aadhar_image","$base64")

        }else if (spinnerKYC.text.toString().equals("PAN Card", true)){
            inputparams.set("pan_no",edtNumber.text.toString())
            inputparams.set("pan_image","$base64")

        }else if (spinnerKYC.text.toString().equals("Voter Id", true)){
            inputparams.set("voter_id_no",edtNumber.text.toString())
            inputparams.set("voter_id_image","$base64")

        }else if (spinnerKYC.text.toString().equals("GST Number", true)){
            inputparams.set("gst_no",edtNumber.text.toString())
            inputparams.set("gst_image","$base64")
        }else if (spinnerKYC.text.toString().equals("Other Id", true)){
            inputparams.set("other_id_name",edtNumber.text.toString())
            inputparams.set("other_id_image","$base64")
        }


        // The access token is read from shared preferences at call time, and the result arrives in
        // onAPIResult.
        ApiClient.addNewCustomer(
            StaticSharedpreference.getInfo(
                "AccessToken",
                activity as CreateRetailerActivity
            ),inputparams,
            object : APIResultLitener<JsonObject?> {
                override fun onAPIResult(
                    response: Response<JsonObject?>?,
                    errorMessage: String?
                ) {
                    alertDialog.dismiss()
                    // A null response or an error message only closes the progress dialog, and
                    // nothing is shown to the user.
                    if (response != null && errorMessage == null) {
                        val code = response.code()
                        if (code == 200) {
                            // HomeFragment.isCallApi is set before the activity finishes.
                            HomeFragment.isCallApi=true
                            Toast.makeText(
                                activity, "Customer added Successfully",
                                Toast.LENGTH_SHORT
                            ).show()
                            (activity as CreateRetailerActivity).finish()
                        } else {
                            try {
                                // For codes other than 200, the error body is read as JSON, and
                                // its "status" and "message" are shown in a dialog. If the body is
                                // missing, is not JSON or lacks either key, the exception is
                                // printed and no dialog appears.
                                val jObjError =
                                    JSONObject(response.errorBody()!!.string())
                                val status = jObjError.getString("status")
                                val message = jObjError.getString("message")
                                DialogClass.alertDialog(
                                    status,
                                    message,
                                    (activity as CreateRetailerActivity), false
                                )
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Opens a chooser for any app that returns an image. The result comes back to onActivityResult
     * under INTENTGALLERY.
     */
    private fun openGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            Intent.createChooser(intent, activity!!.getString(R.string.please_select_image)),
            INTENTGALLERY
        )
    }

    /**
     * Does nothing unless some app can take a picture and the target file can be created.
     * Otherwise it starts the camera with a content URI for that file.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(activity!!.packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                cameraFile = photoFile
                // The authority is the package name plus ".provider", which has to match a
                // FileProvider declared for this app or the call throws.
                val photoURI: Uri = FileProvider.getUriForFile(
                    activity!!,
                    activity!!.packageName + ".provider", photoFile
                )
                // The camera writes the full-size photo to this URI, and that is why
                // onActivityResult reads cameraFile instead of the returned data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(intent, INTENTCAMERA)
            }
        }
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory for the camera to fill. The
     * name is "JPEG_", a timestamp to the second and "_", followed by the random part that
     * createTempFile adds, so two photos in the same second still get distinct files.
     */
    @Throws(IOException::class)
    fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // This app's own Pictures directory, which other apps can't read.
        val storageDir =
            activity!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
    }

    /**
     * Loads the firm types into firmArr, which goToFragment reads through firmPos. Errors are
     * handled like the other lookups.
     */
    private fun getFirmType(){
        if (!Utilities.isOnline(activity as CreateRetailerActivity)) return@getFirmType

        val alertDialog = DialogClass.progresesDialog(activity as CreateRetailerActivity)
        val inputparams = HashMap<String,String>()

        ApiClient.getFirmType(
            StaticSharedpreference.getInfo(
                "AccessToken",
                activity as CreateRetailerActivity
            ),inputparams,
            object : APIResultLitener<FirmTypeModel?> {
                override fun onAPIResult(
                    response: Response<FirmTypeModel?>?,
                    errorMessage: String?
                ) {
                    alertDialog.dismiss()
                    if (response != null && errorMessage == null) {
                        val code = response.code()
                        if (code == 200) {
                            // Replaces firmArr only on a 200 response, so any earlier list stays
                            // after a failure.
                            firmArr = response.body()!!.getFirmtype()!!
                            val firmTypeNames: Array<String?> =
                                arrayOfNulls(response.body()!!.getFirmtype()!!.size)
                            for (i in 0 until response.body()!!.getFirmtype()!!.size) {
                                firmTypeNames[i] = response.body()!!.getFirmtype()!![i].firmTypeName

                            }

                        } else {
                            try {
                                val jObjError =
                                    JSONObject(response.errorBody()!!.string())
                                val status = jObjError.getString("status")
                                val message = jObjError.getString("message")
                                DialogClass.alertDialog(
                                    status,
                                    message,
                                    (activity as CreateRetailerActivity), false
                                )
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Fetches the state list with no parameters. On success it stores the list and installs an
     * adapter of names in the same order, which the state item listener relies on for its name
     * lookup.
     */
    private fun getState(){
        if (!Utilities.isOnline(activity as CreateRetailerActivity)) return@getState

        val alertDialog = DialogClass.progresesDialog(activity as CreateRetailerActivity)
        val inputparams = HashMap<String,String>()

        ApiClient.getState(
            StaticSharedpreference.getInfo(
                "AccessToken",
                activity as CreateRetailerActivity
            ),inputparams,
            object : APIResultLitener<StateModel?> {
                override fun onAPIResult(
                    response: Response<StateModel?>?,
                    errorMessage: String?
                ) {
                    alertDialog.dismiss()
                    if (response != null && errorMessage == null) {
                        val code = response.code()
                        if (code == 200) {
                            // This is the list whose indexes statePos refers to, so it and the
                            // adapter are replaced together.
                            stateArr = response.body()!!.states!!

                            val state: Array<String?> =
                                arrayOfNulls(response.body()!!.states!!.size)
                            for (i in 0 until response.body()!!.states!!.size) {
                                state[i] = response.body()!!.states!![i].name

                            }

                            // Needs a live context, because the callback may arrive after the
                            // request was started.
                            val stateAdapter = ArrayAdapter(
                                context!!,
                                android.R.layout.simple_list_item_1,
                                state
                            )
                            stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spinnerState.setAdapter(stateAdapter)

                        } else {
                            try {
                                val jObjError =
                                    JSONObject(response.errorBody()!!.string())
                                val status = jObjError.getString("status")
                                val message = jObjError.getString("message")
                                DialogClass.alertDialog(
                                    status,
                                    message,
                                    (activity as CreateRetailerActivity), false
                                )
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Same flow as getState, but filtered by the chosen state. The result fills districtArr and
     * the district drop-down.
     */
    private fun getDistrict(stateId:Int?){
        if (!Utilities.isOnline(activity as CreateRetailerActivity)) return@getDistrict

        val alertDialog = DialogClass.progresesDialog(activity as CreateRetailerActivity)
        val inputparams = HashMap<String,String>()

        // The id is sent as a string. For example, state id 7 becomes "7".
        inputparams.set("state_id",""+stateId)

        ApiClient.getDistrict(
            StaticSharedpreference.getInfo(
                "AccessToken",
                activity as CreateRetailerActivity
            ),inputparams,
            object : APIResultLitener<DistrictModel?> {
                override fun onAPIResult(
                    response: Response<DistrictModel?>?,
                    errorMessage: String?
                ) {
                    alertDialog.dismiss()
                    if (response != null && errorMessage == null) {
                        val code = response.code()
                        if (code == 200) {
                            districtArr = response.body()!!.getDistricts()!!

                            val districts: Array<String?> =
                                arrayOfNulls(response.body()!!.getDistricts()!!.size)
                            for (i in 0 until response.body()!!.getDistricts()!!.size) {
                                districts[i] = response.body()!!.getDistricts()!![i].name

                            }

                            val districtsAdapter = ArrayAdapter(
                                context!!,
                                android.R.layout.simple_list_item_1,
                                districts
                            )
                            districtsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spinnerDistricts.setAdapter(districtsAdapter)

                        } else {
                            try {
                                val jObjError =
                                    JSONObject(response.errorBody()!!.string())
                                val status = jObjError.getString("status")
                                val message = jObjError.getString("message")
                                DialogClass.alertDialog(
                                    status,
                                    message,
                                    (activity as CreateRetailerActivity), false
                                )
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Same flow, filtered by "district_id". The result fills cityArr and the city drop-down.
     */
    private fun getCity(districtId:Int?){
        if (!Utilities.isOnline(activity as CreateRetailerActivity)) return@getCity

        val alertDialog = DialogClass.progresesDialog(activity as CreateRetailerActivity)
        val inputparams = HashMap<String,String>()

        inputparams.set("district_id",""+districtId)

        ApiClient.getCity(
            StaticSharedpreference.getInfo(
                "AccessToken",
                activity as CreateRetailerActivity
            ),inputparams,
            object : APIResultLitener<CityModel?> {
                override fun onAPIResult(
                    response: Response<CityModel?>?,
                    errorMessage: String?
                ) {
                    alertDialog.dismiss()
                    if (response != null && errorMessage == null) {
                        val code = response.code()
                        if (code == 200) {
                            cityArr = response.body()!!.getCities()!!

                            val citys: Array<String?> =
                                arrayOfNulls(response.body()!!.getCities()!!.size)
                            for (i in 0 until response.body()!!.getCities()!!.size) {
                                citys[i] = response.body()!!.getCities()!![i].name

                            }

                            val cityAdapter = ArrayAdapter(
                                context!!,
                                android.R.layout.simple_list_item_1,
                                citys
                            )
                            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spinnerCity.setAdapter(cityAdapter)

                        } else {
                            try {
                                val jObjError =
                                    JSONObject(response.errorBody()!!.string())
                                val status = jObjError.getString("status")
                                val message = jObjError.getString("message")
                                DialogClass.alertDialog(
                                    status,
                                    message,
                                    (activity as CreateRetailerActivity), false
                                )
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Same flow, filtered by "city_id". The result fills pinArr and the PIN drop-down, whose
     * choice only sets pinPos.
     */
    private fun getPin(cityId:Int?){
        if (!Utilities.isOnline(activity as CreateRetailerActivity)) return@getPin

        val alertDialog = DialogClass.progresesDialog(activity as CreateRetailerActivity)
        val inputparams = HashMap<String,String>()

        inputparams.set("city_id",""+cityId)

        ApiClient.getPin(
            StaticSharedpreference.getInfo(
                "AccessToken",
                activity as CreateRetailerActivity
            ),inputparams,
            object : APIResultLitener<PinModel?> {
                override fun onAPIResult(
                    response: Response<PinModel?>?,
                    errorMessage: String?
                ) {
                    alertDialog.dismiss()
                    if (response != null && errorMessage == null) {
                        val code = response.code()
                        if (code == 200) {
                            // Each entry's name is what the PIN listener compares against, and its
                            // id is what addNewCustomer sends as "pin_code".
                            pinArr = response.body()!!.getPins()!!

                            val pin: Array<String?> =
                                arrayOfNulls(response.body()!!.getPins()!!.size)
                            for (i in 0 until response.body()!!.getPins()!!.size) {
                                pin[i] = response.body()!!.getPins()!![i].name

                            }

                            val pinAdapter = ArrayAdapter(
                                context!!,
                                android.R.layout.simple_list_item_1,
                                pin
                            )
                            pinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spinnerPin.setAdapter(pinAdapter)

                        } else {
                            try {
                                val jObjError =
                                    JSONObject(response.errorBody()!!.string())
                                val status = jObjError.getString("status")
                                val message = jObjError.getString("message")
                                DialogClass.alertDialog(
                                    status,
                                    message,
                                    (activity as CreateRetailerActivity), false
                                )
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Requires a shop name and mobile number, then passes the form values to the given fragment as
     * string arguments, using "" for any unchosen level.
     */
    private fun goToFragment(fragment: Fragment) {
        if (edtshopname.text.toString() == "") {
            Toast.makeText(activity, "Please enter Retailers Shop Name", Toast.LENGTH_SHORT).show()
            return
        }
        if (edtmobile.text.toString() == "") {
            Toast.makeText(activity, "Please enter Registered Mobile No.", Toast.LENGTH_SHORT).show()
            return
        }

        // The ids sent here come from the same index-to-list lookup that addNewCustomer uses, with
        // "firmType" as the only extra value.
        val bundle = Bundle()
        bundle.putString("shopName", edtshopname.text.toString())
        if (firmPos != -1) {
            bundle.putString("firmType", "" + firmArr!![firmPos].firmtypeId)
        } else {
            bundle.putString("firmType", "")
        }
        bundle.putString("shopAddress", edtAddress.text.toString())
        if (statePos != -1) {
            bundle.putString("state", "" + stateArr!![statePos].id)
        } else {
            bundle.putString("state", "")
        }
        if (cityPos != -1) {
            bundle.putString("city", "" + cityArr!![cityPos].id)
        } else {
            bundle.putString("city", "")
        }
        if (districtPos != -1) {
            bundle.putString("district", "" + districtArr!![districtPos].id)
        } else {
            bundle.putString("district", "")
        }
        if (pinPos != -1) {
            bundle.putString("pin", "" + pinArr!![pinPos].id)
        } else {
            bundle.putString("pin", "")
        }
        bundle.putString("mobile", edtmobile.text.toString())
        fragment.arguments = bundle

        // Uses add rather than replace, so this fragment stays underneath. The back stack entry
        // lets Back return to the filled-in form.
        val transaction = fragmentManager!!.beginTransaction()
        transaction.add(R.id.idContainer, fragment, "Fragment")
        transaction.addToBackStack(null)
        transaction.commit()
    }

}
