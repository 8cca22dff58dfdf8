package app.archive

import android.net.Uri

data class ArchiveSource(
    val name: String,
    val uri: Uri,
    val sizeBytes: Long
)
