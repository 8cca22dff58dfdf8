// Stand-in for an obfuscated message channel class (J0.a_2) that CallbackRunner kind 10 names: e() hands the
// message to its messenger.
package J0

class a_2(val messenger: W0.f, val name: String, val codec: Any?, val taskQueue: Any?, val kind: Int) {
    fun e(message: Any?, reply: M0.i_2) {
        messenger.sent.add(name to message)
    }
}
