/*
 * Runs one deferred action, chosen by an integer kind, so a single Runnable type can carry many
 * different callbacks. The constructor stores the kind, a target and an argument, and run casts
 * both to the types that kind expects. Kinds 0 and 1 deliver a list or a map to a Flutter
 * MethodChannel result. Kinds 4 to 9, 11 and the fallback forward the pair to static helpers on
 * AndroidX classes, while kinds 2, 3 and 10 do their work inline. If the kind does not match the
 * runtime types, run throws ClassCastException.
 */
package app.archive

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.lifecycle.DispatchQueue
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewStartUpResult
import androidx.window.embedding.ExtensionEmbeddingBackend
import androidx.window.embedding.SplitInfo
import androidx.window.layout.WindowLayoutInfo
import androidx.window.layout.adapter.sidecar.SidecarWindowBackend
import io.flutter.plugin.common.MethodChannel
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

class CallbackRunner(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            // The argument may be null, in which case null is sent as the success value.
            0 -> (target as MethodChannel.Result).success(argument as List<*>?)
            1 -> (target as MethodChannel.Result).success(argument as Map<*, *>?)
            // The order matters here: pending.b runs first, then pending is stored in host.f, and
            // only after that does host.e run.
            2 -> {
                val host = target as I0.h_2
                val pending = argument as I0.g_2
                pending.b.run()
                host.f = pending
                host.e.run()
            }
            3 -> {
                val registry = target as I0.j_2
                val entry = argument as I0.h_2
                // Locking the registry makes the set move, the map cleanup and the e calls one
                // step for any other code that synchronizes on the same object.
                synchronized(registry) {
                    // Entries that were already active before this one is moved in
                    val previous = HashSet(registry.e as HashSet<I0.h_2>)
                    (registry.f as HashSet<Any?>).remove(entry)
                    (registry.e as HashSet<Any?>).add(entry)
                    val state = entry.f?.a
                    // The key from entry.f.a() is removed from registry.g only when state is null
                    // or its k() returns false.
                    if (state == null || !(state.b_3 as I0.f).k()) {
                        if (entry.f?.a() != null) {
                            (registry.g as HashMap<Any?, Any?>).remove(entry.f?.a())
                        }
                    }
                    // The moved entry is passed to e first, then every entry that was active
                    // before it. Because previous was copied before the add, the new entry is not
                    // visited twice.
                    registry.e(entry)
                    for (other in previous) {
                        registry.e(other)
                    }
                }
            }
            4 -> ResourcesCompat.FontCallback.a(target as ResourcesCompat.FontCallback, argument as Typeface?)
            5 -> DispatchQueue.a(target as DispatchQueue, argument as Runnable?)
            6 -> ProfileInstallerInitializer.a(target as ProfileInstallerInitializer, argument as Context?)
            7 -> WebViewCompat.d(target as WebViewCompat.WebViewStartUpCallback?, argument as WebViewStartUpResult?)
            8 -> ExtensionEmbeddingBackend.SplitListenerWrapper.a(
                target as ExtensionEmbeddingBackend.SplitListenerWrapper,
                argument as ArrayList<SplitInfo>
            )
            9 -> SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a(
                target as SidecarWindowBackend.WindowLayoutChangeCallbackWrapper,
                argument as WindowLayoutInfo?
            )
            10 -> {
                val callback = c1.p_2(0)
                val channel = target as c1.v
                val api = channel.b
                val message = argument as String
                // The reply for the post is handled by the callback built above.
                val registrar = api.a_4
                // The message is only forwarded when the channel is still registered
                if (!(registrar.b as c1.d).d(channel)) {
                    // When the channel is not registered, the message is dropped and an error
                    // coded missing-instance-error is built.
                    androidx.activity.result.b.y(
                        "missing-instance-error",
                        "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val codec = registrar.b()
                    // The channel instance and the message are posted on the named Pigeon channel.
                    J0.a_2(
                        registrar.a as W0.f,
                        "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
                        codec,
                        null,
                        2
                    ).e(f1.j_2.U(channel, message), M0.i_2(callback, 6))
                }
            }
            // Any kind that is not matched, including negative values, reaches the else branch,
            // which treats target as a nullable String.
            11 -> FragmentStrictMode.b(target as FragmentStrictMode.Policy, argument as Violation?)
            else -> FragmentStrictMode.a(target as String?, argument as Violation?)
        }
    }
}
