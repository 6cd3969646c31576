/*
 * Displays the terms-and-conditions screen by inflating a static layout. No listeners or data are
 * wired, so all content comes from the layout itself.
 */
package `in`.almerio.virgofabricator.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import `in`.almerio.virgofabricator.R

class TermAndConditionsFragment : Fragment() {

    lateinit var rootView: View
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
         rootView = inflater.inflate(R.layout.fragment_term_condition, container, false)

        return rootView
    }
}
