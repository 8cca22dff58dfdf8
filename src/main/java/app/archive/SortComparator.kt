/*
 * Orders items in one of three modes, each using a different source. Mode 0 uses a MapComparator
 * and breaks ties on the lowercase label. Mode 1 sorts thermal zone folders so that CPU-like zones
 * come first. Any other mode delegates to another SortComparator and breaks ties on the file name.
 */
package app.archive

import com.jingtanhao.guanliqi.MainActivity
import java.io.File
import java.util.Comparator
import java.util.Locale

class SortComparator(
    val source: Any,
    val mode: Int
) : Comparator<Any> {
    override fun compare(p1: Any, p2: Any): Int {
        return when (mode) {
            0 -> {
                val base = (source as MapComparator).compare(p1, p2)
                // A missing label compares as an empty string, so it sorts before any non-empty
                // label on a tie.
                if (base != 0) base else compareValues(
                    (p1 as Map<*, *>)["label"]?.toString()?.lowercase(Locale.ROOT) ?: "",
                    (p2 as Map<*, *>)["label"]?.toString()?.lowercase(Locale.ROOT) ?: ""
                )
            }
            1 -> {
                // Zones whose type is not cpu/soc/ap sort after the CPU ones
                val firstIsOther = !(source as MainActivity).readFileText(File(p1 as File, "type")).lowercase(Locale.ROOT).let { type ->
                    type.contains("cpu") || type.contains("soc") || type.contains("ap")
                }
                val secondIsOther = !source.readFileText(File(p2 as File, "type")).lowercase(Locale.ROOT).let { type ->
                    type.contains("cpu") || type.contains("soc") || type.contains("ap")
                }
                // Because false sorts before true, a cpu-thermal zone against a battery zone
                // compares as false against true and gives -1, so the CPU zone comes first.
                firstIsOther.compareTo(secondIsOther)
            }
            else -> {
                val base = (source as SortComparator).compare(p1, p2)
                // Ties from the delegate are broken by comparing the raw names, which is
                // case-sensitive.
                if (base != 0) base else (p1 as File).name.compareTo((p2 as File).name)
            }
        }
    }
}
