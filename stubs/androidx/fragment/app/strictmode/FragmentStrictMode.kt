// Stand-in for androidx.fragment's FragmentStrictMode (Google's registry is not reached here): only the
// violation dispatches that CallbackRunner kinds 11 and 12 name; they do nothing.
package androidx.fragment.app.strictmode

open class Violation : RuntimeException()

object FragmentStrictMode {
    class Policy

    fun a(fragmentName: String?, violation: Violation?) {}

    fun b(policy: Policy, violation: Violation?) {}
}
