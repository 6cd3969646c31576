/*
 * A menu screen whose back button returns to the previous screen and whose four cards each open
 * CatalogActivity with a different "catalog" extra. The extra strings must match the values
 * CatalogActivity compares. "company", "sleek" and "croma" each select their own page set, while
 * "catalog" matches none of them and so gets the default set.
 */
package `in`.almerio.virgofabricator.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import `in`.almerio.virgofabricator.R

class CatalogChooseActivity : AppCompatActivity() {

    lateinit var imgBack: ImageView
    lateinit var cardVirgoCatalog: CardView
    lateinit var cardCompanyProfile: CardView
    lateinit var cardVirgoSleek: CardView
    lateinit var cardVirgoCroma: CardView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catalog_choose)

        // Each of these ids must exist in activity_catalog_choose, because the lateinit fields are
        // used right after.
        imgBack = findViewById(R.id.imgBack)
        cardVirgoCatalog = findViewById(R.id.cardVirgoCatalog)
        cardCompanyProfile = findViewById(R.id.cardCompanyProfile)
        cardVirgoSleek = findViewById(R.id.cardVirgoSleek)
        cardVirgoCroma = findViewById(R.id.cardVirgoCroma)

        // The back button behaves like the system back action.
        imgBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })

        // Each card starts a new CatalogActivity on top of this one, so going back from the
        // catalog returns here.
        cardCompanyProfile.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(this@CatalogChooseActivity, CatalogActivity::class.java)
                intent.putExtra("catalog", "company")
                startActivity(intent)
            }

        })

        cardVirgoSleek.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(this@CatalogChooseActivity, CatalogActivity::class.java)
                intent.putExtra("catalog", "sleek")
                startActivity(intent)
            }

        })

        cardVirgoCroma.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(this@CatalogChooseActivity, CatalogActivity::class.java)
                intent.putExtra("catalog", "croma")
                startActivity(intent)
            }

        })

        cardVirgoCatalog.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(this@CatalogChooseActivity, CatalogActivity::class.java)
                // CatalogActivity does not check "catalog" by name; it reaches the default layout
                // set through the else branch.
                intent.putExtra("catalog", "catalog")
                startActivity(intent)
            }

        })

    }
}
