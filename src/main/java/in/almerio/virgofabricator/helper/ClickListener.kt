package `in`.almerio.virgofabricator.helper

import android.view.View

/** Taps and long presses on a list row, with the row's position. */
interface ClickListener {
    fun onClick(view: View, position: Int)

    fun onLongClick(view: View, position: Int)
}
