package `in`.almerio.virgofabricator.helper

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/** The app's two dialogs: the progress shown while a call runs, and the server's message. */
object DialogClass {

    /** Shows a progress dialog that only the caller can close, and returns it. */
    fun progresesDialog(context: Context): Dialog {
        val dialog = Dialog(context)
        dialog.setContentView(ProgressBar(context))
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    /** Shows title and message with an OK button. */
    fun alertDialog(title: String, message: String, context: Context, cancelable: Boolean) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
