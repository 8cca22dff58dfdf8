// Stand-in for an obfuscated binary messenger class (W0.f) that CallbackRunner kind 10 names: it keeps what is
// sent on it.
package W0

class f {
    val sent = ArrayList<Pair<String, Any?>>()
}
