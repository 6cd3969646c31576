/*
 * Shows EntryFabricatorFragment inside the activity_create_retailer layout, which it shares with
 * CreateRetailerActivity, and gives that layout's back image the system back action. Setup runs in
 * order: set the layout, bind the back image, then place the fragment in idContainer on first
 * creation only.
 */
package `in`.almerio.virgofabricator.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.fragment.EntryFabricatorFragment

class EntryActivity : AppCompatActivity() {
        /**
         * An instance field, as in CreateRetailerActivity.
         */
        lateinit var imgBack: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both R.id.imgBack and R.id.idContainer must exist in this shared layout, or initViews
        // and goToFragment fail.
        setContentView(R.layout.activity_create_retailer)
        initViews()
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) goToFragment(EntryFabricatorFragment())
    }
    private fun initViews() {
        imgBack =findViewById(R.id.imgBack)
        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                onBackPressed()
            }
        })
    }
    private fun goToFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // The fragment is added, not replaced, so nothing already in idContainer is removed.
        transaction.add(R.id.idContainer, fragment, "Fragment")
        transaction.commit()
    }
}
