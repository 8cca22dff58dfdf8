package com.jingtanhao.guanliqi

import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** downloadUpdate through the channel, then the completion broadcast as DownloadManager sends it. */
@RunWith(RobolectricTestRunner::class)
class UpdateDownloadTest {
    @Test
    fun completedDownloadOpensTheInstallerOrAsksOrToasts() {
        val activity = launch()
        val id = activity.call("downloadUpdate", mapOf("url" to "http://localhost/update.apk")).value as Long
        val request = shadowOf(activity.getSystemService(DownloadManager::class.java)).getRequest(id)
        val application = shadowOf(activity.application)
        fun complete(downloadId: Long, status: Int) {
            shadowOf(request).setStatus(status)
            activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId))
            shadowOf(Looper.getMainLooper()).idle()
        }

        complete(id + 1, DownloadManager.STATUS_SUCCESSFUL)
        assertNull(application.nextStartedActivity)
        assertNull(ShadowToast.getTextOfLatestToast())

        complete(id, DownloadManager.STATUS_FAILED)
        assertEquals("更新包下载失败，请稍后重试", ShadowToast.getTextOfLatestToast())

        activity.updateApkFile!!.writeText("apk")
        complete(id, DownloadManager.STATUS_SUCCESSFUL)
        val settings = application.nextStartedActivity
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.action)
        assertEquals("package:com.jingtanhao.guanliqi", settings.dataString)

        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        complete(id, DownloadManager.STATUS_SUCCESSFUL)
        val installer = application.nextStartedActivity
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("com.jingtanhao.guanliqi.update.fileprovider", installer.data!!.authority)
    }
}
