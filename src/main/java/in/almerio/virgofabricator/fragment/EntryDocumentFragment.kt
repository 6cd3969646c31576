/*
 * Lets the user pick up to five images, turns each into a compressed PNG encoded as Base64 with a
 * preview, and then submits an order built from them. Control runs from the select button to a
 * permission request, then to the image selector, then to onActivityResult, which fills the five
 * base64 slots and the previews; the submit button later reads those slots. submitOrder writes
 * into orderDetailsRequestModel, a companion object of EntryFabricatorFragment, and reads
 * orderSummryArr from EntryProductFragment's companion, so both must already be filled when submit
 * is pressed. The fragment's arguments must also carry a "total" string, and a 200 reply finishes
 * the hosting EntryActivity.
 */
package `in`.almerio.virgofabricator.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import com.renvara.ultramed_kotlin.connection.APIResultLitener
import com.renvara.ultramed_kotlin.connection.ApiClient
import com.zfdang.multiple_images_selector.ImagesSelectorActivity
import com.zfdang.multiple_images_selector.SelectorSettings
import id.zelory.compressor.Compressor
import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.activity.EntryActivity
import `in`.almerio.virgofabricator.fragment.EntryFabricatorFragment.Companion.orderDetailsRequestModel
import `in`.almerio.virgofabricator.fragment.EntryProductFragment.Companion.orderSummryArr
import `in`.almerio.virgofabricator.helper.DialogClass
import `in`.almerio.virgofabricator.helper.Utilities
import `in`.almerio.virgofabricator.model.OrderDetailsRequestModel
import java.io.ByteArrayOutputStream
import java.io.File
import org.json.JSONObject
import retrofit2.Response

/**
 * Every cast of activity to EntryActivity assumes this fragment is hosted only by EntryActivity;
 * any other host throws ClassCastException at the first such cast.
 */
class EntryDocumentFragment : Fragment() {
    lateinit var rootView: View
    lateinit var btnSubmit: Button
    lateinit var btnSelectImage: Button
    /**
     * Identifies the image selector's reply in onActivityResult, kept apart from the permission
     * request code 1.
     */
    private val REQUEST_CODE = 123
    /**
     * Holds the file paths of the last selection, which are passed back to the selector as its
     * initial list so earlier picks show as already chosen.
     */
    private var mResults = ArrayList<String>()

    lateinit var img1: ImageView
    lateinit var img2: ImageView
    lateinit var img3: ImageView
    lateinit var img4: ImageView
    lateinit var img5: ImageView
    lateinit var img6: ImageView

    /**
     * Slot n holds the Base64 of the n-th selected image, or null when that slot is empty;
     * submitOrder skips null slots.
     */
    var base64_1: String? = null
    var base64_2: String? = null
    var base64_3: String? = null
    var base64_4: String? = null
    var base64_5: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView must be assigned before initViews, because every findViewById there goes
        // through it.
        rootView = inflater.inflate(R.layout.fragment_entry_document, container, false)
        initViews()

