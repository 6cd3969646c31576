/*
 * Checks where the splash screen hands off. Each test builds SplashActivity under Robolectric,
 * moves the paused main looper through the splash delay and reads which activity it started. With
 * nothing saved in StaticSharedpreference, the splash must open LoginActivity. With a user id and
 * user JSON saved, it must open MainActivity and fill OTPActivity.userInfo from that JSON.
 */
package `in`.almerio.virgofabricator

import android.os.Looper
import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import `in`.almerio.virgofabricator.activity.LoginActivity
import `in`.almerio.virgofabricator.activity.MainActivity
import `in`.almerio.virgofabricator.activity.OTPActivity
import `in`.almerio.virgofabricator.activity.SplashActivity
import `in`.almerio.virgofabricator.model.LoginResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * Pins the delay window: after 2900 ms no activity may have started, and 100 ms later one must
     * have, so the handoff has to fall after 2900 ms and by 3000 ms.
     */
    private fun nextAfterSplash(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun opensLoginWhenNoUserIsStored() {
        assertEquals(LoginActivity::class.java.name, nextAfterSplash())
    }

    @Test
    fun opensMainAndRestoresTheStoredUser() {
        val context = RuntimeEnvironment.getApplication()
        StaticSharedpreference.saveInfo("UserId", "7", context)
        StaticSharedpreference.saveInfo("USERINFO", "{\"name\":\"Ravi\",\"mobile\":\"9876543210\"}", context)
        // Resets the shared static to an empty UserInfo so the name check below passes only if the
        // splash fills it from the saved JSON.
        OTPActivity.userInfo = LoginResponse.UserInfo()

        assertEquals(MainActivity::class.java.name, nextAfterSplash())
        assertEquals("Ravi", OTPActivity.userInfo.name)
    }
}
