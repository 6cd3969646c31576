/*
 * Collects the first step of an order entry: a dealer picked by firm name, a project name and
 * address, and up to two project photos. On creation it loads the dealer and fabricator lists from
 * the server into two dropdowns. A photo is added in steps: a tap on an image area picks a slot
 * and asks for permissions, the permission answer opens the camera or gallery, and the activity
 * result is encoded as Base64 into that slot. The Next button copies everything into the request
 * model held in the companion object and stacks the product fragment on top.
 */
package `in`.almerio.virgofabricator.fragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import com.renvara.ultramed_kotlin.connection.APIResultLitener
import com.renvara.ultramed_kotlin.connection.ApiClient

import id.zelory.compressor.Compressor

import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.activity.EntryActivity
import `in`.almerio.virgofabricator.helper.DialogClass
import `in`.almerio.virgofabricator.helper.Utilities
import `in`.almerio.virgofabricator.model.KYCModel
import `in`.almerio.virgofabricator.model.OrderDetailsRequestModel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

import retrofit2.Response

/**
 * Implements OnClickListener so one onClick handles both dropdowns, both image areas and the Next
 * button by view id.
 */
class EntryFabricatorFragment : Fragment(), View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells camera results from
     * gallery results by them, so the two must differ.
     */
    val INTENTCAMERA = 4
    val INTENTGALLERY = 5
    /**
     * dealerPos is first set by a dropdown tap, but Next recomputes it from the shown text before
     * using it.
     */
    var dealerPos:Int=0
    var fabricatorPos:Int=0

    /**
     * base64 holds the latest encoded image from either source, while base64First and base64Second
     * keep one image per slot. Each stays null until a photo is chosen, and in that case Next
     * sends an empty string.
     */
    var base64:String?=null
    var base64First:String?=null
    var base64Second:String?=null

    /**
     * Set by openCamera just before the camera starts, and read by the camera branch of
     * onActivityResult, which finds the photo written there through EXTRA_OUTPUT.
     */
    lateinit var cameraFile: File
    lateinit var rootView: View
    lateinit var spinnerDealer: AutoCompleteTextView
    lateinit var spinnerFabricator: AutoCompleteTextView
    /**
     * Both lists start empty, so the name lookup in onClick matches nothing before a load
     * succeeds. Each is then replaced by the server list, whose order matches the names in its
     * adapter.
     */
    var fabricatorArr: List<KYCModel.Customer>?= ArrayList()
    var dealerArr: List<KYCModel.Customer>?= ArrayList()
    lateinit var btnNext: Button
    lateinit var relativeImg: RelativeLayout
    lateinit var relativeImg1: RelativeLayout
    lateinit var img: ImageView
    lateinit var img1: ImageView
    lateinit var edtProjectAddress: EditText
    lateinit var edtName: EditText
    /**
     * A value of 0 sends the next photo to img and base64First, and 1 sends it to img1 and
     * base64Second. The tapped image area sets it before the permission request, so the choice
     * survives until the result comes back.
     */
    var currentSelectImage =0

    companion object{
        /**
         * Kept in the companion, so it outlives this fragment and is shared by every instance;
         * each Next press overwrites its fields in place rather than building a new model.
         */
        var orderDetailsRequestModel=OrderDetailsRequestModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_entry_fabricator, container, false)
        // initViews needs rootView to be set first, since every view lookup goes through it.
        initViews()
        return rootView
    }

    /**
     * Binds the views, sends taps to onClick and starts both list loads; each load shows its own
     * progress dialog, which its callback dismisses.
     */
    private fun initViews() {
        spinnerDealer = rootView.findViewById(R.id.spinnerDealer)
        spinnerFabricator = rootView.findViewById(R.id.spinnerFabricator)
        btnNext = rootView.findViewById(R.id.btnNext)
        relativeImg = rootView.findViewById(R.id.relativeImg)
        relativeImg1 = rootView.findViewById(R.id.relativeImg1)
        img = rootView.findViewById(R.id.img)
        img1 = rootView.findViewById(R.id.img2)
        edtProjectAddress = rootView.findViewById(R.id.edtProjectAddress)
        edtName = rootView.findViewById(R.id.edtName)

        // A tap on a text field opens its full dropdown, so no text has to be typed first to
        // filter it.
        spinnerDealer.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        relativeImg.setOnClickListener(this)
        relativeImg1.setOnClickListener(this)
        spinnerFabricator.setOnClickListener(this)

        spinnerDealer.setOnItemClickListener(object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?,
                                     position: Int, id: Long) {
                dealerPos = position


            }
        })

        spinnerFabricator.setOnItemClickListener(object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?,
                                     position: Int, id: Long) {
                fabricatorPos=position


            }
        })


        getAllCustomer()
        getAllFabricatorCustomer()
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.spinnerDealer->{
                spinnerDealer.showDropDown()

            }
            R.id.spinnerFabricator->{
                spinnerFabricator.showDropDown()

            }
            R.id.btnNext->{
                // The customer sent is the dealer whose name the field shows, whether it was picked
                // from a filtered list or typed; text that names no loaded dealer is rejected.
                dealerPos = dealerArr!!.indexOfFirst { it.firmName == spinnerDealer.getText().toString() }
                // The explicit empty check covers a dealer whose firm name is itself empty, which
                // indexOfFirst would otherwise match. Duplicate names resolve to the first dealer
                // in the list. If the list never loaded, dealerArr is empty and any text gives -1.
                if(spinnerDealer.getText().toString().equals("") || dealerPos == -1){
                    Toast.makeText(context,"Please select Dealer", Toast.LENGTH_SHORT).show()
                    return
                }
                // customer_id is the logged-in user's id read from shared preferences, and
                // parent_id is the chosen dealer's customerId.
                orderDetailsRequestModel.customer_id = StaticSharedpreference.getInfo("UserId",activity as EntryActivity)
                orderDetailsRequestModel.parent_id = dealerArr!![dealerPos].customerId.toString()
                orderDetailsRequestModel.address=edtProjectAddress.text.toString()
                orderDetailsRequestModel.project_name=edtName.text.toString()
                if(base64First!=null){
                    orderDetailsRequestModel.project_image1=base64First!!
                }else{
                    orderDetailsRequestModel.project_image1=""
                }
                if(base64Second!=null){
                    orderDetailsRequestModel.project_image2=base64Second!!
                }else{
                    orderDetailsRequestModel.project_image2=""
                }
                // Empties EntryProductFragment's shared orderSummryArr before the new fragment is
                // added, so that step starts with no rows from an earlier pass.
                EntryProductFragment.orderSummryArr.clear()
                goToFragment(EntryProductFragment())
            }
            R.id.relativeImg->{
                currentSelectImage=0
                // Request code 1 is what onRequestPermissionsResult checks, and the picker opens
                // only from there, once the answer arrives.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), 1
                )
            }
            R.id.relativeImg1->{
                currentSelectImage=1
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), 1
                )
            }
        }
    }
    /**
     * Fetches customers of type 1 in the region stored in preferences and fills the dealer
     * dropdown. When offline it returns without a message, which leaves dealerArr empty, so Next
     * rejects any dealer text.
     */
    private fun getAllCustomer() {
        if(!Utilities.isOnline(activity as EntryActivity)){
            return
        }
        val dialog = DialogClass.progresesDialog(activity as EntryActivity)
        val hashMap = HashMap<String, String>()
        hashMap.put("customer_type", "1")
        hashMap.put("region_id", StaticSharedpreference.getInfo("regionId",activity as EntryActivity))
        ApiClient.getCustomerList(StaticSharedpreference.getInfo("AccessToken",activity as EntryActivity),hashMap, object : APIResultLitener<KYCModel>{
            override fun onAPIResult(response: Response<KYCModel>?, errorMessage: String?) {
                dialog.dismiss()
                // A null response or a set error message is dropped without showing anything, as
                // is an answer that comes after the fragment has left its activity.
                if(response!=null&&errorMessage==null&&isAdded){
                    if(response.code()==200){
                        ///OK response
                        dealerArr=response.body()!!.getCustomers()

                        // Names are copied in list order, so adapter position i shows
                        // dealerArr[i].firmName.
                        var dealerNames: Array<String?> = arrayOfNulls(response.body()!!.getCustomers()!!.size)
                        for (i in 0 until response.body()!!.getCustomers()!!.size) {
                            dealerNames[i] = response.body()!!.getCustomers()!!.get(i).firmName
                        }
                        val adapter = ArrayAdapter(
                            context!!,
                            android.R.layout.simple_list_item_1,
                            dealerNames
                        )
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spinnerDealer.setAdapter(adapter)
                    }else{
                        ///error response
                        try {
                            // Any status other than 200 is read as a JSON error body with status
                            // and message keys. A body that is missing, not JSON or lacking either
                            // key throws, and that exception is only printed.
                            var jsonObject = JSONObject(response.errorBody()!!.string())
                            DialogClass.alertDialog(jsonObject.getString("status"),jsonObject.getString("message"),activity as EntryActivity,false)
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }
                }

            }
        })
    }
    /**
     * Works like getAllCustomer, but asks for type 2 with no region filter and fills the
     * fabricator dropdown.
     */
    private fun getAllFabricatorCustomer() {
        if(!Utilities.isOnline(activity as EntryActivity)){
            return
        }
        val dialog = DialogClass.progresesDialog(activity as EntryActivity)
        val hashMap = HashMap<String, String>()
        hashMap.put("customer_type", "2")
        ApiClient.getCustomerList(StaticSharedpreference.getInfo("AccessToken",activity as EntryActivity),hashMap, object : APIResultLitener<KYCModel>{
            override fun onAPIResult(response: Response<KYCModel>?, errorMessage: String?) {
                dialog.dismiss()
                if(response!=null&&errorMessage==null&&isAdded){
                    if(response.code()==200){
                        ///OK response
                        fabricatorArr=response.body()!!.getCustomers()
                        // A successful fabricator load starts another dealer request, so the
                        // dealer adapter is set again when that answer arrives.
                        getAllCustomer()
                        var fabricatorNames: Array<String?> = arrayOfNulls(response.body()!!.getCustomers()!!.size)
                        for (i in 0 until response.body()!!.getCustomers()!!.size) {
                            fabricatorNames[i] = response.body()!!.getCustomers()!!.get(i).firmName
                        }
                        val adapter = ArrayAdapter(
                            context!!,
                            android.R.layout.simple_list_item_1,
                            fabricatorNames
                        )
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spinnerFabricator.setAdapter(adapter)
                    }else{
                        ///error response
                        try {
                            var jsonObject = JSONObject(response.errorBody()!!.string())
                            DialogClass.alertDialog(jsonObject.getString("status"),jsonObject.getString("message"),activity as EntryActivity,false)
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }
                }

            }
        })
    }

    /**
     * add, rather than replace, keeps this fragment's views under the new one. The back stack
     * entry lets Back remove the product step and show this form again with its fields and photos
     * still in place.
     */
    private fun goToFragment(fragment: Fragment){
        val transaction = fragmentManager!!.beginTransaction()
        transaction.add(R.id.idContainer, fragment, "Fragment")
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == INTENTCAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                Compressor(activity as EntryActivity).compressToFile(cameraFile)
                // The photo is scaled down by Compressor, written as PNG into memory and turned
                // into Base64. With Base64.DEFAULT the string contains line breaks.
                var bitmap =
                Compressor(activity as EntryActivity).compressToBitmap(cameraFile)
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream)
                val image = stream.toByteArray()
                base64 = Base64.encodeToString(image, Base64.DEFAULT)

                if (currentSelectImage ==0){
                    img.setImageBitmap(bitmap)
                    base64First = base64
                }else{
                    img1.setImageBitmap(bitmap)
                    base64Second =base64;
                }
            }
        }
        else if (requestCode == INTENTGALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned content Uri is turned into a file path, because Compressor reads
                // from a File.
                val image_uri = data!!.data!!
                val actualImagePath: String = Utilities.getPathFromUri(image_uri, activity as EntryActivity)
                val CusFile = File(actualImagePath)
                val bitmap =
                    Compressor(activity as EntryActivity).compressToBitmap(CusFile)
                val bao = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, bao)
                val ba = bao.toByteArray()
                base64 = Base64.encodeToString(ba, Base64.DEFAULT)

                if (currentSelectImage ==0){
                    base64First = base64;
                    img.setImageBitmap(bitmap)
                }else{
                    base64Second =base64;
                    img1.setImageBitmap(bitmap)
                }
            }
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Each permission starts as granted, and only the ones reported back are overwritten. An
        // empty result, as from an interrupted request, therefore leaves all three granted and
        // opens the picker. Without the camera the gallery still opens.
        if (requestCode == 1){
            val itemMap=HashMap<String,Int>()
            itemMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED)
            itemMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED)
            itemMap.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED)

            // grantResults[i] is the answer for permissions[i], so the loop relies on both arrays
            // having the same length.
            for ( i in permissions.indices){
                itemMap.put(permissions[i], grantResults[i])
            }
            val storage = Utilities.storageGranted(itemMap)
            // When both storage and camera are granted, the camera-or-gallery dialog appears; when
            // only storage is granted, the gallery opens directly.
            if (storage&&itemMap.get(Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED){
                selectImage()
            }else if (storage){
                openGallery()
            }else{
                Toast.makeText(activity, "Some Permission is Denied", Toast.LENGTH_SHORT).show()
            }


        }
    }

    /**
     * Choices are matched by their text, so renaming an entry in options also means changing the
     * matching branch.
     */
    private fun selectImage() {
        val options =
            arrayOf<CharSequence>("Camera", "Gallery", "Cancel")
        val builder = AlertDialog.Builder(activity as EntryActivity)
        builder.setTitle("Select!")
        builder.setItems(
            options
        ) { di, i ->
            if (options[i] == "Camera") {
                openCamera()
            } else if (options[i] == "Gallery") {
                openGallery()
            } else if (options[i] == "Cancel") {
                di.dismiss()
            }
        }
        builder.show()
    }

    /**
     * Asks for any image through ACTION_GET_CONTENT inside a chooser; the picked Uri comes back
     * under INTENTGALLERY.
     */
    private fun openGallery() {
        val photoPickerIntent = Intent()
        photoPickerIntent.type = "image/*"
        photoPickerIntent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            Intent.createChooser(photoPickerIntent, activity!!.getString(R.string.please_select_image)), INTENTGALLERY
        )
    }

    /**
     * Does nothing if no app can handle ACTION_IMAGE_CAPTURE or if the file cannot be created, and
     * that failure is only printed. The Uri comes from FileProvider with the package name plus
     * .provider as its authority, which must match a declared provider or getUriForFile throws.
     */
    private fun openCamera() {
        val intent =
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(activity!!.packageManager) != null) {
            var imageFile: File? = null
            try{
                imageFile=createImageFile()
            }catch (e: IOException){
                e.printStackTrace()
            }
            if (imageFile != null){
                cameraFile = imageFile
                val photoUri = FileProvider.getUriForFile(activity!!, activity!!.packageName+ ".provider", imageFile)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(intent, INTENTCAMERA)
            }

        }
    }

    @Throws(IOException::class)
    fun createImageFile(): File {
        // The name is JPEG_, then a timestamp down to the second, then an underscore.
        // createTempFile adds generated characters before .jpg, so two shots in the same second
        // still get different files, each created empty in the public Pictures folder.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir: File? = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES)
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }
}
