/*
 * Acts as a WebView DownloadListener and turns each download request into a system DownloadManager
 * job saved in the public Downloads folder. onDownloadStart stores the request fields and guesses
 * a file name. On Android 9 and lower it needs write-storage permission first, which it asks for
 * through the supplied launcher or a rationale dialog. checkExistingAndDownload then looks for a
 * file with the same name and either enqueues the download or passes the request to
 * completionCallback. The stored fields let downloadWithGuessedName run the request again from the
 * helper's own state, and enqueueDownload clears them. The context comes from the activity, or
 * else from the fragment.
 */
package app.webview

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.concurrency.FileLogging
import com.wellazo.webwrapper.R
import java.io.File

class DownloadHelper(@JvmField val permissionLauncher: ActivityResultLauncher<String>) : DownloadListener {

    /**
     * Request fields kept from onDownloadStart for a later downloadWithGuessedName call.
     * enqueueDownload resets them to null.
     */
    var url: String? = null
    var userAgent: String? = null
    var contentDisposition: String? = null
    var mimeType: String? = null
    @JvmField
    var fragment: Fragment? = null
    @JvmField
    var activity: Activity? = null
    /**
     * Called with url, file name, mime type and user agent instead of downloading when a file with
     * that name already exists.
     */
    @JvmField
    var completionCallback: ((String?, String, String?, String?) -> Unit)? = null
    /**
     * When true, the activity is finished right after a new download is enqueued. It is not
     * finished when the file already existed.
     */
    @JvmField
    var finishActivity = true

    fun enqueueDownload(url: String?, fileName: String, mimeType: String?, userAgent: String?) {
        // With neither an activity nor a fragment context, nothing is enqueued, but the stored
        // fields below are still cleared.
        with(activity ?: fragment?.context) {
            if (this != null) {
                try {
                    val request = DownloadManager.Request(Uri.parse(url)).apply {
                        setMimeType(mimeType)
                        // Sends the cookies the WebView holds for this URL, so the download
                        // manager's request carries the same session.
                        addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
                        addRequestHeader("User-Agent", userAgent)
                        setDescription(this@with.getString(R.string.downloading_file))
                        setTitle(fileName)
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                    }
                    (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).apply {
                        enqueue(request)
                    }
                    Toast.makeText(this, getString(R.string.downloading_file), Toast.LENGTH_LONG).show()
                } catch (e: IllegalArgumentException) {
                    // An invalid URL or invalid request settings throw IllegalArgumentException.
                    // The error is reported and shown as a toast instead of crashing.
                    FileLogging.reportException(e, logException = false)
                    Toast.makeText(this, getString(R.string.download_error), Toast.LENGTH_LONG).show()
                }
            }
        }
        // Cleared whether or not enqueueing succeeded, so a later downloadWithGuessedName sees a
        // null url.
        this.url = null
        this.userAgent = null
        this.contentDisposition = null
        this.mimeType = null
    }

    fun checkExistingAndDownload(url: String?, fileName: String, mimeType: String?, userAgent: String?) {
        var alreadyExists = false
        try {
            // Android 9 and lower check the file directly in the public Downloads directory. Newer
            // versions query MediaStore's Downloads collection by display name.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    alreadyExists = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName
                    ).exists()
                }
            } else {
                with(activity ?: fragment?.context) {
                    // Any matching row means the file exists. A missing context or a null cursor
                    // leaves alreadyExists false.
                    this?.contentResolver?.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        arrayOf(MediaStore.Downloads.DISPLAY_NAME),
                        "${MediaStore.Downloads.DISPLAY_NAME} = ?",
                        arrayOf(fileName),
                        "${MediaStore.Downloads.DISPLAY_NAME} ASC")?.use { cursor ->
                        alreadyExists = cursor.moveToNext()
                    }
                }
            }
        } catch (e: Exception) {
            // A failed check is reported and counts as "not existing", so the download still goes
            // ahead.
            FileLogging.reportException(e, logException = false)
        }
        if (!alreadyExists) {
            enqueueDownload(url, fileName, mimeType, userAgent)
            if (finishActivity) {
                activity?.finish()
            }
        } else {
            completionCallback?.invoke(url, fileName, mimeType, userAgent)
        }
    }

    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) {
        this.url = url
        this.userAgent = userAgent
        this.contentDisposition = contentDisposition
        this.mimeType = mimeType
        // The name is derived from the Content-Disposition header, the URL and the mime type.
        val guessedFileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
        // Collapse a doubled "." in the guessed file name
        val fileName = guessedFileName.replace("..", ".")

        // Only Android 9 and lower need the write-storage permission before downloading.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            with(activity ?: fragment?.context) {
                val hasPermissions = if (this != null) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        true
                    } else if (activity?.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) == true ||
                        fragment?.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) == true) {
                        // Explains why the permission is needed. OK launches the permission
                        // request, and Cancel does nothing.
                        AlertDialog.Builder(this)
                            .setMessage(getString(R.string.write_external_storage))
                            .setTitle(getString(R.string.please_grant_permission))
                            .setPositiveButton(getString(R.string.ok)) { _, _ ->
                                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            }
                            .setNegativeButton(getText(R.string.cancel), null)
                            .create()
                            .show()
                        // After the dialog or the request, this call does not start the download
                        // itself.
                        false
                    } else {
                        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        false
                    }
                } else {
                    // Without any context the download is dropped. The stored fields stay set.
                    false
                }
                if (hasPermissions) checkExistingAndDownload(url, fileName, mimeType, userAgent)
            }
        } else {
            checkExistingAndDownload(url, fileName, mimeType, userAgent)
        }
    }

    companion object {
        @JvmStatic
        fun downloadWithGuessedName(downloadHelper: DownloadHelper) = with(downloadHelper) {
            val url = this.url
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
            checkExistingAndDownload(url, fileName, this.mimeType, this.userAgent)
        }
    }
}
