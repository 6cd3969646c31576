/*
 * Completes sign-in by sending the typed one-time code as the password, together with the mobile
 * number from the launching intent, to ApiClient.login. On a 200 reply the returned user becomes
 * the shared companion userInfo and is written as separate fields and as JSON to
 * StaticSharedpreference, and then MainActivity replaces this screen. Any other reply shows an
 * alert built from the error body. ProfileActivity and SplashActivity read this same companion
 * field and the same "USERINFO" key.
 */
package `in`.almerio.virgofabricator.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import com.renvara.ultramed_kotlin.connection.APIResultLitener
import com.renvara.ultramed_kotlin.connection.ApiClient
import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.helper.DialogClass
import `in`.almerio.virgofabricator.helper.Utilities
import `in`.almerio.virgofabricator.model.LoginResponse
import org.json.JSONObject
import retrofit2.Response

class OTPActivity : AppCompatActivity() {

    lateinit var edtMobile: EditText
    lateinit var btnGetOtp: Button

    /**
     * This is the current user for the whole process, shared with the other screens. It starts as
     * an empty UserInfo and is replaced after a login or when the stored copy is restored.
     */
    companion object {
        var userInfo: LoginResponse.UserInfo = LoginResponse.UserInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initViews()
    }

    private fun initViews() {
        btnGetOtp = findViewById(R.id.btnGetOtp)
        edtMobile = findViewById(R.id.edtMobile)

        // The login layout is reused here, so the mobile field is relabelled to take the code.
        edtMobile.setHint("Enter OTP")
        btnGetOtp.text = "Login"

        btnGetOtp.setOnClickListener {
            // Only an empty field is rejected, so a field holding just spaces still goes on to
            // login.
            if (edtMobile.text.toString() == "") {
                Toast.makeText(this, "Please enter OTP", Toast.LENGTH_LONG).show()
            } else {
                login()
            }
        }
    }

    private fun login() {
        // When there is no connection, the method returns before any dialog or request is made.
        if (!Utilities.isOnline(this)) {
            return
        }
        val progress = DialogClass.progresesDialog(this)

        val hash = HashMap<String, String>()
        // The number comes from the intent extra "mobile", which the screen that starts this one
        // has to supply.
        hash["mobile"] = intent.getStringExtra("mobile")
        hash["provider"] = "customer"
        // The entered OTP is sent as the password
        hash["password"] = "" + edtMobile.text.toString()
        ApiClient.login(hash, object : APIResultLitener<LoginResponse> {
            override fun onAPIResult(data: Response<LoginResponse>?, error: String?) {
                // The dialog is closed on every callback. When data is null or error is set,
                // nothing else happens after that.
                progress.dismiss()
                if (data != null && error == null) {
                    if (data.code() == 200) {
                        val gson = Gson()
                        userInfo = data.body()!!.userinfo
                        val json = gson.toJson(userInfo)
                        // String concatenation turns a null field into the text "null", while an
                        // id of 42 is stored as "42". The customerType value is also written under
                        // "UserType".
                        StaticSharedpreference.saveInfo("regionId", "" + userInfo.regionId, this@OTPActivity)
                        StaticSharedpreference.saveInfo("customerType", "" + userInfo.customerType, this@OTPActivity)
                        StaticSharedpreference.saveInfo("USERINFO", json, this@OTPActivity)
                        StaticSharedpreference.saveInfo("UserId", "" + userInfo.id, this@OTPActivity)
                        StaticSharedpreference.saveInfo("UserType", "" + userInfo.customerType, this@OTPActivity)
                        StaticSharedpreference.saveInfo("AccessToken", "" + userInfo.accessToken, this@OTPActivity)
                        // finish() removes this screen, so Back from MainActivity does not return
                        // to code entry.
                        startActivity(Intent(this@OTPActivity, MainActivity::class.java))
                        finish()
                    } else {
                        try {
                            // The error body must be JSON with "status" and "message". Otherwise
                            // the HTTP status is shown instead.
                            val json = JSONObject(data.errorBody()!!.string())
                            DialogClass.alertDialog(json.getString("status"), json.getString("message"), this@OTPActivity, false)

                        } catch (e: Exception) {
                            e.printStackTrace()
                            DialogClass.alertDialog("Error", "" + data.code() + " " + data.message(), this@OTPActivity, false)
                        }
                    }
                }
            }

        }, this)

    }
}
