package app.archive

import android.net.Uri
import android.provider.MediaStore

/** MediaStore 的下载集合。 */
object DownloadsCollection {
    fun contentUri(): Uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
}
