/*
 * Shows the splash layout for three seconds, then copies the stored user JSON into
 * OTPActivity.userInfo. It opens MainActivity or LoginActivity depending on the stored "UserId".
 * The delayed task stays queued on the handler until it runs or onDestroy clears it.
 */
package `in`.almerio.virgofabricator.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.model.LoginResponse

class SplashActivity : AppCompatActivity() {
    /**
     * Built without a Looper argument, so the handler posts to the thread that creates the
     * activity, which here is the main thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        handler.postDelayed(object : Runnable {
            override fun run() {
                val gson = Gson()
                val json: String? = StaticSharedpreference.getInfo("USERINFO",this@SplashActivity)
                val type = object : TypeToken<LoginResponse.UserInfo>() {

                }.type
                var userinfo: LoginResponse.UserInfo? = gson.fromJson(json, type)
                if (userinfo != null && !userinfo.equals("")){
                    OTPActivity.userInfo = userinfo
                }

                // Any stored UserId other than the empty string counts as signed in.
                if (StaticSharedpreference.getInfo("UserId",this@SplashActivity) != "") {
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                } else {
                    startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                    finish()
                }
            }
        }, 3 * 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Left during the delay: the next screen is not opened.
        handler.removeCallbacksAndMessages(null)
    }
}
