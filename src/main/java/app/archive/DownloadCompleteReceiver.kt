/*
 * Handles DownloadManager completion broadcasts for the activity's current update download. It
 * acts only when the broadcast's id matches activity.downloadId, and it reads the result status
 * through a cursor. On failure it shows a toast. On success, with an APK file set, it checks that
 * the file exists and that unknown-source installs are allowed, then starts the system installer.
 */
package app.archive

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import com.jingtanhao.guanliqi.MainActivity

class DownloadCompleteReceiver(val activity: MainActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // A missing extra yields -1, which is then compared against downloadId like any other id.
        if (id != activity.downloadId) return

        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().setFilterById(id)
        // use closes the cursor. An empty cursor or a missing status column counts as a failed
        // download.
        val success = manager.query(query).use { cursor ->
            if (!cursor.moveToFirst()) return@use false
            val index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
            if (index < 0) return@use false
            cursor.getInt(index) == DownloadManager.STATUS_SUCCESSFUL
        }
        if (success) {
            val apk = activity.updateApkFile
            // If the download succeeded but no APK file is set, nothing happens.
            if (apk != null) {
                if (!apk.exists()) {
                    Toast.makeText(activity, "更新包不存在，请重新下载", Toast.LENGTH_SHORT).show()
                    return
                }
                // On API 26 and above without install permission, the settings page for this
                // package is opened and the method returns. The install is not attempted again
                // from here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
                    val permissionIntent = Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:${activity.packageName}"))
                    permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    Toast.makeText(activity, "请允许安装未知来源应用后继续更新", Toast.LENGTH_LONG).show()
                    activity.startActivity(permissionIntent)
                    return
                }
                // getUriForFile throws if this authority or the file's location is not configured
                // for a FileProvider.
                val uri = FileProvider.getUriForFile(activity, "com.jingtanhao.guanliqi.update.fileprovider", apk)
                val installIntent = Intent("android.intent.action.VIEW")
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive")
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The read grant lets the installer open the content URI.
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.startActivity(installIntent)
            }
        } else {
            Toast.makeText(context, "更新包下载失败，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    }
}
