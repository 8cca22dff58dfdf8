/*
 * Accepts only directories whose names start with thermal_zone, such as thermal_zone0.
 */
package app.archive

import java.io.File
import java.io.FileFilter

class ThermalZoneFilter : FileFilter {
    override fun accept(file: File): Boolean = file.isDirectory && file.name.startsWith("thermal_zone")
}
