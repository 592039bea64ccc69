/*
 * Saving a picture of the screen: the user picks Share or Download, the view is drawn into a PNG
 * (in the cache folder to share it, in the app's downloads folder to keep it), and a shared file
 * is offered to other apps through a chooser.
 */
package com.vellazo.common

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

enum class FileAction(val label: String) { Share("Share"), Download("Download") }

sealed interface FileActionResult {
    data class FileUri(val file: File, val fileAction: FileAction) : FileActionResult
    data class FailedResponse(val error: Throwable) : FileActionResult
}

private const val DEFAULT_TIME_FORMAT = "yyyyMMdd_HHmmss"

/** The time-stamp pattern in the names of the files captureViewToFile writes. */
@Volatile
private var fileTimeFormat = DEFAULT_TIME_FORMAT

/**
 * Lets the user pick Share or Download. Share runs fileAction at once; Download asks for the
 * storage permission first and calls permissionAction with whether it was granted. timeFormatter,
 * a SimpleDateFormat pattern, names the files written from now on (null: yyyyMMdd_HHmmss).
 */
fun launchFile(
    context: Context,
    fileAction: () -> Unit,
    permissionAction: (Boolean) -> Unit,
    timeFormatter: String?,
) {
    fileTimeFormat = timeFormatter ?: DEFAULT_TIME_FORMAT
    val choices = FileAction.entries
    AlertDialog.Builder(context)
        .setItems(choices.map { it.label }.toTypedArray()) { _, which ->
            when (choices[which]) {
                FileAction.Share -> fileAction()
                FileAction.Download -> requestStoragePermission(context, permissionAction)
            }
        }
        .show()
}

private fun requestStoragePermission(context: Context, onResult: (Boolean) -> Unit) {
    val activity = context.findActivity() as? ComponentActivity ?: return onResult(false)
    var launcher: androidx.activity.result.ActivityResultLauncher<String>? = null
    launcher = activity.activityResultRegistry.register(
        "withdraw_funds_storage_permission",
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        launcher?.unregister()
        onResult(granted)
    }
    launcher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
}

/** Draws the view into a PNG file for the action; FailedResponse when drawing or writing fails. */
fun captureViewToFile(context: Context, view: View, fileAction: FileAction): FileActionResult? = try {
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val folder = when (fileAction) {
        FileAction.Share -> context.cacheDir
        FileAction.Download -> File(context.getExternalFilesDir(null) ?: context.filesDir, Environment.DIRECTORY_DOWNLOADS)
    }
    folder.mkdirs()
    val stamp = SimpleDateFormat(fileTimeFormat, Locale.US).format(Date())
    val file = File(folder, "withdraw_funds_$stamp.png")
    file.outputStream().use { check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) { "PNG encoding failed" } }
    FileActionResult.FileUri(file, fileAction)
} catch (e: Exception) {
    FileActionResult.FailedResponse(e)
}

/** Offers the image to other apps, which may read it through the URI's permission. */
fun Context.showShareImageIntentChoiceChooser(uri: Uri) {
    val send = Intent(Intent.ACTION_SEND)
        .setType("image/png")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    startActivity(Intent.createChooser(send, "Share").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
}
