/*
 * Builds a home screen that fills three counters from a dashboard request and runs two sliders
 * that page forward on their own, each with a row of dot indicators. onCreateView inflates the
 * layout, and initViews binds the views, then calls getDashboard, setViewPagerTop and
 * setViewPagerTopBottom in that order. Each slider has its own page counter, a Timer whose task
 * posts a Runnable through a Handler to the main thread, and a dot array that its page-change
 * listener repaints. When the companion flag isCallApi is true, onResume clears it and fetches the
 * dashboard again; onDestroyView cancels both timers.
 */
package `in`.almerio.virgofabricator.fragment

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import com.renvara.ultramed_kotlin.connection.APIResultLitener
import com.renvara.ultramed_kotlin.connection.ApiClient

import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.activity.EntryActivity
import `in`.almerio.virgofabricator.activity.MainActivity
import `in`.almerio.virgofabricator.helper.DialogClass
import `in`.almerio.virgofabricator.helper.Utilities

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

import retrofit2.Response

/**
 * Views are held in lateinit fields bound in initViews, so reading any of them before onCreateView
 * runs throws UninitializedPropertyAccessException.
 */
class HomeFragment : Fragment() {

    lateinit var rootView: View
    lateinit var viewPagerCountDots : LinearLayout;
    lateinit var viewPagerCountDotsBottom : LinearLayout;
    /**
     * Stays 0 until setUiPageViewController sets it, so until then the listener's loop that resets
     * the dots does nothing.
     */
    private var dotsCount = 0
    private var dotsCountBottom = 0
    private lateinit var dots: Array<ImageView?>
    private lateinit var dotsBottom: Array<ImageView?>
    lateinit var viewpagerTop : ViewPager;
    lateinit var viewpagerTopBottom : ViewPager;
    lateinit var tvRegisteredCount : TextView;
    lateinit var tvActiveCount : TextView;
    lateinit var tvSalesCount : TextView;
    lateinit var cardSales : CardView;
    companion object{
        /**
         * Kept in the companion, so one value is shared by every HomeFragment instance; onResume
         * reads it and clears it.
         */
        var isCallApi : Boolean = false;

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false)
        initViews()
        return rootView
    }

    private fun initViews() {
        viewPagerCountDots = rootView.findViewById(R.id.viewPagerCountDots)
        viewpagerTop = rootView.findViewById(R.id.viewpagerTop)
        viewPagerCountDotsBottom = rootView.findViewById(R.id.viewPagerCountDotsBottom)
        viewpagerTopBottom = rootView.findViewById(R.id.viewpagerTopBottom)
        tvRegisteredCount = rootView.findViewById(R.id.tvRegisteredCount)
        tvActiveCount = rootView.findViewById(R.id.tvActiveCount)
        tvSalesCount = rootView.findViewById(R.id.tvSalesCount)
        cardSales = rootView.findViewById(R.id.cardSales)
        // The cast needs the host activity to be MainActivity, or the tap throws
        // ClassCastException.
        cardSales.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent: Intent = Intent(activity as MainActivity, EntryActivity::class.java)
                startActivity(intent)
            }
        })
        // The request is asynchronous, so both sliders are set up while the dashboard call is
        // still running.
        getDashboard()
        setViewPagerTop()
        setViewPagerTopBottom()
    }

    private fun getDashboard() {
        // With no connection it returns before the progress dialog is created, so the counters
        // keep their values from the layout.
        if(!Utilities.isOnline(activity as MainActivity)){
            return
        }
        // The callback dismisses this dialog in the success branch, in the error-status branch and
        // in the null or late-response branch.
        var mProgressDialog = DialogClass.progresesDialog(activity as MainActivity)
        var param = HashMap<String, String>()
        // The empty-string prefix turns the stored value into a String; if getInfo returns null,
        // the text "null" is sent.
        param.put("customer_id",""+StaticSharedpreference.getInfo("UserId",activity as MainActivity))
        param.put("customer_type",""+StaticSharedpreference.getInfo("UserType",activity as MainActivity))

        // The stored access token goes with the two parameters, and the outcome comes back through
        // onAPIResult below.
        ApiClient.dashboard(StaticSharedpreference.getInfo("AccessToken",activity as MainActivity), param, object : APIResultLitener<JsonObject> {
            override fun onAPIResult(response: Response<JsonObject>?, errorMessage: String?) {
                // An answer that comes after the fragment has left its activity only closes the
                // progress dialog.
                if(response!=null && errorMessage==null && isAdded){
                    if(response.code()==200){
                        // Each count is read as an Int and shown through string concatenation; for
                        // example, a provisnalpoint of 12 shows "12".
                        var provisnalpoint : JsonElement = response.body()!!.get("provisnalpoint")
                        tvRegisteredCount.text = ""+provisnalpoint.asInt
                        var creditpoint : JsonElement = response.body()!!.get("creditpoint")
                        tvActiveCount.text = ""+creditpoint.asInt
                        var redeempoint : JsonElement = response.body()!!.get("redeempoint")
                        tvSalesCount.text = ""+redeempoint.asInt
                        var version: String
                        var message: String
                        // The nested try blocks keep the version when only update_message is
                        // missing: version stays as read and message becomes an empty string.
                        try {
                            version = response.body()!!.get("settings").asJsonObject.get("version").asString
                            try {
                                message = response.body()!!.get("settings").asJsonObject.get("update_message").asString
                            } catch (ex: Exception) {
                                message = ""
                                Log.v("devuser", "Exc $ex")
                            }
                        } catch (ex: Exception) {
                            // If the settings object or its version is missing, both become empty,
                            // and the empty version skips the update prompt below.
                            version = ""
                            message = ""
                            Log.v("devuser", "Exc $ex")
                        }
                        // Ask for an update when the server reports a version other than this build's.
                        if("0.0.8" != version && version!="") {
                            // The prompt opens while the progress dialog is still showing, because
                            // that dialog is only dismissed on the next line.
                            updateDialog(activity, message, "Update Application")
                        }
                        mProgressDialog.dismiss();
                    }else{
                        mProgressDialog.dismiss();
                        try {
                            // Error bodies are read as JSON with status and message strings; a
                            // missing body or key only prints the exception, and no alert is
                            // shown.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            val status = jObjError.getString("status")
                            val message = jObjError.getString("message")
                            DialogClass.alertDialog(status,message,activity as MainActivity,false)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }else{
                    mProgressDialog.dismiss();
                }
            }

        })
    }

    /**
     * Builds an alert that cannot be cancelled and has only an Update button, so the back key and
     * taps outside the dialog leave it open. The button opens the app's store listing by package
     * name and then finishes the host activity.
     */
    fun updateDialog(context: Context?, message: String, title: String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message).setCancelable(false)
            .setPositiveButton("Update", DialogInterface.OnClickListener { di, i ->
                val packageName: String = activity!!.packageName
                // The market scheme needs an installed store app; when nothing can handle it,
                // ActivityNotFoundException leads to the same listing as a web page.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                    // finish runs only after startActivity returns, so the activity stays open
                    // when the market intent fails.
                    activity!!.finish()
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                    activity!!.finish()
                }
            })
        val alert = builder.create()
        alert.setTitle(title)
        alert.show()
    }

    /**
     * Last page index reported by the top slider's listener.
     */
    internal var viewPagerPosition = 0
    private fun setViewPagerTop() {
        // With clipping off, page content may draw outside each page's bounds.
        viewpagerTop.clipChildren = false
        // A limit of the page count keeps both pages instantiated, so they are never destroyed
        // and re-inflated while sliding.
        viewpagerTop.offscreenPageLimit = layouts.size
        val myViewPagerAdapter = MyViewPagerAdapter()
        viewpagerTop.adapter = myViewPagerAdapter
        viewpagerTop.addOnPageChangeListener(viewPagerPageChangeListener)

        // Advances the slider one page per timer tick, wrapping back to the first page.
        val handler = Handler()
        // With a 500 ms delay and a 10 s period, ticks at 0.5 s, 10.5 s and 20.5 s show pages 0,
        // 1, 0. The first tick re-selects the page already shown.
        val Update = Runnable {
            // The post-increment leaves currentPage holding the next page to show; after page 1 is
            // shown it is 2, equal to layouts.size, and is reset to 0 here.
            if (currentPage == layouts.size) {
                currentPage = 0
            }
            viewpagerTop.setCurrentItem(currentPage++, true)
        }
        // Timer tasks run on a background thread, so the task only posts Update to the Handler;
        // that Handler was created on the main thread, so the page change runs there.
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post(Update)
            }
        }, DELAY_MS, PERIOD_MS)
        // Called after the adapter is attached, so the dots match a slider that already has its
        // pages.
        setUiPageViewController()
    }
    internal var viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        // The context check skips the repaint once the fragment is detached, because resources
        // would throw IllegalStateException there.
        override fun onPageSelected(position: Int) {
            viewPagerPosition = position;

            if (context != null) {
                for (i in 0 until dotsCount) {
                    dots[i]?.setImageDrawable(resources.getDrawable(R.drawable.non_active_dot))
                }
                // position is always below dotsCount, since the adapter's page count and the dot
                // count both come from layouts.size.
                dots[position]?.setImageDrawable(resources.getDrawable(R.drawable.active_dot))
            }
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }
    var currentPage = 0
    /**
     * The length of this array sets the adapter's page count, the offscreen limit, the dot count
     * and the point where currentPage wraps.
     */
    private val layouts = intArrayOf(R.layout.welcome_slider_one, R.layout.welcome_slider_two)
    val DELAY_MS: Long = 500L
    val PERIOD_MS: Long = 10000L
    lateinit var timer: Timer

    /**
     * Inner class, so it reads the fragment's layouts and activity directly.
     */
    inner class MyViewPagerAdapter internal constructor() : PagerAdapter() {

        private var layoutInflater: LayoutInflater? = null

        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            // Each page is inflated without attaching it, then added to the container by hand; the
            // returned view is the key that isViewFromObject compares by identity.
            layoutInflater =
                    activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater!!.inflate(layouts[position], container, false)
            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            return layouts.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as View
            // Removes the same view object that instantiateItem returned for this position.
            container.removeView(view)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view === obj
        }

    }
    /**
     * Adds one ImageView per page to the dot row, all inactive, with 8-pixel side margins
     * (setMargins takes pixels), then marks the first dot active to match page 0 at start.
     */
    private fun setUiPageViewController() {
        dotsCount = layouts.size
        dots = arrayOfNulls(dotsCount)

        for (i in 0 until dotsCount) {
            dots[i] = ImageView(activity)
            dots[i]?.setImageDrawable(resources.getDrawable(R.drawable.non_active_dot))
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(8, 0, 8, 0)
            viewPagerCountDots.addView(dots[i], params)
        }

        dots[0]?.setImageDrawable(resources.getDrawable(R.drawable.active_dot))
    }

    /**
     * Last page index reported by the bottom slider's listener.
     */
    internal var viewPagerPositionBottom = 0
    private fun setViewPagerTopBottom() {
        viewpagerTopBottom.clipChildren = false
        // A limit of the page count keeps all three bottom pages alive.
        viewpagerTopBottom.offscreenPageLimit = layoutsBottom.size
        val myViewPagerAdapter = MyViewPagerAdapterBottom()
        viewpagerTopBottom.adapter = myViewPagerAdapter
        viewpagerTopBottom.addOnPageChangeListener(viewPagerPageChangeListenerBottom)

        // Advances the bottom slider one page per timer tick, wrapping back to the first page.
        val handler = Handler()
        // Pages cycle 0, 1, 2, 0 at one tick per 10 s.
        val Update = Runnable {
            // After page 2 is shown, currentPageBottom is 3, equal to layoutsBottom.size, and is
            // reset to 0 here.
            if (currentPageBottom == layoutsBottom.size) {
                currentPageBottom = 0
            }
            viewpagerTopBottom.setCurrentItem(currentPageBottom++, true)
        }
        // Its own Timer runs on the same 500 ms delay and 10 s period as the top one.
        timerBottom = Timer()
        timerBottom.schedule(object : TimerTask() {
            override fun run() {
                handler.post(Update)
            }
        }, DELAY_MSBottom, PERIOD_MSBottom)
        setUiPageViewControllerBottom()
    }
    internal var viewPagerPageChangeListenerBottom: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        // Same repaint as the top slider, but with the bottom dot drawables and dotsCountBottom.
        override fun onPageSelected(position: Int) {
            viewPagerPositionBottom = position;

            if (context != null) {
                for (i in 0 until dotsCountBottom) {
                    dotsBottom[i]?.setImageDrawable(resources.getDrawable(R.drawable.non_active_dot_bottom))
                }
                dotsBottom[position]?.setImageDrawable(resources.getDrawable(R.drawable.active_dot_bottom))
            }
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }
    var currentPageBottom = 0
    /**
     * The three entries are the same layout, so the bottom slider shows three copies of one page;
     * only the count decides the pages, dots and wrap point.
     */
    private val layoutsBottom = intArrayOf(R.layout.welcome_slider_one_bottom, R.layout.welcome_slider_one_bottom, R.layout.welcome_slider_one_bottom)
    val DELAY_MSBottom: Long = 500L
    val PERIOD_MSBottom: Long = 10000L
    lateinit var timerBottom: Timer
    /**
     * Mirrors MyViewPagerAdapter but inflates from layoutsBottom.
     */
    inner class MyViewPagerAdapterBottom internal constructor() : PagerAdapter() {

        private var layoutInflater: LayoutInflater? = null

        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            layoutInflater =
                    activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater!!.inflate(layoutsBottom[position], container, false)
            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            return layoutsBottom.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as View
            container.removeView(view)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

    }
    /**
     * Adds three bottom dots to their own row in the same way, marking the first one active.
     */
    private fun setUiPageViewControllerBottom() {
        dotsCountBottom = layoutsBottom.size
        dotsBottom = arrayOfNulls(dotsCountBottom)

        for (i in 0 until dotsCountBottom) {
            dotsBottom[i] = ImageView(activity)
            dotsBottom[i]?.setImageDrawable(resources.getDrawable(R.drawable.non_active_dot_bottom))
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(8, 0, 8, 0)
            viewPagerCountDotsBottom.addView(dotsBottom[i], params)
        }

        dotsBottom[0]?.setImageDrawable(resources.getDrawable(R.drawable.active_dot_bottom))
    }

    // The sliders' timers stop with the view; a new view starts new ones.
    override fun onDestroyView() {
        super.onDestroyView()
        // Both timers are set in the slider setup that initViews runs from onCreateView, so they
        // exist whenever a view is being destroyed.
        timer.cancel()
        timerBottom.cancel()
    }

    override fun onResume() {
        super.onResume()
        // The first dashboard load comes from initViews; here it runs again only when the flag was
        // set, and clearing the flag first limits it to one extra load.
        if(isCallApi){
            isCallApi = false
            getDashboard()
        }
    }
}
