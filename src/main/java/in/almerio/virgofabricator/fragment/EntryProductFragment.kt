/*
 * Lets a user build an order. productcategory2 loads the brands, productcategory3 loads the
 * product codes of the picked brand, and products loads up to three products for the picked code.
 * Quantities for those products are typed or stepped in three fields, and btnAdd turns each filled
 * row into an OrderSummaryModel in the shared orderSummryArr. The quantity fields, their
 * plus/minus buttons, the mirror TextViews and the firstValue/secondValue/thirdValue counters are
 * kept in step by the TextWatchers set up in edittextChangeListener. cateArr2 and cateArr3 must
 * hold the latest server lists, because the item-click listeners map a picked name back to its id
 * through them. A separate path runs once permission request 1 comes back fully granted: it offers
 * camera or gallery, compresses the chosen image and keeps it as Base64 text in base64.
 */
package `in`.almerio.virgofabricator.fragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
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
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG
import android.widget.Toast.LENGTH_SHORT

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import com.renvara.ultramed_kotlin.connection.APIResultLitener
import com.renvara.ultramed_kotlin.connection.ApiClient

import id.zelory.compressor.Compressor

import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.activity.CreateRetailerActivity
import `in`.almerio.virgofabricator.activity.EntryActivity
import `in`.almerio.virgofabricator.helper.DialogClass
import `in`.almerio.virgofabricator.helper.Utilities
import `in`.almerio.virgofabricator.model.CategorySecondModel
import `in`.almerio.virgofabricator.model.OrderSummaryModel
import `in`.almerio.virgofabricator.model.ProductsModel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import org.json.JSONObject

import retrofit2.Response

class EntryProductFragment : Fragment() ,View.OnClickListener {

    /**
     * Set in onCreateView before initViews runs, and used for every findViewById there; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit  var rootView : View
    lateinit  var spinnerProductCode : AutoCompleteTextView
    lateinit  var spinnerProductBrand : AutoCompleteTextView
    lateinit  var tvBrandName : TextView
    lateinit  var tvProductCode : TextView
    lateinit  var relativePlusFirst : RelativeLayout
    lateinit  var relativePlusSecond : RelativeLayout
    lateinit  var relativePlusThird : RelativeLayout
    lateinit  var relativeMinusFirst : RelativeLayout
    lateinit  var relativeMinusSecond : RelativeLayout
    lateinit  var relativeMinusThird : RelativeLayout
    lateinit  var tvSheetPFirst : TextView
    lateinit  var tvSheetPSecond : TextView
    lateinit  var tvSheetPThird : TextView
    lateinit  var tvSPFirst : TextView
    lateinit  var tvSPSecond : TextView
    lateinit  var tvSPThird : TextView
    lateinit  var btnNext : Button
    lateinit  var btnAdd : Button
    lateinit  var edtSheetFirst : EditText
    lateinit  var edtSheetSecond : EditText
    lateinit  var edtSheetThird : EditText
    lateinit  var recyclerView : RecyclerView
    lateinit  var recyclerViewSummary : RecyclerView
    /**
     * Assigned by openCamera just before the capture intent starts, and read in onActivityResult
     * when the capture returns, because the camera writes the photo into this file through the
     * FileProvider URI.
     */
    lateinit  var cameraFile : File
    /**
     * Stays null until an image has been taken or picked; then it holds the compressed bitmap as
     * PNG bytes, encoded with Base64.DEFAULT, which adds line breaks to the text.
     */
    var  base64 : String? =null
    /**
     * The adapter currently on spinnerProductCode. productcategory3 fills it with code names and
     * btnAdd swaps in an empty one, so the code list only reappears after another brand pick.
     */
    lateinit  var arrayAdapter :ArrayAdapter<*>

