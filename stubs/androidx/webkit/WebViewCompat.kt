// Stand-in for androidx.webkit's WebViewCompat (Google's registry is not reached here): only the start-up
// callback dispatch that CallbackRunner kind 7 names; it does nothing.
package androidx.webkit

class WebViewStartUpResult

class WebViewCompat {
    interface WebViewStartUpCallback

    companion object {
        fun d(callback: WebViewStartUpCallback?, result: WebViewStartUpResult?) {}
    }
}
