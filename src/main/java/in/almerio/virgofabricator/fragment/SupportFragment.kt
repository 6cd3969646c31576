/*
 * Shows support contact options and turns taps on the call and email rows into intents handled by
 * other apps. onCreateView binds both rows and registers the fragment itself as their click
 * listener, so onClick routes by view id. Call uses ACTION_DIAL, which opens the dialer with a
 * prefilled number and needs no call permission. Email builds a plain-text ACTION_SEND intent
 * carrying recipient, CC, subject and body, offered through a chooser. Both paths catch
 * ActivityNotFoundException and show a toast instead of crashing.
 */
package `in`.almerio.virgofabricator.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.activity.MainActivity

class SupportFragment : Fragment(), View.OnClickListener {

    lateinit var rootView: View
    lateinit var linearCall : LinearLayout
    lateinit var linearAddress : LinearLayout
    lateinit var linearEmail : LinearLayout
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_support, container, false)

        linearCall = rootView.findViewById(R.id.linearCall)
        linearEmail = rootView.findViewById(R.id.linearEmail)

        linearCall.setOnClickListener(this)
        linearEmail.setOnClickListener(this)
        return rootView
    }

    override fun onClick(p0: View) {
        when(p0.id){
            R.id.linearCall->{
                // The tel: scheme makes the dialer prefill this number without placing the call.
                val number = "tel:5550100000"
                val callIntent = Intent(Intent.ACTION_DIAL)
                callIntent.data = Uri.parse(number)
                try {
                    startActivity(callIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(activity, "There is no dialer installed.", Toast.LENGTH_SHORT).show()
                }
            }

            R.id.linearEmail->{
                sendEmail()
            }
        }
    }

    fun sendEmail(){
        val recipientList = arrayOf("support@company.example")
        val recipientCCList = arrayOf("")
        val intent = Intent(Intent.ACTION_SEND)
        intent.data = Uri.parse("mailto:")
        // setType clears the data URI set just above, so the apps offered are matched by the
        // text/plain type.
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, recipientList)
        intent.putExtra(Intent.EXTRA_CC, recipientCCList)
        intent.putExtra(Intent.EXTRA_SUBJECT, "Your subject")
        intent.putExtra(Intent.EXTRA_TEXT, "Email message goes here")
        try {
            // The chooser makes the user pick the sending app each time rather than using a
            // default.
            startActivity(Intent.createChooser(intent, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            // The cast requires MainActivity as the host and throws ClassCastException under any
            // other activity.
            Toast.makeText(activity as MainActivity, "There is no email client installed.", Toast.LENGTH_SHORT).show()
        }
    }
}
