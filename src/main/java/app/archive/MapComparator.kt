package app.archive

import java.util.Comparator

/** 按 key 下的值比较两个 Map。 */
class MapComparator(val key: String) : Comparator<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(p1: Any, p2: Any): Int =
        compareValues((p1 as Map<*, *>)[key] as Comparable<Any>?, (p2 as Map<*, *>)[key] as Comparable<Any>?)
}
