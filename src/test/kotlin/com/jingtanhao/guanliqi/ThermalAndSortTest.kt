package com.jingtanhao.guanliqi

import app.archive.MapComparator
import app.archive.SortComparator
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThermalAndSortTest {
    @Test
    fun cpuTemperatureReadsTheFirstCpuZoneHoldingANumber() {
        val thermal = Files.createTempDirectory("thermal").toFile()
        fun zone(name: String, type: String, temp: String) {
            thermal.resolve(name).mkdirs()
            thermal.resolve("$name/type").writeText(type)
            thermal.resolve("$name/temp").writeText(temp)
        }
        zone("thermal_zone0", "battery", "30000")
        zone("thermal_zone1", "cpu-big", "")
        thermal.resolve("thermal_zone1/temp").apply { delete(); mkdirs() }
        zone("thermal_zone2", "soc_thermal", "45500\n")
        zone("cooling_device0", "cpu", "99000")
        assertEquals(45.5, launch().cpuTemperature(thermal)!!, 0.001)
    }

    @Test
    fun labelledMapsSortByKeyThenLabel() {
        val maps = listOf(mapOf("label" to "beta", "rank" to 2), mapOf("label" to "Gamma", "rank" to 1), mapOf("label" to "Alpha", "rank" to 2))
        assertEquals(listOf("Gamma", "Alpha", "beta"), maps.sortedWith(SortComparator(MapComparator("rank"), 0)).map { it["label"] })
    }
}
