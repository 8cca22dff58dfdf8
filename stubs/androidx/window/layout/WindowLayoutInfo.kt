// Stand-in for androidx.window's WindowLayoutInfo (Google's registry is not reached here): the type that
// CallbackRunner kind 9 hands on.
package androidx.window.layout

class WindowLayoutInfo
