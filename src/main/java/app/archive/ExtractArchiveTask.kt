/*
 * Extracts an archive chosen by URI into Downloads/LaowaiExtracted/<name without its archive
 * extension>. It copies the content to a cache file, picks an extractor from the detected format
 * string and returns success, both paths and the extracted file count. The cache copy is deleted
 * in a finally block.
 */
package app.archive

import android.net.Uri
import android.os.Environment
import com.jingtanhao.guanliqi.MainActivity
import java.io.File

class ExtractArchiveTask(
    val activity: MainActivity,
    private val displayName: String,
    private val uriString: String,
    private val outputSubdir: String,
    private val password: String?
) : () -> Map<String, Any?> {
    override fun invoke(): Map<String, Any?> {
        val uri = Uri.parse(uriString)
        val nameToUse = if (displayName.isNullOrBlank()) activity.getDisplayName(uri) else displayName
        val format = activity.detectArchiveType(outputSubdir, nameToUse)
        val localCopy = activity.copyUriToCache(uri, nameToUse)
        val baseDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "LaowaiExtracted")
        val outputDir = File(baseDir, activity.stripArchiveExtension(nameToUse))
        // The result of mkdirs is not checked, so a folder that cannot be created only shows up
        // later in the extractors.
        if (!outputDir.exists()) outputDir.mkdirs()
        try {
            // An unrecognised format gives 0 files, which is then reported as failure.
            val extractedFiles = when (format) {
                "zip" -> activity.extractZip(localCopy, outputDir, password)
                "tar.gz" -> activity.extractTarGz(localCopy, outputDir)
                "7z" -> activity.extractSevenZip(localCopy, outputDir, password)
                "tar.gz.enc" -> activity.decryptAndExtract(localCopy, outputDir, password)
                else -> 0
            }
            // Success depends only on the count, so an archive with no files also reports false.
            val success = extractedFiles > 0
            return mapOf(
                "success" to success,
                "outputPath" to outputDir.absolutePath,
                "displayPath" to MainActivity.toDownloadSubdir("LaowaiExtracted/${outputDir.name}"),
                "fileCount" to extractedFiles
            )
        } finally {
            runCatching { localCopy.delete() }
        }
    }
}
