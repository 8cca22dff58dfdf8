package app.archive

/** 已写入公共下载目录的结果。 */
data class SavedArchive(
    val success: Boolean,
    val outputUri: String? = null,
    val outputPath: String? = null,
    val outputDirectory: String? = null,
    val displayPath: String? = null
)
