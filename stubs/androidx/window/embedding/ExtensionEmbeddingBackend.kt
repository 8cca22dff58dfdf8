// Stand-in for androidx.window's ExtensionEmbeddingBackend (Google's registry is not reached here): only the
// split listener dispatch that CallbackRunner kind 8 names; it does nothing.
package androidx.window.embedding

class SplitInfo

class ExtensionEmbeddingBackend {
    class SplitListenerWrapper {
        companion object {
            fun a(wrapper: SplitListenerWrapper, splitInfo: ArrayList<SplitInfo>) {}
        }
    }
}
