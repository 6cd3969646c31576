package `in`.almerio.virgofabricator.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import com.renvara.ultramed_kotlin.connection.APIResultLitener
import com.renvara.ultramed_kotlin.connection.ApiClient

import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.activity.EntryActivity
import `in`.almerio.virgofabricator.adapter.EntryOrderSummaryAdapter
import `in`.almerio.virgofabricator.helper.DialogClass
import `in`.almerio.virgofabricator.helper.Utilities
import `in`.almerio.virgofabricator.model.OrderDetailsRequestModel

import org.json.JSONObject

import retrofit2.Response

class EntryOrderSummryFragment : Fragment() {

  lateinit var rootView : View
  lateinit var recyclerOderSummary : RecyclerView
  lateinit var tvPoint: TextView
  lateinit var tvSheet: TextView
  lateinit var tvShFt: TextView
  lateinit var btnPrevious: Button
  lateinit var btnNext: Button

  /**
   * called once to inflate the view
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    rootView = inflater.inflate(R.layout.fragment_order_summary, container, false)
    initViews()
    return rootView
  }

  /**
   * initialize the UI elements
   */
  @SuppressLint("SetTextI18n")
  private fun initViews() {

    recyclerOderSummary = rootView.findViewById(R.id.recyclerOderSummary)
    tvPoint = rootView.findViewById(R.id.tvPoint)
    tvShFt = rootView.findViewById(R.id.tvShFt)
    tvSheet = rootView.findViewById(R.id.tvSheet)
    btnPrevious = rootView.findViewById(R.id.btnPrevious)
    btnNext = rootView.findViewById(R.id.btnNext)

    var point = 0
    var shft = 0
    var qty = 0

    // Totals are computed once, when the view is created. An empty list gives 0 for all three.
    // Each quantity string must parse as an Int, or toInt throws. Example: quantity "3", mrp 10,
    // productTotal 20 gives point 30, shft 60, qty 3.
    for (model in EntryProductFragment.orderSummryArr) {
      point += (model.quantity.toInt() * model.mrp)
      shft += (model.quantity.toInt() * model.productTotal)
      qty +=  (model.quantity.toInt())
    }

    tvPoint.text = point.toString()
    tvSheet.text = qty.toString()
    tvShFt.text = shft.toString()
    // invoice_value receives the quantity total shown in tvSheet, not the point or tvShFt total.
    EntryFabricatorFragment.orderDetailsRequestModel.invoice_value = qty.toString()

    // initialize the recyclerview
    recyclerOderSummary.layoutManager = LinearLayoutManager(context)
    val adapter = EntryOrderSummaryAdapter(context!!)
    recyclerOderSummary.adapter = adapter

    // go back to the previous screen
    btnPrevious.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        activity!!.onBackPressed()
      }
    })

    // next button click
    btnNext.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        goToFragment(EntryDocumentFragment())
      }
    })
  }

  /**
   * api call to submit order
   */
  private fun submitOrder() {

    // Returns before the progress dialog is created, so going offline leaves no dialog open.
    if (!Utilities.isOnline(activity as EntryActivity))
      return

    var progress : Dialog = DialogClass.progresesDialog(activity as EntryActivity)

    // set an empty images list
    val orderImagesList = ArrayList<OrderDetailsRequestModel.OrderImages>()

    EntryFabricatorFragment.orderDetailsRequestModel.setOrderImages(orderImagesList)

    val orderDetailsList = ArrayList<OrderDetailsRequestModel.OrderDetails>()

    // set the order details
    for (model in EntryProductFragment.orderSummryArr) {
      val details = OrderDetailsRequestModel().OrderDetails()
      details.categoryId = model.categoryId
      details.productId = model.productId.toString()
      details.quantity = model.quantity
      details.price = model.productTotal.toString()
      // unit and total are quantity times productTotal, for example "3" and 20 give "60". price
      // holds productTotal.
      details.total = (model.quantity.toInt() * model.productTotal).toString()
      details.unit = (model.quantity.toInt() * model.productTotal).toString()
      orderDetailsList.add(details)
    }

    EntryFabricatorFragment.orderDetailsRequestModel.setOrderDetails(orderDetailsList)

    // set the price
    val amount = tvShFt.text.toString()
    EntryFabricatorFragment.orderDetailsRequestModel.grandtotal = amount
    EntryFabricatorFragment.orderDetailsRequestModel.subtotal = amount

    // set the status
    EntryFabricatorFragment.orderDetailsRequestModel.status = "43"

    // call the api
    ApiClient.submitOrder(StaticSharedpreference.getInfo("AccessToken", (activity as EntryActivity)), EntryFabricatorFragment.orderDetailsRequestModel, object: APIResultLitener<JsonObject> {
      override fun onAPIResult(response: Response<JsonObject>?, error: String?) {
        // The dialog is dismissed before the result is checked, so it closes on success, on an
        // error response and on a transport error alike. ApiClient shows a transport error's message.
        progress.dismiss()
        if (response != null && error == null) {
          if (response.code() == 200) {
            HomeFragment.isCallApi = true
            Toast.makeText(context, "Order Successful", Toast.LENGTH_SHORT).show()
            activity!!.finish()
          } else {
            try {
              // A non-200 response needs a JSON error body with "status" and "message". If parsing
              // fails, the HTTP status is shown instead.
              val jsonObject = JSONObject(response.errorBody()!!.string())
              DialogClass.alertDialog(jsonObject.getString("status"), jsonObject.getString("message"), activity as EntryActivity, false)
            } catch (exception: Exception) {
              exception.printStackTrace()
              DialogClass.alertDialog("Error", "" + response.code() + " " + response.message(), activity as EntryActivity, false)
            }
          }
        }
      }
    }, activity as EntryActivity)
  }

  /**
   * adds the given fragment on top of the container
   */
  private fun goToFragment(fragment: Fragment) {
    val fragmentTransaction = fragmentManager!!.beginTransaction()
    val bundle = Bundle()
    bundle.putString("total", tvShFt.text.toString())
    fragment.arguments = bundle
    // Uses add rather than replace, so this fragment stays underneath. The back stack entry lets
    // back remove the new one.
    fragmentTransaction.add(R.id.idContainer, fragment, "Fragment")
    fragmentTransaction.addToBackStack(null)
    fragmentTransaction.commit()
  }

}
