/*
 * Takes a mobile number, checks it locally, and sends it to ApiClient.loginValidation. On HTTP 200
 * it opens OTPActivity with the number and closes itself. Any other status shows an alert. The
 * register link opens RegisteredActivity. initViews must run after setContentView, since it binds
 * views from that layout.
 */
package `in`.almerio.virgofabricator.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.renvara.ultramed_kotlin.connection.APIResultLitener
import com.renvara.ultramed_kotlin.connection.ApiClient
import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.helper.DialogClass
import `in`.almerio.virgofabricator.helper.Utilities
import org.json.JSONObject
import retrofit2.Response

@Suppress("DEPRECATION")
class LoginActivity : AppCompatActivity() {
    private lateinit var btnGetOtp: Button
    private lateinit var edtMobile: EditText
    private lateinit var tvRegister: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initViews()
    }

    ////////Initialize views
    private fun initViews() {
        btnGetOtp = findViewById(R.id.btnGetOtp)
        edtMobile = findViewById(R.id.edtMobile)
        tvRegister = findViewById(R.id.tvRegister)
        btnGetOtp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                // The empty check runs first. Any other input shorter than 10 characters, for
                // example "98765" with 5, gets the 10-digit message. Input of 10 or more
                // characters goes on to the request.
                if (edtMobile.text.toString().equals("")) {
                    Toast.makeText(
                        this@LoginActivity,
                        "Please enter valid mobile number",
                        Toast.LENGTH_LONG
                    ).show()
                } else if (edtMobile.length() < 10) {
                    Toast.makeText(
                        this@LoginActivity,
                        "Please enter 10 digit Number",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    loginValidation()
                }
            }
        })
        tvRegister.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                startActivity(Intent(this@LoginActivity, RegisteredActivity::class.java))
            }
        })
    }

    private fun loginValidation() {
        // When Utilities.isOnline returns false, no dialog is created and no request is sent.
        if (!Utilities.isOnline(this@LoginActivity)) return
        // The dialog is shown before the call and is dismissed as the first step of the callback,
        // whatever the outcome.
        val dialog = DialogClass.progresesDialog(this@LoginActivity)
        val params: MutableMap<String, String> = HashMap()
        params["mobile"] = edtMobile.text.toString()
        // The provider value is fixed, so only the mobile field changes between requests.
        params["provider"] = "customer"

       ApiClient. loginValidation(params,object : APIResultLitener<JsonObject> {
           override fun onAPIResult(
               response: Response<JsonObject>?,
               errorMessage: String?
           ) {
               dialog.dismiss()
               // A null response or a set errorMessage only closes the dialog. Nothing else is
               // shown to the user.
               if (response != null && errorMessage == null){
                   if (response.code() == 200) {

                       val intent = Intent(this@LoginActivity, OTPActivity::class.java)
                       // The number is read from the field again when the response arrives, not
                       // taken from the params that were sent.
                       intent.putExtra("mobile", edtMobile.text.toString())
                       startActivity(intent)
                       // Finishing removes this screen from the back stack, so pressing back on
                       // OTPActivity does not return here.
                       finish()
                   }else{
                       try {
                           // The error body must be JSON with "status" and "message". A missing
                           // body or other shape throws and shows the HTTP status instead.
                           val strResponse = response.errorBody()!!.string()
                           val jsonObject = JSONObject(strResponse)
                           DialogClass.alertDialog(jsonObject.getString("status"), jsonObject.getString("message"),this@LoginActivity, false)

                       } catch (ex: Exception) {
                           ex.printStackTrace()
                           // The fallback title is "Error", and its text is the code and reason,
                           // for example "404 Not Found".
                           DialogClass.alertDialog("Error", "" + response.code() + " " + response.message(), this@LoginActivity, false)

                       }
                   }

               }
           }
       },this)
    }

}
