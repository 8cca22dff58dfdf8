// Stand-in for androidx.window's SidecarWindowBackend (Google's registry is not reached here): only the layout
// change dispatch that CallbackRunner kind 9 names; it does nothing.
package androidx.window.layout.adapter.sidecar

import androidx.window.layout.WindowLayoutInfo

class SidecarWindowBackend {
    class WindowLayoutChangeCallbackWrapper {
        companion object {
            fun a(wrapper: WindowLayoutChangeCallbackWrapper, layoutInfo: WindowLayoutInfo?) {}
        }
    }
}
