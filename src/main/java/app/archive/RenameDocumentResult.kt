/*
 * Outcome of a document rename; every field except success defaults to null.
 */
package app.archive

data class RenameDocumentResult(
    val success: Boolean,
    val newUri: String? = null,
    val outputPath: String? = null,
    val outputDirectory: String? = null,
    val error: String? = null
)
