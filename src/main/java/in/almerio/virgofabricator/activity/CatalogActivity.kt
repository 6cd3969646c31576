/*
 * Shows one of four fixed sets of page layouts in a ViewPager that advances on its own on a timer,
 * with a row of dots marking the current page. onCreate picks the layout array from the "catalog"
 * intent extra. It then calls setViewPagerTop, which wires the adapter, the page listener and the
 * timer, and then calls setUiPageViewController to build the dots. The adapter, the dots and the
 * timer all read the same mainLayout array, so it must be assigned before setViewPagerTop runs.
 * The timer is cancelled in onDestroy.
 */
package `in`.almerio.virgofabricator.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import `in`.almerio.virgofabricator.R
import java.util.Timer
import java.util.TimerTask

class CatalogActivity : AppCompatActivity() {

    lateinit var imgBack: ImageView
    private var dotsCount = 0
    /**
     * One indicator per page, filled in setUiPageViewController, where index i matches pager
     * position i.
     */
    private lateinit var dots: Array<ImageView?>
    lateinit var viewPagerCountDots: LinearLayout
    /**
     * Index of the next page the timer will show; only the Update runnable changes it.
     */
    var currentPage = 0
    lateinit var timer: Timer
    /**
     * Last page reported by onPageSelected, whether it was reached by swiping or by the timer.
     */
    internal var viewPagerPosition = 0
    lateinit var mainLayout: IntArray
    lateinit var rootView: View
    lateinit var viewpagerTop: ViewPager
    private val layoutsCompany = intArrayOf(R.layout.catalog_company_1
        , R.layout.catalog_company_2, R.layout.catalog_company_3, R.layout.catalog_company_4
        , R.layout.catalog_company_5, R.layout.catalog_company_6, R.layout.catalog_company_7
        , R.layout.catalog_company_8, R.layout.catalog_company_9, R.layout.catalog_company_10
        , R.layout.catalog_company_11, R.layout.catalog_company_12, R.layout.catalog_company_13)

    private val layoutsSleek = intArrayOf(R.layout.catalog_sleek_1
        , R.layout.catalog_sleek_2, R.layout.catalog_sleek_3, R.layout.catalog_sleek_4
        , R.layout.catalog_sleek_5)

    private val layoutsCroma = intArrayOf(R.layout.crome_1
        , R.layout.crome_2, R.layout.crome_3, R.layout.crome_4
        , R.layout.crome_5, R.layout.crome_6)

    private val layoutsCatalog = intArrayOf(R.layout.catalog_1
        , R.layout.catalog_2, R.layout.catalog_3, R.layout.catalog_4
        , R.layout.catalog_5, R.layout.catalog_6)

    val DELAY_MS: Long = 500 //delay in milliseconds before task is to be executed
    val PERIOD_MS: Long = 15000 // time in milliseconds between successive task executions.

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catalog)
        // A missing extra gives null, which matches none of the names below, so it falls through
        // to the default catalog set.
        val catalog = intent.getStringExtra("catalog")

        if (catalog == "company"){
            mainLayout = layoutsCompany
        } else if (catalog == "sleek"){
            mainLayout = layoutsSleek
        } else if (catalog == "croma"){
            mainLayout = layoutsCroma
        } else {
            mainLayout = layoutsCatalog
        }

        viewPagerCountDots = findViewById(R.id.viewPagerCountDots)
        viewpagerTop = findViewById(R.id.viewpagerTop)
        imgBack = findViewById(R.id.imgBack)

        imgBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })

        setViewPagerTop()

    }

    private fun setViewPagerTop(){

        viewpagerTop.setClipChildren(false);
        // A limit equal to the page count keeps every page inflated once it is created, so pages
        // are not destroyed and inflated again while paging.
        viewpagerTop.setOffscreenPageLimit(mainLayout.size)

        val myViewPagerAdapter = MyViewPagerAdapter()
        viewpagerTop.adapter = myViewPagerAdapter
        viewpagerTop.addOnPageChangeListener(viewPagerPageChangeListener)


        // Handler() binds to the looper of the thread running onCreate, the main thread, so
        // posting Update from the timer thread makes the page change on the UI thread.
        var handler: Handler = Handler()
        // Advances to the next page, wrapping back to the first one
        val Update = Runnable {
            // Example with the five sleek layouts: successive ticks show pages 0, 1, 2, 3 and 4,
            // which leaves currentPage at 5; the next tick resets it to 0 and the cycle repeats.
            if (currentPage == mainLayout.size) {
                currentPage = 0
            }
            // The post-increment shows currentPage and then moves it on for the following tick.
            viewpagerTop.setCurrentItem(currentPage++, true)
        }

        timer = Timer() // This will create a new Thread
        // The first tick fires after DELAY_MS and shows page 0, then one tick follows every
        // PERIOD_MS.
        timer.schedule(object : TimerTask() { // task to be scheduled
            override fun run() {
                handler.post(Update)
            }
        }, DELAY_MS, PERIOD_MS)
        setUiPageViewController()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the background timer so it no longer posts page changes once this activity is
        // destroyed.
        timer.cancel()
    }

    private fun setUiPageViewController() {

        dotsCount = mainLayout.size
        dots = arrayOfNulls(dotsCount)

        for (i in 0 until dotsCount) {
            dots[i] = ImageView(this)
            dots.get(i)?.setImageDrawable(resources.getDrawable(R.drawable.non_active_dot))

            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

            // Margins are in pixels and leave a gap between adjacent dots.
            params.setMargins(8, 0, 8, 0)

            viewPagerCountDots.addView(dots[i], params)
        }

        // Marks the first page active at start; every layout array here has at least one entry, so
        // index 0 exists.
        dots[0]?.setImageDrawable(resources.getDrawable(R.drawable.active_dot))
    }

    inner class MyViewPagerAdapter : PagerAdapter() {
        private var layoutInflater: LayoutInflater? = null

        /**
         * Inflates the layout for this position without attaching it, adds it to the container
         * itself, and returns the view as the page key, which isViewFromObject compares by
         * identity.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            Log.v("devtag", "position $position")
            val view = layoutInflater!!.inflate(mainLayout[position], container, false)
            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            return mainLayout.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }


        /**
         * Removes the same view that instantiateItem returned for this position.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as View
            container.removeView(view)
        }
    }

    internal var viewPagerPageChangeListener: OnPageChangeListener = object : OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            viewPagerPosition = position

            // Resets every dot before highlighting the selected one, so exactly one dot is shown
            // as active.
            for (i in 0 until dotsCount) {
                dots.get(i)?.setImageDrawable(resources.getDrawable(R.drawable.non_active_dot))
            }

            dots[position]?.setImageDrawable(resources.getDrawable(R.drawable.active_dot))
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

}
