package `in`.almerio.virgofabricator.helper

import android.Manifest
import android.app.DatePickerDialog
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.EditText
import java.util.Calendar
import java.util.Locale

object Utilities {

    /** True when the device has a connected network. */
    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * True when the permission results grant storage, or when none is needed: from Android 13 the
     * storage permissions are always reported denied, and the pickers need none there.
     */
    fun storageGranted(results: Map<String, Int>): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || (results[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                && results[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED)

    /** The file path behind a picked image's Uri. */
    fun getPathFromUri(uri: Uri, context: Context): String {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path!!
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst() && it.getString(0) != null) return it.getString(0)
        }
        return uri.path!!
    }

    /** Opens a date picker on today's date and writes the chosen date into the field. */
    fun datePicker(editText: EditText, context: Context) {
        val today = Calendar.getInstance()
        DatePickerDialog(context, { _, year, month, day ->
            editText.setText(String.format(Locale.US, "%02d-%02d-%04d", day, month + 1, year))
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show()
    }
}
