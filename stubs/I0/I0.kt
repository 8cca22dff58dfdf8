// Stand-ins for obfuscated library classes (package I0) that CallbackRunner kinds 2 and 3 name, with just the
// members those lines touch.
package I0

/** A state: b_3 holds another one, k() tells whether it is active. */
class f(val b_3: Any?, private val active: Boolean) {
    fun k(): Boolean = active
}

/** A pending change: b runs first; a is its state and a() its key in j_2.g. */
class g_2(val b: Runnable, val a: f?, private val key: Any?) {
    fun a(): Any? = key
}

/** A host: f is its pending change, e runs once the change is in. */
class h_2(val e: Runnable) {
    var f: g_2? = null
}

/** A registry: e holds the active hosts, f the waiting ones, g the states by key; e(host) runs the host's e. */
class j_2 {
    val e: Any = HashSet<h_2>()
    val f: Any = HashSet<h_2>()
    val g: Any = HashMap<Any?, Any?>()

    fun e(host: h_2) {
        host.e.run()
    }
}
