/*
 * Holds an archive entry's name and a flag telling whether it is a directory.
 */
package app.archive

data class ArchiveEntryInfo(val name: String, val isDirectory: Boolean)
