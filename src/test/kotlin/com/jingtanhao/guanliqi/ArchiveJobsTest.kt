package com.jingtanhao.guanliqi

import android.net.Uri
import android.os.Environment
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** createArchive, previewArchive and extractArchive through the channel, as the Dart side calls them. */
@RunWith(RobolectricTestRunner::class)
class ArchiveJobsTest {
    private val contents = mapOf("notes.txt" to "第一行\nsecond\n".toByteArray(), "data.bin" to ByteArray(20_000) { (it * 31).toByte() })

    private fun create(activity: MainActivity, format: String, password: String = ""): Map<*, *> {
        val entries = contents.map { (name, bytes) ->
            val file = File(activity.filesDir, name).apply { writeBytes(bytes) }
            mapOf("uri" to Uri.fromFile(file).toString(), "name" to name, "sizeBytes" to 0)
        }
        val arguments = mapOf("format" to format, "encrypt" to password.isNotEmpty(), "password" to password, "entries" to entries)
        return activity.call("createArchive", arguments).value as Map<*, *>
    }

    private fun extract(activity: MainActivity, created: Map<*, *>, password: String?): Answer =
        activity.call("extractArchive", mapOf("name" to created["outputName"], "uri" to created["outputUri"], "outputSubdir" to "", "password" to password))

    private fun assertExtracted(created: Map<*, *>, answer: Answer) {
        assertEquals(2, (answer.value as Map<*, *>)["fileCount"])
        val name = (created["outputName"] as String).substringBefore(".")
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "LaowaiExtracted/$name")
        contents.forEach { (file, bytes) -> assertArrayEquals(file, bytes, File(dir, file).readBytes()) }
    }

    @Test
    fun eachFormatPreviewsAndExtractsTheGivenFiles() {
        val activity = launch()
        for (format in listOf("zip", "7z", "tar.gz")) {
            val created = create(activity, format)
            assertEquals(true, created["success"])
            val preview = activity.call("previewArchive", mapOf("name" to created["outputName"], "uri" to created["outputUri"], "sizeBytes" to 1))
            val map = preview.value as Map<*, *>
            assertEquals(format, map["format"])
            assertEquals(false, map["encrypted"])
            assertEquals(contents.keys, (map["previewNames"] as List<*>).toSet())
            assertEquals(2, map["fileCount"])
            assertExtracted(created, extract(activity, created, null))
        }
    }

    @Test
    fun passwordArchivesOpenWithTheirPasswordOnly() {
        val activity = launch()
        for ((format, type) in listOf("zip" to "zip", "7z" to "7z", "tar.gz" to "tar.gz.enc")) {
            val created = create(activity, format, "s3cret")
            val preview = activity.call("previewArchive", mapOf("name" to created["outputName"], "uri" to created["outputUri"])).value as Map<*, *>
            assertEquals(type, preview["format"])
            assertEquals(true, preview["encrypted"])
            assertNotNull(format, extract(activity, created, null).error)
            assertNotNull(format, extract(activity, created, "wrong").error)
            assertExtracted(created, extract(activity, created, "s3cret"))
        }
    }

    @Test
    fun entriesWithoutUriGiveFailure() {
        val arguments = mapOf("format" to "zip", "entries" to listOf(mapOf("uri" to " ", "name" to "a.txt")))
        assertEquals(mapOf("success" to false), launch().call("createArchive", arguments).value)
    }

    @Test
    fun unrecognisedFileExtractsAsFailure() {
        val activity = launch()
        val file = File(activity.filesDir, "notes.txt").apply { writeText("plain") }
        val created = mapOf("outputName" to file.name, "outputUri" to Uri.fromFile(file).toString())
        val answer = extract(activity, created, null).value as Map<*, *>
        assertEquals(false, answer["success"])
        assertEquals(0, answer["fileCount"])
    }
}
