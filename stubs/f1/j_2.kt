// Stand-in for an obfuscated collections helper (f1.j_2) that CallbackRunner kind 10 names: U() lists its
// arguments.
package f1

object j_2 {
    fun U(first: Any?, second: Any?): List<Any?> = listOf(first, second)
}
