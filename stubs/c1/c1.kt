// Stand-ins for a WebView plugin's obfuscated JavaScriptChannel classes (package c1) that CallbackRunner kind 10
// names, with just the members those lines touch.
package c1

/** The reply callback that kind 10 hands on. */
class p_2(val kind: Int)

/** A JavaScriptChannel: b is its plugin API. */
class v(val b: ChannelApi)

class ChannelApi(val a_4: Registrar)

/** The registrar: a is its messenger, b its instance manager, b() its message codec. */
class Registrar(val a: Any, val b: Any) {
    fun b(): Any? = null
}

/** The instance manager: d() tells whether an instance is still registered. */
class d(private val instances: Set<Any>) {
    fun d(instance: Any): Boolean = instance in instances
}
