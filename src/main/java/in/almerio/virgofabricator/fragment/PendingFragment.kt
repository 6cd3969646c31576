/*
 * Fetches the signed-in customer's statement list from the distributor-sales API and shows it in a
 * list split into approved and pending tabs by two radio buttons. onCreateView inflates the
 * layout, and initViews wires the views and listeners and then starts the request. A successful
 * response refills `customers`. The response handler and both radio listeners clear
 * `customersFilter`, refill it from `customers` by `approvalStatus`, and attach a new
 * PendingKYCAdapter built on it.
 */
package `in`.almerio.virgofabricator.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import com.renvara.ultramed_kotlin.connection.APIResultLitener
import com.renvara.ultramed_kotlin.connection.ApiClient

import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.activity.MainActivity
import `in`.almerio.virgofabricator.adapter.PendingKYCAdapter
import `in`.almerio.virgofabricator.helper.ClickListener
import `in`.almerio.virgofabricator.helper.DialogClass
import `in`.almerio.virgofabricator.helper.RecyclerTouchListener
import `in`.almerio.virgofabricator.helper.Utilities
import `in`.almerio.virgofabricator.model.StatementModel

import org.json.JSONObject

import retrofit2.Response

class PendingFragment : Fragment() {
    lateinit var rootView: View

    lateinit var recyclerView: RecyclerView
    lateinit var rbApproved: RadioButton
    lateinit var rbPending: RadioButton


    /**
     * Read from the fragment arguments under the key "status"; it stays null when no arguments
     * were supplied.
     */
    internal var status: String? = null
    internal var bundle: Bundle? = null
    /**
     * Full list from the last 200 response; it is cleared and refilled on each one, and stays
     * empty until then.
     */
    internal var customers: MutableList<StatementModel.Statement> = ArrayList()
    /**
     * Subset of `customers` for the selected tab; this same list object is handed to each new
     * adapter.
     */
    internal var customersFilter: MutableList<StatementModel.Statement> = ArrayList()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_pending, container, false)
        initViews()
        return rootView
    }

    private fun initViews() {
        rbApproved = rootView.findViewById(R.id.rbApproved)
        rbPending = rootView.findViewById(R.id.rbPending)
        recyclerView = rootView.findViewById(R.id.recyclerView)

        // The RecyclerView needs a layout manager before it can lay out any adapter rows.
        recyclerView.layoutManager = LinearLayoutManager(context)

        bundle = arguments
        status = bundle?.getString("status")


        // These are set before the listeners are attached, so they fire no listener; the initial
        // approved selection matches the filter the response handler applies.
        rbApproved.isChecked = true
        rbPending.isChecked = false

        // Each listener sets both buttons itself so only one stays checked; unchecking the other
        // button fires its listener with checked false, which the if ignores.
        rbApproved.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                rbApproved.isChecked = true
                rbPending.isChecked = false

                customersFilter.clear()
                for (data in customers) {
                    // Entries with a null approvalStatus, or any value other than 0 or 1, fall in
                    // neither tab; statuses [1, 0, null, 1] give 2 approved rows and 1 pending.
                    if (data.approvalStatus != null && data.approvalStatus == 1) {
                        customersFilter.add(data)
                    }
                }

                // `context!!` throws if the fragment is no longer attached when the button
                // changes.
                val adapter = PendingKYCAdapter(context!!, customersFilter)
                recyclerView.adapter = adapter
            }
        }

        rbPending.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                rbApproved.isChecked = false
                rbPending.isChecked = true

                customersFilter.clear()
                for (data in customers) {
                    if (data.approvalStatus != null && data.approvalStatus == 0) {
                        customersFilter.add(data)
                    }
                }

                val adapter = PendingKYCAdapter(context!!, customersFilter)
                recyclerView.adapter = adapter
            }
        }

        recyclerView.addOnItemTouchListener(
            RecyclerTouchListener(
                activity as MainActivity,
                recyclerView,
                object : ClickListener {
                    override fun onClick(view: View, position: Int) {

                    }

                    override fun onLongClick(view: View, position: Int) {

                    }

                })
        )

        // The request is asynchronous, so initViews returns before the list is filled.
        getDistributorSales()
    }


    private fun getDistributorSales() {
        // When offline, no dialog or request is made and the list stays empty.
        if (Utilities.isOnline(activity as MainActivity)) {
            val dialog = DialogClass.progresesDialog(activity as MainActivity)

            val statementObj = HashMap<String, String>()
            // The request body carries only `customer_id`, taken from the stored UserId; the
            // stored AccessToken is passed separately.
            statementObj["customer_id"] =
                StaticSharedpreference.getInfo("UserId", activity as MainActivity)

            ApiClient.getDistributorSales(
                StaticSharedpreference.getInfo(
                    "AccessToken",
                    activity as MainActivity
                ), statementObj,
                object : APIResultLitener<StatementModel> {
                    // A null response or a non-null `t` is treated as a failed call; the dialog
                    // closes and nothing else is shown.
                    override fun onAPIResult(response: Response<StatementModel>?, t: String?) {
                        dialog.dismiss()
                        // An answer that comes after the fragment has left its activity is dropped.
                        if (response != null && t == null && isAdded) {
                            if (response.code() == 200) {
                                val res = response.body()!!
                                val statements = res.statement
                                customers.clear()
                                // `statements!!` throws if a 200 body has no statement list; an
                                // empty list just yields two empty tabs.
                                val len = statements!!.size
                                for (i in 0 until len) {
                                    val statement = statements[i]
                                    customers.add(statement)
                                }

                                // the approved tab is selected initially
                                customersFilter.clear()
                                // This filter runs whichever button is checked at the time the
                                // response arrives.
                                for (ss in customers) {
                                    if (ss.approvalStatus != null && ss.approvalStatus == 1) {
                                        customersFilter.add(ss)
                                    }
                                }

                                val adapter = PendingKYCAdapter(context!!, customersFilter)
                                recyclerView.adapter = adapter

                                dialog.dismiss()
                            } else {
                                try {
                                    // A non-200 error body is parsed as JSON and its "status" and
                                    // "message" are shown in an alert; a missing body, bad JSON or
                                    // missing key is caught here and only logged.
                                    val jObjError = JSONObject(response.errorBody()!!.string())
                                    DialogClass.alertDialog(
                                        jObjError.getString("status"),
                                        jObjError.getString("message"),
                                        activity as MainActivity,
                                        false
                                    )

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }

                })
        }
    }
}
