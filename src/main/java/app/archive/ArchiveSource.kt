package app.archive

import android.net.Uri

/** 一个待压缩的条目。 */
data class ArchiveSource(
    val name: String,
    val uri: Uri,
    val sizeBytes: Long
)