    /**
     * Brand list from the latest productcategory2 answer, in the same order as the names in the
     * brand drop-down. The lookup by name takes the first match, so two brands with the same name
     * both resolve to the first one.
     */
    var cateArr2 : List<CategorySecondModel.Category>? = mutableListOf()
    /**
     * Code list for the current brand, replaced by each productcategory3 answer and searched by
     * name when a code is picked.
     */
    var cateArr3 : List<CategorySecondModel.Category>? = mutableListOf()
    /**
     * Id of the picked code, kept as text and copied into every order row; it stays "" until a
     * code has been chosen.
     */
    var categoryId : String = ""

    /**
     * Because the list lives in the companion object, there is one list for the class rather than
     * one per fragment. Rows added here outlast this fragment and its view, and btnNext only
     * checks that this list is non-empty.
     */
    companion object{
         val orderSummryArr : ArrayList<OrderSummaryModel>  = arrayListOf()
    }

    /**
     * Products of the picked code in server order. Index 0, 1 and 2 feed the first, second and
     * third quantity rows in btnAdd, and products() replaces the contents on each successful
     * answer.
     */
    val productArr : ArrayList<ProductsModel.Product>? = arrayListOf()

    /**
     * These counters back the plus/minus buttons. The TextWatchers keep each one equal to the
     * number in its field, so after typing 7, a press on plus gives 8.
     */
    var firstValue : Int = 0
    var secondValue : Int = 0
    var thirdValue : Int = 0
    /**
     * Inflates the layout and then wires everything through initViews, which needs rootView to be
     * set first and also starts the brand request.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_entry_product, container, false)
        initViews()
        return rootView
    }

    /**
     * Binds every view once, attaches the drop-down and click listeners and the text watchers, and
     * then asks for the brand list.
     */
    private fun initViews() {
        spinnerProductCode = rootView.findViewById(R.id.spinnerProductCode)
        spinnerProductBrand = rootView.findViewById(R.id.spinnerProductBrand)
        tvBrandName = rootView.findViewById(R.id.tvBrandName)
        tvProductCode = rootView.findViewById(R.id.tvProductCode)
        relativePlusFirst = rootView.findViewById(R.id.relativePlusFirst)
        relativePlusSecond = rootView.findViewById(R.id.relativePlusSecond)
        relativePlusThird = rootView.findViewById(R.id.relativePlusThird)
        relativeMinusFirst = rootView.findViewById(R.id.relativeMinusFirst)
        relativeMinusSecond  = rootView.findViewById(R.id.relativeMinusSecond)
        relativeMinusThird  = rootView.findViewById(R.id.relativeMinusThird)
        tvSheetPFirst = rootView.findViewById(R.id.tvSheetPFirst)
        tvSheetPSecond = rootView.findViewById(R.id.tvSheetPSecond)
        tvSheetPThird = rootView.findViewById(R.id.tvSheetPThird)
        tvSPFirst  = rootView.findViewById(R.id.tvSPFirst)
        tvSPSecond = rootView.findViewById(R.id.tvSPSecond)
        tvSPThird = rootView.findViewById(R.id.tvSPThird)
        btnNext = rootView.findViewById(R.id.btnNext)
        btnAdd = rootView.findViewById(R.id.btnAdd)
        edtSheetFirst = rootView.findViewById(R.id.edtSheetFirst)
        edtSheetSecond = rootView.findViewById(R.id.edtSheetSecond)
        edtSheetThird = rootView.findViewById(R.id.edtSheetThird)

        spinnerProductBrand.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // The code, all three quantities and the products are cleared first, so values
                // chosen under the previous brand don't carry over.
                productArr?.clear()
                spinnerProductCode.setText("")
                edtSheetFirst.setText("")
                edtSheetSecond.setText("")
                edtSheetThird.setText("")
                // The drop-down may be filtered by typing, so its row is looked up in cateArr2.
                val pos = cateArr2!!.indexOfFirst { it.getCategoryName() == p0!!.getItemAtPosition(position) }
                tvBrandName.text = cateArr2!![pos].getCategoryName()
                // The brand id goes to productcategory3, whose answer replaces cateArr3 and the
                // code adapter.
                productcategory3(cateArr2!![pos].getProduct_id())
            }

        })

        // Picking a code clears the three quantities, stores the code id for the order rows and
        // asks for its products. productArr is replaced only when that answer arrives.
        spinnerProductCode.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // The picked text must match a name in cateArr3, as it does when the adapter was
                // built from that list in productcategory3.
                val pos = cateArr3!!.indexOfFirst { it.getCategoryName() == p0!!.getItemAtPosition(position) }
                edtSheetFirst.setText("")
                edtSheetSecond.setText("")
                edtSheetThird.setText("")
                tvProductCode.text = cateArr3!![pos].getCategoryName()
                categoryId = cateArr3!![pos].getProduct_id().toString()
                products(cateArr3!![pos].getProduct_id())
            }

        })

        relativeMinusFirst.setOnClickListener(this)
        relativeMinusSecond.setOnClickListener(this)
        relativeMinusThird.setOnClickListener(this)
        relativePlusFirst.setOnClickListener(this)
        relativePlusSecond.setOnClickListener(this)
        relativePlusThird.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        btnAdd.setOnClickListener(this)
        // Tapping either field opens its whole drop-down through onClick, so the list shows
        // without typing.
        spinnerProductCode.setOnClickListener(this)
        spinnerProductBrand.setOnClickListener(this)
        edittextChangeListener()


        // The brands are requested once each time the view is created.
        productcategory2()
    }

    /**
     * One handler serves the six stepper buttons, Add, Next and the two drop-down fields, and the
     * view id picks the branch.
     */
    override fun onClick(p0: View) {
        when(p0.id){
            R.id.relativeMinusFirst ->{
                // Minus stops at zero. With firstValue at 1, a press gives 0 and the text "0"; a
                // further press changes nothing.
                if(firstValue!=0){
                    firstValue-=1
                    // setText fires the TextWatcher, which parses the same number back into
                    // firstValue and copies it into tvSPFirst.
                    edtSheetFirst.setText("" + firstValue)
                }


            }
            R.id.relativeMinusSecond ->{
                if(secondValue!=0){
                    secondValue-=1
                    edtSheetSecond.setText("" + secondValue)
                }

            }
            R.id.relativeMinusThird ->{
                if(thirdValue!=0){
                    thirdValue-=1
                    edtSheetThird.setText("" + thirdValue)
                }

            }

            R.id.relativePlusFirst ->{
                // Plus has no upper bound, and each press writes the new count into the field
                // through the same watcher path.
                firstValue+=1
                edtSheetFirst.setText("" + firstValue)
            }
            R.id.relativePlusSecond ->{
                secondValue+=1
                edtSheetSecond.setText("" + secondValue)
            }
            R.id.relativePlusThird ->{
                thirdValue+=1
                edtSheetThird.setText("" + thirdValue)
            }

            R.id.btnAdd ->{
                // Add does nothing while no products are loaded: before a code is picked, before
                // its products arrive, or after a previous Add cleared them.
                if(productArr?.isEmpty()!!){
                }else{
                    var added = false
                    // The first row needs no size check, because the non-empty test above already
                    // ensures index 0 exists. A row counts only when its text is neither "" nor
                    // "0".
                    if(edtSheetFirst.text.toString() != ""){
                        if(edtSheetFirst.text.toString() != "0"){

                            var mrp : Int
                            // The MRP text keeps only the part before the dot, so "120.50" gives
                            // 120, "99.99" gives 99 and "85" gives 85.
                            if(productArr[0].mrp!!.contains(".")){
                                mrp = productArr[0].mrp!!.split(".")[0].toInt()
                            }else{
                                mrp  = productArr[0].mrp.toString().toInt()

                            }

                            val modelOderSummary = OrderSummaryModel()
                            modelOderSummary.productId = productArr[0].productId
                            modelOderSummary.size = productArr[0].productName
                            modelOderSummary.quantity = edtSheetFirst.text.toString()
                            modelOderSummary.brand = spinnerProductBrand.text.toString()
                            modelOderSummary.product = spinnerProductCode.text.toString()
                            // Each row stores its own fixed productTotal: 32 here, 40 for the
                            // second row and 48 for the third.
                            modelOderSummary.productTotal = 32
                            modelOderSummary.categoryId = categoryId
                            modelOderSummary.mrp = mrp
                            // The scan looks for a row with the same productId, and the last match
                            // wins. Re-adding a product overwrites that row in place, so the list
                            // keeps its order and quantities are replaced, not summed: id 7 added
                            // with 3 and later with 5 leaves one row with 5.
                            var existItem = -1
                            orderSummryArr.forEachIndexed { index, i ->
                                if(i.productId==productArr[0].productId){
                                    existItem = index
                                }

                            }

                            if(existItem == -1){
                                orderSummryArr.add(modelOderSummary)
                            }else{
                                orderSummryArr.set(existItem,modelOderSummary)
                            }



                            // added becomes true if any one of the three rows was stored, and that
                            // decides which toast is shown below.
                            added = true
                        }
                    }

                    // A row without a loaded product (the code has fewer) is skipped.
                    if(edtSheetSecond.text.toString() != "" && productArr.size > 1){
                        if(edtSheetSecond.text.toString() != "0"){



                            var mrp : Int
                            if(productArr[1].mrp!!.contains(".")){
                                mrp = productArr[1].mrp!!.split(".")[0].toInt()
                            }else{
                                mrp  = productArr[1].mrp.toString().toInt()

                            }
                            val modelOderSummary = OrderSummaryModel()
                            modelOderSummary.productId = productArr[1].productId
                            modelOderSummary.size = productArr[1].productName
                            modelOderSummary.quantity = edtSheetSecond.text.toString()
                            modelOderSummary.brand = spinnerProductBrand.text.toString()
                            modelOderSummary.product = spinnerProductCode.text.toString()
                            modelOderSummary.productTotal = 40
                            modelOderSummary.categoryId = categoryId
                            modelOderSummary.mrp = mrp

                            var existItem = -1
                            orderSummryArr.forEachIndexed { index, i ->
                                if(i.productId==productArr[1].productId){
                                    existItem = index
                                }

                            }

                            if(existItem == -1){
                                orderSummryArr.add(modelOderSummary)
                            }else{
                                orderSummryArr.set(existItem,modelOderSummary)
                            }

                            added = true
                        }
                    }

                    // The third row is handled like the second and is skipped when the code has
                    // fewer than three products.
                    if(edtSheetThird.text.toString() != "" && productArr.size > 2){
                        if(edtSheetThird.text.toString() != "0"){



                            var mrp : Int
                            if(productArr[2].mrp!!.contains(".")){
                                mrp = productArr[2].mrp!!.split(".")[0].toInt()
                            }else{
                                mrp  = productArr[2].mrp.toString().toInt()

                            }


                            val modelOderSummary = OrderSummaryModel()
                            modelOderSummary.productId = productArr[2].productId
                            modelOderSummary.size = productArr[2].productName
                            modelOderSummary.quantity = edtSheetThird.text.toString()
                            modelOderSummary.brand = spinnerProductBrand.text.toString()
                            modelOderSummary.product = spinnerProductCode.text.toString()
                            modelOderSummary.productTotal = 48
                            modelOderSummary.categoryId = categoryId
                            modelOderSummary.mrp = mrp
                            var existItem = -1
                            orderSummryArr.forEachIndexed { index, i ->
                                if(i.productId==productArr[2].productId){
                                    existItem = index
                                }

                            }

                            if(existItem == -1){
                                orderSummryArr.add(modelOderSummary)
                            }else{
                                orderSummryArr.set(existItem,modelOderSummary)
                            }

                            added = true
                        }
                    }



                    // When nothing was stored, the entered values stay in place so the user can
                    // correct them.
                    if(added ==false){
                        Toast.makeText(context,"Please add quantity",LENGTH_SHORT).show()

                    }else{
                        // Giving the code dropdown an empty adapter means a brand must be picked
                        // again, which reloads the codes, before another code can be chosen. The
                        // products go too, so no later Add stores them under another brand.
                        productArr.clear()
                        arrayAdapter =  ArrayAdapter(context!!, android.R.layout.simple_list_item_1, arrayOf<String?>())
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spinnerProductCode.setAdapter(arrayAdapter)
                        spinnerProductBrand.setText("")
                        spinnerProductCode.setText("")
                        // Clearing the fields fires the TextWatchers, which reset all three
                        // counters to 0.
                        edtSheetFirst.setText("")
                        edtSheetSecond.setText("")
                        edtSheetThird.setText("")
                        Toast.makeText(context,"Added",LENGTH_SHORT).show()
                    }


                }


            }
            // Next is blocked until at least one row exists in the shared list.
            R.id.btnNext ->{
                if(orderSummryArr.size == 0){
                    Toast.makeText(activity,"Please add any product", LENGTH_LONG).show()

                }else{
                    // A new summary fragment is created on every press and stacked on top of this
                    // one.
                    goToFragment(EntryOrderSummryFragment())

                }

            }

            R.id.spinnerProductBrand ->{spinnerProductBrand.showDropDown()}

            R.id.spinnerProductCode -> spinnerProductCode.showDropDown()

        }

    }

    /**
     * One watcher per quantity field. Only onTextChanged does work; the other two callbacks are
     * empty, as TextWatcher requires them.
     */
    private fun edittextChangeListener(){
        edtSheetFirst.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            // Typing and the plus/minus buttons both end up here. The mirror TextView is updated
            // first, and an empty text counts as 0.
            override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                tvSPFirst.setText("" + s)
                // Testing the mirror works because it was just given the same text. toInt accepts
                // only an optional sign and digits within Int range and throws
                // NumberFormatException for anything else.
                if(tvSPFirst.text.toString() != ""){
                    firstValue = ("" + s).toInt()
                }else{
                    firstValue = 0
                }
            }

        })
        edtSheetSecond.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            // Same rule as the first field: the text is mirrored into tvSPSecond, and an empty
            // text counts as 0.
            override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                tvSPSecond.setText("" + s)

                if(tvSPSecond.text.toString() != ""){
                    secondValue = ("" + s).toInt()
                }else{
                    secondValue = 0
                }
            }

        })

        edtSheetThird.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            // Same rule for the third field, mirrored into tvSPThird.
            override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                tvSPThird.setText("" + s)

                if(tvSPThird.text.toString() != ""){
                    thirdValue = ("" + s).toInt()
                }else{
                    thirdValue = 0
                }
            }

        })
    }

    /**
     * Returns without any request when Utilities.isOnline reports no connection. Otherwise a
     * progress dialog is shown and the request goes out with an empty parameter map and the token
     * stored under "AccessToken". The callback dismisses the dialog first, whatever the outcome.
     */
    private fun productcategory2() {
        if (!Utilities.isOnline(activity as EntryActivity))
            return
        var progressDialog = DialogClass.progresesDialog(activity as EntryActivity)
        var map = HashMap<String, String>();

        ApiClient.productcategory2(StaticSharedpreference.getInfo("AccessToken", activity as EntryActivity),
            map, object : APIResultLitener<CategorySecondModel> {
                override fun onAPIResult(response: Response<CategorySecondModel>?, errorMessage: String?) {
                    progressDialog.dismiss()

                    // A non-null errorMessage or a null response produces no message to the user.
                    // An answer that comes after the fragment has left its activity is dropped.
                    if (response != null && errorMessage == null && isAdded) {
                        if (response.code() == 200) {

                            // The stored list and the name array are built from the same body, so
                            // position i in the drop-down is element i of cateArr2.
                            cateArr2  = response.body()!!.getCategories()!!

                            val categoryNames = arrayOfNulls<String>(response.body()!!.getCategories()!!.size)
                            for (i in 0 until response.body()!!.getCategories()!!.size) {
                                categoryNames[i] = response.body()!!.getCategories()!![i].getCategoryName()
                            }

                            // A local adapter is enough here, because the brand adapter is never
                            // swapped out later.
                            val arrayAdapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, categoryNames)
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spinnerProductBrand.setAdapter(arrayAdapter)

                        }else{
                            // A non-200 answer is expected to carry a JSON error body with
                            // "status" and "message", shown in an alert. A missing body or missing
                            // key only prints the stack trace.
                            try {
                                val jObjError = JSONObject(response.errorBody()!!.string())
                                val status = jObjError.getString("status")
                                val message = jObjError.getString("message")
                                DialogClass.alertDialog(status, message, activity as EntryActivity, false)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            
                        }
                    }
                }

            })
    }

    /**
     * Sends the brand id as "category2_id"; the id becomes text through toString. The progress
     * dialog and the isAdded guard work as in productcategory2.
     */
    private fun productcategory3(pro: Int?) {
        if (!Utilities.isOnline(activity as EntryActivity))
            return
        var progressDialog = DialogClass.progresesDialog(activity as EntryActivity)
        var map = HashMap<String, String>();
        map["category2_id"] = pro.toString()
        ApiClient.productcategory3(StaticSharedpreference.getInfo("AccessToken", activity as EntryActivity),
            map, object : APIResultLitener<CategorySecondModel> {
                override fun onAPIResult(response: Response<CategorySecondModel>?, errorMessage: String?) {
                    progressDialog.dismiss()
                    if (response != null && errorMessage == null && isAdded) {
                        if (response.code() == 200) {

                            cateArr3 = response.body()!!.getCategories()!!
                            val categoryNames = arrayOfNulls<String>(response.body()!!.getCategories()!!.size)
                            for (i in 0 until response.body()!!.getCategories()!!.size) {
                                categoryNames[i] = response.body()!!.getCategories()!![i].getCategoryName()
                            }
                            // Assigned to the field rather than a local, so btnAdd can later
                            // replace this adapter with an empty one.
                            arrayAdapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, categoryNames)
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spinnerProductCode.setAdapter(arrayAdapter)
                        }else{
                            try {
                                val jObjError = JSONObject(response.errorBody()!!.string())
                                val status = jObjError.getString("status")
                                val message = jObjError.getString("message")
                                DialogClass.alertDialog(status, message, activity as EntryActivity, false)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }
                }

            })
    }

    /**
     * Sends the code id as "category_id". A 200 answer replaces productArr as a whole, so its
     * indices line up with the new code's quantity rows.
     */
    private fun products(pro: Int?) {
        if (!Utilities.isOnline(activity as EntryActivity))
            return
        var progressDialog = DialogClass.progresesDialog(activity as EntryActivity)
        var map = HashMap<String, String>();
        map["category_id"] = pro.toString()
        ApiClient.products(StaticSharedpreference.getInfo("AccessToken", activity as EntryActivity),
            map, object : APIResultLitener<ProductsModel> {
                override fun onAPIResult(response: Response<ProductsModel>?, errorMessage: String?) {
                    progressDialog.dismiss()
                    if (response != null && errorMessage == null) {
                        if (response.code() == 200) {
                            productArr?.clear()
                            productArr?.addAll(response.body()!!.products!!)
                        }else{
                            try {
                                val jObjError = JSONObject(response.errorBody()!!.string())
                                val status = jObjError.getString("status")
                                val message = jObjError.getString("message")
                                DialogClass.alertDialog(status, message, activity as EntryActivity, false)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }
                }

            })
    }

    /**
     * Every permission starts as granted in the map and is overwritten by the results actually
     * returned. A request that covered only CAMERA and got it granted therefore still reaches
     * selectImage, because the two storage entries keep their preset value.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 1) {
            val perms =  HashMap<String, Int>()
            perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED

            // permissions and grantResults are parallel arrays, so index i of one belongs to index
            // i of the other.
            for (i in permissions.indices)
                perms[permissions[i]] = grantResults[i]
            if (perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED && perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED && perms[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED) {
                selectImage()
            } else
                Toast.makeText(activity, "Some Permission is Denied", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Request codes that let onActivityResult tell a camera capture from a gallery pick.
     */
    val INTENTCAMERA = 4
    val INTENTGALLERY = 5
    /**
     * Only RESULT_OK results are handled; a cancelled capture or pick leaves base64 and the image
     * view as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == INTENTCAMERA) {
            if (resultCode == Activity.RESULT_OK){

                val actualImageFile = Compressor(activity as CreateRetailerActivity).compressToFile(cameraFile)

                // The bitmap is taken from cameraFile and not from data, because with EXTRA_OUTPUT
                // set the camera writes into that file.
                val actualImageBitmap = Compressor(activity as CreateRetailerActivity).compressToBitmap(cameraFile)

                view!!.findViewById<ImageView>(R.id.img).setImageBitmap(actualImageBitmap)

                val baos = ByteArrayOutputStream()
                // PNG is lossless, so Bitmap.compress ignores the quality value of 50 here.
                actualImageBitmap!!.compress(Bitmap.CompressFormat.PNG, 50, baos)
                val b = baos.toByteArray()

                base64 = Base64.encodeToString(b, Base64.DEFAULT)
                Log.v("tester","base "+ base64)
            }


        }
        else if (requestCode == INTENTGALLERY) {
            if (resultCode == Activity.RESULT_OK) {

                // The content URI from the picker is turned into a path by
                // Utilities.getPathFromUri and opened as a File before compression.
                val imageFile = data!!.data



                val mImagePath = Utilities.getPathFromUri(imageFile!!,activity as CreateRetailerActivity)

                val  actualImageFile = File(mImagePath)

                val actualImageBitmap = Compressor(activity as CreateRetailerActivity).compressToBitmap(actualImageFile)


                val baos = ByteArrayOutputStream()
                actualImageBitmap!!.compress(Bitmap.CompressFormat.PNG, 50, baos)
                val b = baos.toByteArray()

                base64 = Base64.encodeToString(b, Base64.DEFAULT)
                view!!.findViewById<ImageView>(R.id.img).setImageBitmap(actualImageBitmap)



            }
        }

    }
    /**
     * The tapped option is matched by its label. Tapping any item also closes an AlertDialog built
     * with setItems, so the explicit dismiss only matters for "Cancel".
     */
    private fun selectImage() {
        val options =
            arrayOf<CharSequence>("Camera", "Gallery", "Cancel")
        val builder = AlertDialog.Builder(activity as CreateRetailerActivity)
        builder.setTitle("Select!")
        builder.setItems(options, DialogInterface.OnClickListener { dialog, item ->
            if (options[item] == "Camera") {
                openCamera()
            } else if (options[item] == "Gallery") {
                openGallery()
            } else if (options[item] == "Cancel") {
                dialog.dismiss()
            }
        })
        builder.show()
    }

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
     * Runs only when some app can handle ACTION_IMAGE_CAPTURE, and launches only when the target
     * file was created.
     */
    private fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity!!.packageManager) != null) {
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
                // cameraFile is set before launch so onActivityResult can find the photo. The URI
                // authority packageName + ".provider" must match a FileProvider declared with that
                // authority, or getUriForFile throws.
                cameraFile = photoFile
                val photoURI = FileProvider.getUriForFile(
                    activity!!,
                    activity!!.packageName + ".provider",
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, INTENTCAMERA)
            }
        }

    }

    /**
     * The name starts with JPEG_, then the time stamp and an underscore. createTempFile adds
     * random characters before ".jpg", so two calls in the same second still give different files.
     * The file goes in the public Pictures directory, and IOException is thrown when it cannot be
     * created there.
     */
    @Throws(IOException::class)
    fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )
        val image = File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        )

        return image
    }

     /**
      * add keeps this fragment's view under the new one, and the back-stack entry means Back
      * removes the new fragment and shows this one again. fragmentManager!! throws when the
      * fragment is not attached.
      */
     private fun goToFragment(fragment: Fragment) {
        val fm: FragmentManager = fragmentManager!!
        val ft = fm.beginTransaction()
        ft.add(R.id.idContainer, fragment, "Fragment")
        ft.addToBackStack(null)
        ft.commit()
    }

}
