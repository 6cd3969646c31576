/*
 * Fills the profile fields from OTPActivity.userInfo. When that shared record has no id, it is
 * first rebuilt from the "USERINFO" JSON that login stored in StaticSharedpreference. Nothing is
 * saved from this screen, and the back image closes it.
 */
package `in`.almerio.virgofabricator.activity

import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.model.LoginResponse
import android.os.Bundle

class ProfileActivity : AppCompatActivity() {

    lateinit var EdtName:EditText
    lateinit var EdtFirmName:EditText
    lateinit var EdtMobile:EditText
    lateinit var EdtEmail:EditText
    lateinit var EdtState:EditText
    lateinit var EdtDistrict:EditText
    lateinit var EdtCity:EditText
    lateinit var EdtPin:EditText
    lateinit var imgBack:ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        initViews()
    }
    private fun initViews() {
        EdtName = findViewById(R.id.Edt_name)
        EdtFirmName = findViewById(R.id.Edt_firmname)
        EdtMobile = findViewById(R.id.Edt_mobile)
        EdtEmail = findViewById(R.id.Edt_email)
        EdtState = findViewById(R.id.Edt_state)
        EdtDistrict = findViewById(R.id.Edt_district)
        EdtCity = findViewById(R.id.Edt_city)
        EdtPin = findViewById(R.id.Edt_pin)
        imgBack = findViewById(R.id.imgBack)

        imgBack.setOnClickListener {
            onBackPressed()
        }
        // A restarted process holds only the empty default, with no id: the stored user is read back.
        if (OTPActivity.userInfo.id == null) {
            val gson = Gson()
            val json = StaticSharedpreference.getInfo("USERINFO", this)
            // The TypeToken gives Gson the target type, so the JSON is parsed as a
            // LoginResponse.UserInfo.
            val type = object : TypeToken<LoginResponse.UserInfo>() {

            }.type
             // The parsed record replaces the shared companion field, so later screens also see
             // the restored user.
             OTPActivity.userInfo = gson.fromJson(json, type)
        }
        // Appending "" turns a null field into the text "null", so a missing email shows as "null"
        // rather than an empty box.
        EdtName.setText(OTPActivity.userInfo.name + "")
        EdtFirmName.setText(OTPActivity.userInfo.firmName+"")
        EdtMobile.setText(OTPActivity.userInfo.mobile + "")
        EdtEmail.setText(OTPActivity.userInfo.email+"")
        EdtState.setText(OTPActivity.userInfo.stateName+"")
        EdtDistrict.setText(OTPActivity.userInfo.districtName+"")
        EdtCity.setText(OTPActivity.userInfo.cityName+"")
        EdtPin.setText(OTPActivity.userInfo.pincodeName+"")
        
    }
}
