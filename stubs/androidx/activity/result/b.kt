// Stand-in for an obfuscated class (androidx.activity.result.b) that CallbackRunner kind 10 calls to make the
// error of a message that cannot be sent; it makes the exception and nothing else.
package androidx.activity.result

object b {
    fun y(code: String, message: String, details: String): Exception = IllegalStateException("$code: $message")
}
