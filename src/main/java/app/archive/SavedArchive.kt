package app.archive

data class SavedArchive(
    val success: Boolean,
    val outputUri: String? = null,
    val outputPath: String? = null,
    val outputDirectory: String? = null,
    val displayPath: String? = null
)
