/*
 * Application subclass that installs MultiDex in attachBaseContext, which runs before onCreate,
 * and then initializes Fresco with the application context.
 */
package `in`.almerio.virgofabricator

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.facebook.drawee.backends.pipeline.Fresco

class SampleApp : Application()
{
    override fun onCreate() {
        super.onCreate()

        Fresco.initialize(applicationContext);
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
