/*
 * Builds a preview map for an archive chosen by URI. It copies the content to a local cache file,
 * lists the entries that are not directories, checks for encryption and derives a Downloads
 * subfolder for the output. The cache copy is deleted in a finally block once the copy has been
 * made.
 */
package app.archive

import android.net.Uri
import com.jingtanhao.guanliqi.MainActivity

class ArchivePreviewTask(
    val activity: MainActivity,
    private val displayName: String,
    private val uriString: String,
    private val sizeBytes: Long
) : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> {
        val uri = Uri.parse(uriString)
        // A blank display name falls back to the name resolved from the URI, and format detection
        // uses only that name.
        val nameToUse = if (displayName.isNullOrBlank()) activity.getDisplayName(uri) else displayName
        val format = activity.detectArchiveType("", nameToUse)
        val localCopy = activity.copyUriToCache(uri, nameToUse)
        try {
            val entries = activity.listArchiveEntries(localCopy, format).filter { !it.isDirectory }
            val encrypted = activity.isEncryptedArchive(localCopy, format)
            val output = MainActivity.toDownloadSubdir("LaowaiExtracted/${activity.stripArchiveExtension(nameToUse)}")
            // The time estimate is 2 + whole 64 MiB blocks + files/25, and it is never below 1.
            // For example, 200 MiB with 60 files gives 2 + 3 + 2 = 7.
            return mapOf<String, Any>(
                "name" to nameToUse,
                "uri" to uriString,
                "sizeBytes" to sizeBytes,
                "format" to format,
                "encrypted" to encrypted,
                "previewNames" to entries.take(8).map { it.name },
                "fileCount" to entries.size,
                "estimatedSeconds" to (2 + (sizeBytes / (64L * 1024L * 1024L)).toInt() + (entries.size / 25).coerceAtLeast(0)).coerceAtLeast(1),
                "outputDirectory" to output
            )
        } finally {
            // runCatching keeps a failed delete from hiding the result or an exception that is
            // already in flight.
            runCatching { localCopy.delete() }
        }
    }
}
