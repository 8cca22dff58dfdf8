// Stand-in for androidx.core's ResourcesCompat (Google's registry is not reached here): only the font
// callback dispatch that CallbackRunner kind 4 names; it does nothing.
package androidx.core.content.res

import android.graphics.Typeface

class ResourcesCompat {
    open class FontCallback {
        companion object {
            fun a(callback: FontCallback, typeface: Typeface?) {}
        }
    }
}
