/*
 * Runs the main screen: a bottom tab bar that swaps fragments in one container, and a side drawer
 * with profile, catalog and logout entries. onCreate binds the views, fills the drawer header from
 * OTPActivity.userInfo and builds the tab bar, which always opens on Home. Each tab change goes
 * through goToFragment, and the shared tabPosition records the tab on show, so repeat taps do not
 * rebuild it and onResume can reselect it. Logout is confirmed in a dialog, then posts the stored
 * user id with the access token; on success the saved preferences are cleared and the login screen
 * replaces this one.
 */
package `in`.almerio.virgofabricator.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter
import com.google.gson.JsonObject
import com.renvara.ultramed_kotlin.activity.StaticSharedpreference
import com.renvara.ultramed_kotlin.connection.APIResultLitener
import com.renvara.ultramed_kotlin.connection.ApiClient
import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.fragment.HomeFragment
import `in`.almerio.virgofabricator.fragment.PendingFragment
import `in`.almerio.virgofabricator.fragment.SupportFragment
import `in`.almerio.virgofabricator.fragment.TermAndConditionsFragment
import `in`.almerio.virgofabricator.helper.DialogClass
import `in`.almerio.virgofabricator.helper.Utilities
import retrofit2.Response

/**
 * Acting as its own View.OnClickListener lets the burger icon and the three drawer rows all land
 * in onClick, told apart by view id.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var ahBottomNavigation: AHBottomNavigation
    lateinit var ahBottomNavigationAdapter: AHBottomNavigationAdapter
    lateinit var imgBurger: ImageView
    lateinit var relativeLogout: RelativeLayout
    lateinit var relativeCatalog: RelativeLayout
    lateinit var relativeHeader: RelativeLayout
    lateinit var drawerLayout: DrawerLayout
    lateinit var tvVersion: TextView
    lateinit var tvDrawerName: TextView
    lateinit var tvDrawerMobile: TextView

    /**
     * Being in the companion object, tabPosition belongs to the class rather than one instance, so
     * every MainActivity shares it.
     */
    companion object {
        // Last selected bottom navigation tab, restored in onResume
        var tabPosition: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initViews()
    }

    private fun initViews() {
        ahBottomNavigation = findViewById(R.id.bottom_navigation)
        drawerLayout = findViewById(R.id.drawerLayout)
        imgBurger = findViewById(R.id.imgBurger)
        relativeLogout = findViewById(R.id.relativeLogout)
        relativeCatalog = findViewById(R.id.relativeCatalog)
        relativeHeader = findViewById(R.id.relativeHeader)
        tvVersion = findViewById(R.id.tvVersion)
        tvDrawerName = findViewById(R.id.tvDrawerName)
        tvDrawerMobile = findViewById(R.id.tvDrawerMobile)

        tvVersion.text = "Version 0.0.8"
        tvDrawerName.text = OTPActivity.userInfo.name
        tvDrawerMobile.text = OTPActivity.userInfo.mobile

        imgBurger.setOnClickListener(this)
        relativeLogout.setOnClickListener(this)
        relativeHeader.setOnClickListener(this)
        relativeCatalog.setOnClickListener(this)
        setNavigation()

    }

    private fun setNavigation() {
        val colors = resources.getIntArray(R.array.tab_colors)
        ahBottomNavigationAdapter = AHBottomNavigationAdapter(this, R.menu.bottom_navigation_menu)
        ahBottomNavigationAdapter.setupWithBottomNavigation(ahBottomNavigation, colors)
        ahBottomNavigation.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW
        ahBottomNavigation.setDefaultBackgroundColor(Color.parseColor("#ffffff"))
        ahBottomNavigation.isTranslucentNavigationEnabled = true
        ahBottomNavigation.animation = null
        ahBottomNavigation.accentColor = Color.parseColor("#BD121B")
        // Home is shown on every create, so tabPosition goes back to Home's 0.
        tabPosition = 0
        goToFragment(HomeFragment(), false, "")
        ahBottomNavigation.setOnTabSelectedListener(object : AHBottomNavigation.OnTabSelectedListener {
            override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
                // A tap on the tab already shown keeps the current fragment; the handler still
                // returns true, so the bar keeps that tab selected.
                if (tabPosition != position) {
                    when (position) {
                        0 -> goToFragment(HomeFragment(), false, "")
                        // Only Pending gets the "pending" status; Terms and Support get a bundle
                        // with an empty status, and Home gets no arguments at all.
                        1 -> goToFragment(PendingFragment(), true, "pending")
                        2 -> goToFragment(TermAndConditionsFragment(), true, "")
                        3 -> goToFragment(SupportFragment(), true, "")
                    }
                    // A position outside 0 to 3 would still be stored here even though no fragment
                    // was swapped.
                    tabPosition = position
                }
                Log.v("tabnav", "exit ")
                return true
            }
        })

    }

    override fun onClick(p0: View) {
        when (p0.id) {
            R.id.imgBurger -> drawerLayout.openDrawer(Gravity.START)
            R.id.relativeLogout -> {
                drawerLayout.closeDrawer(Gravity.START)
                logoutDialog(this, "Do you want to logout?", "Logout")
            }
            R.id.relativeCatalog -> {
                drawerLayout.closeDrawer(Gravity.START)
                startActivity(Intent(this, CatalogChooseActivity::class.java))
            }
            R.id.relativeHeader -> {
                drawerLayout.closeDrawer(Gravity.START)
                startActivity(Intent(this, ProfileActivity::class.java))
            }
        }
    }

    private fun logout() {
        // When offline, the method returns before any progress dialog or request, so nothing
        // further happens here.
        if (!Utilities.isOnline(this))
            return
        val dialog = DialogClass.progresesDialog(this)
        val map = HashMap<String, String>().apply {
            put("customer_id", StaticSharedpreference.getInfo("UserId", this@MainActivity))
        }
        // The token goes as its own argument, while the map carries only customer_id.
        ApiClient.logout(StaticSharedpreference.getInfo("AccessToken", this), map, object : APIResultLitener<JsonObject> {
            override fun onAPIResult(response: Response<JsonObject>?, errorMessage: String?) {
                dialog.dismiss()
                // Any other outcome, such as a null response, an error message or a non-200 code,
                // only dismisses the progress dialog and leaves the user on this screen, still
                // signed in.
                if (response != null && errorMessage == null && response.code() == 200) {
                    StaticSharedpreference.deleteSharedPreference(this@MainActivity)
                    val intent = Intent(this@MainActivity, LoginActivity::class.java)
                    startActivity(intent)
                    // Finished, so Back on the login screen does not return here.
                    finish()
                }
            }

        })

    }

    fun logoutDialog(context: Context, message: String, title: String) {
        val builder = AlertDialog.Builder(context).apply {
            // With cancelable off, Back or a tap outside does not dismiss it; only OK, which runs
            // logout, or Cancel closes it.
            setMessage(message).setCancelable(false).setPositiveButton("OK") { dialog, id -> logout() }
                    .setNegativeButton("Cancel") { dialog, id -> dialog.cancel() }
        }
        val alert11 = builder.create()
        alert11.setTitle(title)
        alert11.show()
    }


    override fun onResume() {
        super.onResume()
        // tabPosition already equals the tab being selected, so if the bar calls onTabSelected for
        // it, the guard there skips rebuilding the fragment.
        ahBottomNavigation.setCurrentItem(tabPosition)
    }

    /**
     * Swaps the fragment in id_holder without adding to the back stack, so Back leaves the
     * activity instead of stepping through past tabs. Arguments are set only when isBundle is
     * true; for example goToFragment(PendingFragment(), true, "pending") gives that fragment a
     * bundle whose "status" is "pending".
     */
    private fun goToFragment(fragment: Fragment, isBundle: Boolean, status: String) {
        if (isBundle) {
            val bundle = Bundle().apply {
                putString("status", status)
            }
            fragment.arguments = bundle
        }
        val transactionFragment = supportFragmentManager.beginTransaction()
        transactionFragment.replace(R.id.id_holder, fragment, "Fragment")
        transactionFragment.commit()
    }

}
