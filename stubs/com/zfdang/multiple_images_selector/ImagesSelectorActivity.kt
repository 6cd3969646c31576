// Stand-in for the multiple-images-selector library (not served here): lists the image files on
// the device's storage no smaller than the min-size extra, ticks the initial selection, allows at
// most the max-number extra and returns the chosen paths under SelectorSettings.SELECTOR_RESULTS.
package com.zfdang.multiple_images_selector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import java.io.File

class ImagesSelectorActivity : Activity() {

    lateinit var listView: ListView
    lateinit var images: List<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val maxNumber = intent.getIntExtra("selector_max_image_number", 9)
        val minSize = intent.getIntExtra("selector_min_image_size", 0)
        val initial = intent.getStringArrayListExtra("selector_initial_selected_list") ?: arrayListOf()

        images = Environment.getExternalStorageDirectory().walkTopDown()
            .filter { it.isFile && it.extension.lowercase() in setOf("jpg", "jpeg", "png") && it.length() >= minSize }
            .map { it.absolutePath }.sorted().toList()

        listView = ListView(this)
        listView.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, images.map { File(it).name })
        images.forEachIndexed { i, path -> listView.setItemChecked(i, path in initial) }
        listView.setOnItemClickListener { _, _, position, _ ->
            if (listView.checkedItemCount > maxNumber) {
                listView.setItemChecked(position, false)
                Toast.makeText(this, "At most $maxNumber images", Toast.LENGTH_SHORT).show()
            }
        }

        val done = Button(this)
        done.text = "Done"
        done.setOnClickListener {
            val chosen = ArrayList(images.filterIndexed { i, _ -> listView.isItemChecked(i) })
            setResult(RESULT_OK, Intent().putStringArrayListExtra(SelectorSettings.SELECTOR_RESULTS, chosen))
            finish()
        }

        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(done)
        layout.addView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(layout)
    }
}
