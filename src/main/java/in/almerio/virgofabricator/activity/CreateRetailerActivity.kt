package `in`.almerio.virgofabricator.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import `in`.almerio.virgofabricator.R
import `in`.almerio.virgofabricator.fragment.CreateReatailerFragment

class CreateRetailerActivity : AppCompatActivity() {

    lateinit var  imgBack: ImageView

    /**
     * Static, so it outlives the activity instance and is shared by all of them. Each onCreate
     * overwrites it.
     */
    companion object {
        var page: String?=""
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_retailer)
        // Becomes null when the launching intent has no "page" extra, replacing the "" default.
        page = intent.getStringExtra("page")
        initViews()
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) goToFragment(CreateReatailerFragment())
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
        // add, not replace: each call stacks another fragment in idContainer under the tag
        // "Fragment".
        transaction.add(R.id.idContainer, fragment, "Fragment")
        transaction.commit()
    }
}
