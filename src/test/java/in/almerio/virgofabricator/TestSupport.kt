package `in`.almerio.virgofabricator

import android.os.Looper
import com.renvara.ultramed_kotlin.connection.ApiClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** Starts a MockWebServer that plays the API and points ApiClient at it. */
fun apiServer(): MockWebServer {
    val server = MockWebServer()
    server.start()
    ApiClient.baseUrl = server.url("/api/").toString()
    return server
}

fun json(body: String, code: Int = 200): MockResponse =
    MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

/** Holds every answer back for a while, so that a screen can be left before it arrives. */
fun MockWebServer.delayAnswers() {
    val answer = dispatcher
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = answer.dispatch(request).setHeadersDelay(300, TimeUnit.MILLISECONDS)
    }
}

/** Waits for the calls still under way (their progress dialogs close with the answers), so none is answered in the next test. */
fun waitForAnswers() = waitFor { ShadowDialog.getShownDialogs().none { it !is android.app.AlertDialog && it.isShowing } }

/** Runs the main looper until the condition holds (Retrofit answers on the main thread). */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
