/*
 * Builds a zip, 7z or tar.gz archive from content URIs described by the caller's maps, writes it
 * to a temporary file in the app cache, then copies it into a LaowaiArchives folder under
 * Downloads and returns a result map. invoke normalizes the format, turns each map into an
 * ArchiveSource through toSource, and drops duplicates before writing anything. A usable password
 * turns on zip4j AES or 7z encryption; for tar.gz the finished tarball is instead wrapped in
 * AES-GCM behind a small header. Saving goes through MediaStore on Android Q and later, or a
 * direct file copy before that, and the cache file is removed afterwards.
 */
package app.archive

import com.jingtanhao.guanliqi.MainActivity

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import java.io.File
import java.io.FileOutputStream
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

import kotlin.math.max

import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.AesKeyStrength
import net.lingala.zip4j.model.enums.AesVersion
import net.lingala.zip4j.model.enums.CompressionLevel
import net.lingala.zip4j.model.enums.CompressionMethod
import net.lingala.zip4j.model.enums.EncryptionMethod
import org.apache.commons.compress.archivers.sevenz.SevenZMethod
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile

/** 将所选条目打包并保存到下载目录的归档任务。 */
class ArchiveJob(
    private val activity: MainActivity,
    private val format: String,
    private val encrypt: Boolean,
    private val password: String,
    private val entries: List<Map<String, Any?>>
) : () -> Any {
    /**
     * Runs the whole job on the calling thread and returns a map; with no usable entries it
     * returns only success=false before any file is created.
     */
    override fun invoke(): Any {
        // Format matching ignores case, and unknown or empty strings fall back to zip, so "TAR_GZ"
        // becomes "tar.gz" while "rar" becomes "zip".
        val normalizedFormat = when (format.lowercase()) {
            "zip" -> "zip"
            "7z", "sevenz" -> "7z"
            "tar.gz", "tar_gz", "targz" -> "tar.gz"
            else -> "zip"
        }

        // Entries without a uri are dropped, and duplicates are keyed on lowercased sanitized name
        // plus size, so "Photo.jpg" and "photo.jpg" of 2048 bytes each keep only the first.
        val sources = entries
            .mapNotNull { entry -> toSource(entry) }
            .distinctBy { source -> "${source.name.lowercase()}::${source.sizeBytes}" }

        if (sources.isEmpty()) {
            return mapOf("success" to false)
        }

        // A blank or whitespace-only password disables encryption even when encrypt is true.
        val usePassword = encrypt && !password.isBlank()
        // Only the encrypted tar.gz gets a distinct extension, since zip and 7z carry encryption
        // inside their own format; a protected zip is still named ".zip".
        val extension = if (normalizedFormat == "tar.gz" && usePassword) "tar.gz.enc" else normalizedFormat
        val outputFileName = "laowai_archive_${System.currentTimeMillis()}.$extension"
        val tempOut = File(activity.cacheDir, outputFileName)
        when (normalizedFormat) {
            "zip" -> {
                // With a null password zip4j writes plain entries; the per-entry parameters below
                // decide whether AES is applied.
                val archiver = if (usePassword) ZipFile(tempOut, password.toCharArray()) else ZipFile(tempOut, null)
                sources.forEach { source ->
                    activity.contentResolver.openInputStream(source.uri)?.use { input ->
                        val parameters = ZipParameters().apply {
                            isEncryptFiles = false
                            encryptionMethod = EncryptionMethod.NONE
                            aesKeyStrength = AesKeyStrength.KEY_STRENGTH_256
                            aesVersion = AesVersion.TWO
                            lastModifiedFileTime = 0L
                            entrySize = -1L
                            isWriteExtendedLocalFileHeader = true
                            // Entries are placed flat in the archive root under their sanitized
                            // names.
                            fileNameInZip = source.name
                            compressionMethod = CompressionMethod.DEFLATE
                            compressionLevel = CompressionLevel.NORMAL
                            // Encryption is switched on per entry only when a password is in use,
                            // so the AES strength and version above take effect only then.
                            isEncryptFiles = usePassword
                            if (usePassword) {
                                encryptionMethod = EncryptionMethod.AES
                            }
                        }
                        // A source whose stream cannot be opened yields null and is skipped
                        // instead of failing the job.
                        archiver.addStream(input, parameters)
                    }
                }
            }

            "7z" -> {
                (if (usePassword) SevenZOutputFile(tempOut, password.toCharArray()) else SevenZOutputFile(tempOut, null)).use { archiver ->
                    archiver.setContentMethods(listOf(SevenZMethodConfiguration(SevenZMethod.DEFLATE, null)))
                    // Every entry is compressed with DEFLATE, as configured on the line above.
                    sources.forEach { source ->
                        activity.contentResolver.openInputStream(source.uri)?.use { input ->
                            val entry = archiver.createArchiveEntry(File(source.name), source.name)
                            // The declared size comes from the caller's map rather than the bytes
                            // read, and a negative value is clamped to zero.
                            entry.size = max(0L, source.sizeBytes)
                            archiver.putArchiveEntry(entry)
                            val buffer = ByteArray(8192)
                            // End of stream finishes the current entry via closeArchiveEntry() before the next
                            // source starts.
                            while (true) {
                                val read = input.read(buffer)
                                if (read <= 0) {
                                    archiver.closeArchiveEntry()
                                    break
                                }
                                archiver.write(buffer, 0, read)
                            }
                        }
                    }
                }
            }

            else -> {
                if (usePassword) {
                    // Derives a separate temp tarball name, e.g.
                    // laowai_archive_<millis>.tar.gz.enc becomes
                    // laowai_archive_<millis>_<nanos>.tar.gz, so it cannot collide with tempOut.
                    val tempTar = File(activity.cacheDir, "${tempOut.name.substringBeforeLast(".")}_${System.nanoTime()}.tar.gz")
                    // The plain tarball is written completely first and encrypted in a second
                    // pass.
                    activity.writeTarGz(tempTar, sources)

                    // A fresh random salt and nonce are drawn per archive; both are written into
                    // the header so they can be read back for decryption.
                    val random = SecureRandom()
                    val salt = ByteArray(activity.saltLength)
                    val nonce = ByteArray(activity.nonceLength)
                    random.nextBytes(salt)
                    random.nextBytes(nonce)
                    // The key is derived with PBKDF2-HMAC-SHA256 using the activity's iteration
                    // count and key length, then used as a raw AES key.
                    val key = SecretKeySpec(
                        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                            .generateSecret(
                                PBEKeySpec(
                                    password.toCharArray(),
                                    salt,
                                    activity.iterationCount,
                                    activity.keyLengthBits
                                )
                            )
                            .encoded,
                        "AES"
                    )
                    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                    cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(activity.tagLengthBits, nonce))
                    // File layout: magic header, one version byte, salt, nonce, then the
                    // ciphertext with the GCM tag appended when the cipher stream closes.
                    FileOutputStream(tempOut).use { output ->
                        output.write(activity.magicHeader)
                        output.write(byteArrayOf(activity.formatVersion))
                        output.write(salt)
                        output.write(nonce)
                        // Closing CipherOutputStream calls doFinal, which writes the
                        // authentication tag and also closes output; without that close the file
                        // would end without its tag.
                        CipherOutputStream(output, cipher).use { cipherStream ->
                            tempTar.inputStream().use { tarInput ->
                                tarInput.copyTo(cipherStream)
                            }
                        }
                    }
                    // The unencrypted tarball is deleted, and a failed delete is ignored.
                    runCatching { tempTar.delete() }
                } else {
                    activity.writeTarGz(tempOut, sources)
                }
            }
        }

        // From Android Q onwards the file goes through MediaStore's Downloads collection; earlier
        // versions copy straight into the public Downloads directory.
        val saved = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToMediaStore(tempOut, outputFileName, extension)
        } else {
            saveToDownloads(tempOut, outputFileName)
        }
        // The cache copy is removed whether or not saving reported success; an exception from
        // either save path propagates before reaching this line.
        runCatching { tempOut.delete() }

        // Fields the chosen save path does not set keep SavedArchive's defaults.
        return mapOf(
            "success" to saved.success,
            "outputName" to outputFileName,
            "outputPath" to saved.outputPath,
            "outputDirectory" to saved.outputDirectory,
            "displayPath" to saved.displayPath,
            "outputUri" to saved.outputUri
        )
    }

    /**
     * Converts one caller map into a source, or returns null when uri is absent or blank.
     */
    private fun toSource(entry: Map<String, Any?>): ArchiveSource? {
        val uriRaw = entry["uri"]?.toString()?.takeUnless { it.isBlank() } ?: return null
        // A blank or missing name falls back to the display name resolved from the URI, and either
        // name is sanitized before use.
        val name = entry["name"]?.toString()?.takeUnless { it.isBlank() } ?: activity.getDisplayName(Uri.parse(uriRaw))
        // Size accepts numbers or numeric strings: "2048" gives 2048, while null or "abc" give 0.
        val sizeBytes = when (val raw = entry["sizeBytes"]) {
            is Number -> raw.toLong()
            null -> 0L
            else -> raw.toString().toLongOrNull() ?: 0L
        }
        return ArchiveSource(
            MainActivity.sanitizeFileName(name),
            Uri.parse(uriRaw),
            sizeBytes
        )
    }

    /**
     * Inserts a pending Downloads row, streams the cached file into it, then clears the pending
     * flag.
     */
    private fun saveToMediaStore(
        outputFile: File,
        outputFileName: String,
        extension: String
    ): SavedArchive {
        val values = android.content.ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, outputFileName)
            // MIME type is chosen by extension, so "tar.gz.enc" falls through to
            // application/octet-stream.
            put(
                MediaStore.MediaColumns.MIME_TYPE,
                when (extension) {
                    "zip" -> "application/zip"
                    "7z" -> "application/x-7z-compressed"
                    "tar.gz" -> "application/gzip"
                    else -> "application/octet-stream"
                }
            )
            put(MediaStore.MediaColumns.RELATIVE_PATH, "${android.os.Environment.DIRECTORY_DOWNLOADS}/LaowaiArchives")
            // IS_PENDING=1 keeps the item hidden from other apps until the copy is finished.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        // A null insert result is reported as failure without throwing.
        val uri = activity.contentResolver.insert(DownloadsCollection.contentUri(), values)
            ?: return SavedArchive(success = false)
        return try {
            activity.contentResolver.openOutputStream(uri)?.let { output ->
                output.use {
                    outputFile.inputStream().use { input -> input.copyTo(output) }
                }
                // Clearing IS_PENDING publishes the file once all bytes are written.
                val completed = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
                activity.contentResolver.update(uri, completed, null, null)
                SavedArchive(
                    success = true,
                    outputUri = uri.toString(),
                    outputDirectory = MainActivity.toDownloadSubdir("LaowaiArchives"),
                    displayPath = MainActivity.toDownloadSubdir("LaowaiArchives/$outputFileName")
                )
            } ?: SavedArchive(success = false, outputUri = uri.toString())
        } catch (e: Exception) {
            // On any copy error the half-written row is deleted, ignoring failures of that delete,
            // and the original exception is rethrown.
            runCatching { activity.contentResolver.delete(uri, null, null) }
            throw e
        }
    }

    /**
     * Creates the LaowaiArchives folder if it is missing and overwrites any file of the same name.
     */
    private fun saveToDownloads(outputFile: File, outputFileName: String): SavedArchive {
        val publicDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val outputDir = File(publicDownload, "LaowaiArchives").apply { if (!exists()) mkdirs() }
        val target = File(outputDir, outputFileName)
        outputFile.copyTo(target, overwrite = true)
        // success reflects only whether the target exists after copyTo.
        return SavedArchive(
            success = target.exists(),
            outputDirectory = outputDir.absolutePath,
            outputPath = target.absolutePath,
            outputUri = Uri.fromFile(target).toString(),
            displayPath = target.absolutePath
        )
    }
}
