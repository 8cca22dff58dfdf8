// Stand-in for androidx.lifecycle's DispatchQueue (Google's registry is not reached here): the dispatch that
// CallbackRunner kind 5 names runs the runnable at once.
package androidx.lifecycle

class DispatchQueue {
    companion object {
        fun a(queue: DispatchQueue, runnable: Runnable?) {
            runnable?.run()
        }
    }
}
