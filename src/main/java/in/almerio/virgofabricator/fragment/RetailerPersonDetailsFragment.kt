/*
 * Inflates a retailer personal-details form, binds its name, gender, marital-status, DOB and DOA
 * fields, and fills the two dropdowns from fixed string arrays. onCreateView stores the arguments
 * and then calls initViews, which must run after inflation because every lateinit view is looked
 * up from rootView. The shared CreateRetailerActivity.page value picks the mode. For "pending",
 * the name fields are made non-focusable and the submit button is hidden. Otherwise the dropdowns
 * and the date pickers are wired to clicks. The submit button checks that the first and last names
 * are non-empty and toasts a message for the first one that is missing.
 */
package `in`.almerio.virgofabricator.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.activity.CreateRetailerActivity
import `in`.almerio.virgofabricator.helper.Utilities

class RetailerPersonDetailsFragment : Fragment() {

    lateinit var rootView: View
    lateinit var edtGender: AutoCompleteTextView
    lateinit var edtMaritalStatus: AutoCompleteTextView
    lateinit var edtDOA: EditText
    lateinit var edDOB: EditText
    lateinit var edtFName: EditText
    lateinit var edtMName: EditText
    lateinit var edtLName: EditText
    lateinit var btnSubmit: Button
    var bundle: Bundle? = Bundle()

    /**
     * Options for the gender dropdown; the adapter shows them in this array order.
     */
    private var gender = arrayOf("Male", "Female")
    private var marital = arrayOf("Married", "Unmarried")
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(
                R.layout.fragment_retailers_personal_details, container, false
        )
        bundle = arguments

        initViews()

        return rootView
    }

    private fun initViews() {
        edtGender = rootView.findViewById(R.id.edtGender)
        edtMaritalStatus =
                rootView.findViewById(R.id.edtMaritalStatus)
        edtDOA = rootView.findViewById(R.id.edtDOA)
        edDOB = rootView.findViewById(R.id.edtDOB)
        edtFName = rootView.findViewById(R.id.edtFName)
        edtMName = rootView.findViewById(R.id.edtMName)
        edtLName = rootView.findViewById(R.id.edtLName)
        btnSubmit = rootView.findViewById(R.id.btnSubmit)

        val genderAdapter: ArrayAdapter<String>
        // context!! throws if the fragment is detached, but initViews is only reached from
        // onCreateView, while the fragment is attached.
        genderAdapter = ArrayAdapter<String>(
                context!!, android.R.layout.simple_list_item_1, gender
        )
        genderAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
        edtGender.setAdapter(genderAdapter)


        val maritalAdapter: ArrayAdapter<String>
        maritalAdapter = ArrayAdapter<String>(
                context!!, android.R.layout.simple_list_item_1, marital
        )
        maritalAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
        edtMaritalStatus.setAdapter(maritalAdapter)

        btnSubmit.setOnClickListener {
            // The checks run in order, so when both names are blank only the first-name toast
            // appears.
            if (edtFName.text.toString() == ""){
                Toast.makeText(context,"Please enter First Name",Toast.LENGTH_SHORT).show()
            }else if (edtLName.text.toString() == ""){
                Toast.makeText(context,"Please enter Last Name",Toast.LENGTH_SHORT).show()
            }
        }

        // Pending retailers are shown read-only
        if (CreateRetailerActivity.page.equals("pending", ignoreCase = false))
            // The comparison is case-sensitive, so a value such as "Pending" takes the editable
            // branch.
            setData()
        else {
            // A tap opens the full option list at once, instead of waiting for typed text to
            // filter it.
            edtGender.setOnClickListener {
                edtGender.showDropDown()
            }
            edtMaritalStatus.setOnClickListener {
                edtMaritalStatus.showDropDown()
            }
            edDOB.setOnClickListener {
                // The cast throws ClassCastException if this fragment is hosted by anything other
                // than CreateRetailerActivity.
                Utilities.datePicker(edDOB, activity as CreateRetailerActivity)
            }
            edtDOA.setOnClickListener {
                Utilities.datePicker(edtDOA, activity as CreateRetailerActivity)
            }

        }
    }

    private fun setData() {
        // Non-focusable fields can't take keyboard input. The gender, marital-status and date
        // fields get no click listeners in this mode, so they stay inert too.
        edtFName.isFocusable = false
        edtMName.isFocusable = false
        edtLName.isFocusable = false

        btnSubmit.visibility = View.GONE
    }

}