        return rootView
    }

    private fun initViews() {
        btnSubmit = rootView.findViewById(R.id.btnSubmit)
        btnSelectImage = rootView.findViewById(R.id.btnSelectImage)
        img1 = rootView.findViewById(R.id.img1)
        img2 = rootView.findViewById(R.id.img2)
        img3 = rootView.findViewById(R.id.img3)
        img4 = rootView.findViewById(R.id.img4)
        img5 = rootView.findViewById(R.id.img5)
        img6 = rootView.findViewById(R.id.img6)

        btnSubmit.setOnClickListener {
            submitOrder()
        }

        btnSelectImage.setOnClickListener {
            // Request code 1 must match the check in onRequestPermissionsResult, which opens the
            // image selector once storage is granted.
            requestPermissions(
                arrayOf<String>(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ), 1
            );
        }
    }

    private fun submitOrder() {
        // When offline the method returns at once, with no dialog and no request sent.
        if (Utilities.isOnline((activity as EntryActivity))) {
            // Kept so the API callback can dismiss it on every reply.
            val progress = DialogClass.progresesDialog(activity as EntryActivity)
            // Images are added in slot order, e.g. with only base64_1 and base64_3 set the list
            // has two entries, first then third.
            val orderImageArr = arrayListOf<OrderDetailsRequestModel.OrderImages>()

            if (base64_1 != null) {
                val orderImages = OrderDetailsRequestModel().OrderImages()
                orderImages.images = base64_1!!
                orderImageArr.add(orderImages)
            }

            if (base64_2 != null) {
                val orderImages = OrderDetailsRequestModel().OrderImages()
                orderImages.images = base64_2!!
                orderImageArr.add(orderImages)
            }

            if (base64_3 != null) {
                val orderImages = OrderDetailsRequestModel().OrderImages()
                orderImages.images = base64_3!!
                orderImageArr.add(orderImages)
            }

            if (base64_4 != null) {
                val orderImages = OrderDetailsRequestModel().OrderImages()
                orderImages.images = base64_4!!
                orderImageArr.add(orderImages)
            }

            if (base64_5 != null) {
                val orderImages = OrderDetailsRequestModel().OrderImages()
                orderImages.images = base64_5!!
                orderImageArr.add(orderImages)
            }

            // The image list goes onto the shared model that the other entry fragments have
            // already partly filled.
            orderDetailsRequestModel.setOrderImages(orderImageArr)

            val orderArr = arrayListOf<OrderDetailsRequestModel.OrderDetails>()

            // One OrderDetails per summary row, in the same order as orderSummryArr.
            for (i in orderSummryArr.indices) {
                val orderDetails = OrderDetailsRequestModel().OrderDetails()

                orderDetails.categoryId = orderSummryArr[i].categoryId
                // productId and productTotal are sent as strings; price carries productTotal
                // unchanged.
                orderDetails.productId = orderSummryArr[i].productId.toString()
                orderDetails.quantity = orderSummryArr[i].quantity
                orderDetails.price = orderSummryArr[i].productTotal.toString()
                orderDetails.total =
                    (orderSummryArr[i].quantity.toInt() * orderSummryArr[i].productTotal).toString()
                // unit and total are quantity times productTotal, e.g. quantity 3 and productTotal
                // 250 give 750. toInt() throws if quantity is not a whole number.
                orderDetails.unit =
                    (orderSummryArr[i].quantity.toInt() * orderSummryArr[i].productTotal).toString()

                orderArr.add(orderDetails)
            }
            orderDetailsRequestModel.setOrderDetails(orderArr)


            // arguments!! throws if the fragment was created without a Bundle; a missing "total"
            // key leaves total null, and both totals below then get null.
            val total = arguments!!.getString("total")

            // grandtotal and subtotal receive the same value.
            orderDetailsRequestModel.grandtotal = total
            orderDetailsRequestModel.subtotal = total

            // Every order sent from this screen carries the fixed status string "43".
            orderDetailsRequestModel.status = "43"

            // The access token is read from stored preferences under "AccessToken"; the activity
            // is passed last so ApiClient can use it for its own handling.
            ApiClient.submitOrder(
                StaticSharedpreference.getInfo(
                    "AccessToken",
                    (activity as EntryActivity)
                ), orderDetailsRequestModel,
                object : APIResultLitener<JsonObject> {
                    override fun onAPIResult(response: Response<JsonObject>?, error: String?) {
                        progress.dismiss()

                        // A null response or a non-null error only dismisses the progress dialog;
                        // ApiClient shows the error's message.
                        if (response != null && error == null) {
                            // Only code 200 counts as success, so another 2xx code goes to the
                            // else branch; Retrofit gives no errorBody for successful codes, so
                            // errorBody()!! throws there and the catch shows a dialog such as "201
                            // Created".
                            if (response.code() == 200) {
                                // The static flag on HomeFragment is set before the activity is
                                // closed.
                                HomeFragment.isCallApi = true
                                Toast.makeText(context, "Order Successful", Toast.LENGTH_SHORT)
                                    .show()
                                // activity!! throws if the fragment has been detached by the time
                                // the reply arrives.
                                activity!!.finish()
                            } else {
                                try {
                                    // Expects a JSON error body with string fields "status" and
                                    // "message"; a missing field or non-JSON text throws and falls
                                    // to the catch below.
                                    val jObjError = JSONObject(response.errorBody()!!.string())
                                    val errorStatus = jObjError.getString("status")
                                    val errorMsg = jObjError.getString("message")
                                    DialogClass.alertDialog(
                                        errorStatus,
                                        errorMsg,
                                        activity as EntryActivity,
                                        false
                                    )
                                } catch (e: Exception) {
                                    // For an unreadable error body the HTTP status is shown.
                                    e.printStackTrace()
                                    DialogClass.alertDialog("Error", "" + response.code() + " " + response.message(), activity as EntryActivity, false)
                                }
                            }
                        }
                    }
                }, activity as EntryActivity)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Results for any other request code are ignored here.
        if (requestCode == 1) {
            // Each permission starts as granted, so one missing from the returned arrays counts as
            // granted; returned results then overwrite these defaults, e.g. a denied
            // READ_EXTERNAL_STORAGE replaces its entry with PERMISSION_DENIED.
            val perms: MutableMap<String, Int> = java.util.HashMap()
            // Initial
            perms[android.Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[android.Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED

            // Fill with results
            for (i in permissions.indices) perms[permissions[i]] = grantResults[i]

            // Check for storage permissions: the selector takes no photos, so only storage is
            // needed.
            if (Utilities.storageGranted(perms)) {
                // The selector is opened only after this permission check, so a denied request
                // never reaches onActivityResult.
                val intent = Intent(
                    activity,
                    ImagesSelectorActivity::class.java
                )

                // max number of images to be selected
                intent.putExtra("selector_max_image_number", 5)
                // min size of image which will be shown; to filter tiny images (mainly icons)
                intent.putExtra("selector_min_image_size", 100000)
                // show camera or not
                intent.putExtra("selector_show_camera", false)
                // pass current selected images as the initial value
                intent.putStringArrayListExtra("selector_initial_selected_list", mResults)
                // start the selector
                startActivityForResult(intent, REQUEST_CODE)
            } else {
                // toast the denied
                Toast.makeText(
                    activity,
                    "Some Permission is Denied",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled selector or any other request code skips straight to the super call at the
        // end.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Get selection list from intent
            mResults = data!!.getStringArrayListExtra(SelectorSettings.SELECTOR_RESULTS)

            assert(mResults != null)
            val sb =
                StringBuilder(String.format("Totally %d images selected:", mResults.size)).append(
                    "\n"
                )
            // A new selection replaces the old one whole, so slots it doesn't fill are emptied.
            base64_1 = null; base64_2 = null; base64_3 = null; base64_4 = null; base64_5 = null
            for (img in arrayOf(img1, img2, img3, img4, img5)) img.setImageDrawable(null)
            // i is the position within the selection; positions 0 to 4 map to slots 1 to 5, and
            // any path after the fifth is only appended to sb.
            var i = 0
            for (result in mResults) {
                sb.append(result).append("\n")
                if (i == 0) {
                    val imgFile = File(result)
                    // Passed as the quality hint to Bitmap.compress.
                    val imageSize: Int = 50
                    // Compressor reads the file and returns a smaller bitmap, working on the
                    // calling thread, which here is the main thread.
                    val compressedImageBitmap = Compressor(activity as EntryActivity).compressToBitmap(imgFile)

                    val baos = ByteArrayOutputStream()
                    // The bitmap is written into an in-memory stream, so the encoded bytes never
                    // touch disk.
                    compressedImageBitmap.compress(Bitmap.CompressFormat.PNG, imageSize, baos)
                    val b: ByteArray = baos.toByteArray()
                    // Base64.DEFAULT output contains line breaks; the string is sent as produced.
                    base64_1 = Base64.encodeToString(b, Base64.DEFAULT)
                    Log.v("jdoe", "base64 $base64_1")

                    // The preview shows the same compressed bitmap that was encoded, not the
                    // original file.
                    img1.setImageBitmap(compressedImageBitmap)
                } else if (i == 1) {
                    // Second path, into base64_2 and img2, by the same read, compress, encode and
                    // preview steps as the first.
                    val imgFile = File(result)
                    val imageSize: Int = 50
                    val compressedImageBitmap = Compressor(activity as EntryActivity).compressToBitmap(imgFile)

                    val baos = ByteArrayOutputStream()
                    compressedImageBitmap.compress(Bitmap.CompressFormat.PNG, imageSize, baos)
                    val b: ByteArray = baos.toByteArray()
                    base64_2 = Base64.encodeToString(b, Base64.DEFAULT)

                    img2.setImageBitmap(compressedImageBitmap)
                } else if (i == 2) {
                    // Third path, into base64_3 and img3.
                    val imgFile = File(result)
                    val imageSize: Int = 50
                    val compressedImageBitmap = Compressor(activity as EntryActivity).compressToBitmap(imgFile)

                    val baos = ByteArrayOutputStream()
                    compressedImageBitmap.compress(Bitmap.CompressFormat.PNG, imageSize, baos)
                    val b: ByteArray = baos.toByteArray()
                    base64_3 = Base64.encodeToString(b, Base64.DEFAULT)

                    img3.setImageBitmap(compressedImageBitmap)
                } else if (i == 3) {
                    // Fourth path, into base64_4 and img4.
                    val imgFile = File(result)
                    val imageSize: Int = 50
                    val compressedImageBitmap = Compressor(activity as EntryActivity).compressToBitmap(imgFile)

                    val baos = ByteArrayOutputStream()
                    compressedImageBitmap.compress(Bitmap.CompressFormat.PNG, imageSize, baos)
                    val b: ByteArray = baos.toByteArray()
                    base64_4 = Base64.encodeToString(b, Base64.DEFAULT)

                    img4.setImageBitmap(compressedImageBitmap)
                } else if (i == 4) {
                    // Fifth path, into base64_5 and img5; img6 is never filled by this loop.
                    val imgFile = File(result)
                    val imageSize: Int = 50
                    val compressedImageBitmap = Compressor(activity as EntryActivity).compressToBitmap(imgFile)

                    val baos = ByteArrayOutputStream()
                    compressedImageBitmap.compress(Bitmap.CompressFormat.PNG, imageSize, baos)
                    val b: ByteArray = baos.toByteArray()
                    base64_5 = Base64.encodeToString(b, Base64.DEFAULT)

                    img5.setImageBitmap(compressedImageBitmap)
                }
                // i advances for every path, so each slot is used at most once per selection.
                i++
            }
        }
        // The super call runs for every result, whether it was handled above or not.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
