@file:Suppress("UNCHECKED_CAST")

package com.jingtanhao.guanliqi

import app.archive.CallbackRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** CallbackRunner's kinds: 0 answers a list; 3 and 10 run their library callbacks against the stand-ins. */
class CallbackRunnerTest {
    @Test
    fun kindsHandResultsAndCallbacksOn() {
        val answer = Answer()
        CallbackRunner(0, answer, listOf("a")).run()
        assertEquals(listOf("a"), answer.value)

        val ran = ArrayList<String>()
        val active = I0.h_2 { ran += "active" }
        val moved = I0.h_2 { ran += "moved" }.apply { f = I0.g_2({}, I0.f(I0.f(null, false), true), "key") }
        val registry = I0.j_2()
        (registry.e as HashSet<I0.h_2>).add(active)
        (registry.f as HashSet<I0.h_2>).add(moved)
        (registry.g as HashMap<Any?, Any?>)["key"] = "state"
        CallbackRunner(3, registry, moved).run()
        assertEquals(setOf(active, moved), registry.e)
        assertEquals(emptySet<Any>(), registry.f)
        assertEquals(emptyMap<Any, Any>(), registry.g)
        assertEquals(listOf("moved", "active"), ran)

        val messenger = W0.f()
        val instances = HashSet<Any>()
        val channel = c1.v(c1.ChannelApi(c1.Registrar(messenger, c1.d(instances))))
        CallbackRunner(10, channel, "hi").run()
        assertTrue(messenger.sent.isEmpty())
        instances.add(channel)
        CallbackRunner(10, channel, "hi").run()
        assertEquals(listOf("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage" to listOf(channel, "hi")), messenger.sent)
    }
}
