package com.jingtanhao.guanliqi

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: launches MainActivity and delivers the channel call named by -Dcall (arguments: -Dargs, JSON). */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = launch()
        val method = System.getProperty("call")
        if (method.isNullOrBlank()) {
            println("MainActivity started; channels: ${activity.flutterEngine!!.dartExecutor.binaryMessenger.handlers.keys}")
            return
        }
        @Suppress("UNCHECKED_CAST")
        val arguments = fromJson(JSONObject(System.getProperty("args") ?: "{}")) as Map<String, Any?>
        val answer = activity.call(method, arguments)
        println("$method -> " + (answer.error?.let { "error $it" } ?: answer.value))
    }
}
