package com.jingtanhao.guanliqi

import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What the channel answered: a value, or an error. */
class Answer : MethodChannel.Result {
    var done = false
    var value: Any? = null
    var error: String? = null

    override fun success(result: Any?) {
        value = result
        done = true
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        error = "$errorCode: $errorMessage"
        done = true
    }

    override fun notImplemented() = error("notImplemented", null, null)
}

fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Plays the Dart side: delivers one call to the channel and runs the main looper until it is answered. */
fun MainActivity.call(method: String, arguments: Map<String, Any?>? = null): Answer {
    val answer = Answer()
    flutterEngine!!.dartExecutor.binaryMessenger.deliver(MainActivity.CHANNEL, MethodCall(method, arguments), answer)
    val deadline = System.currentTimeMillis() + 120_000
    while (!answer.done && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return answer
}

fun fromJson(value: Any?): Any? = when (value) {
    is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
    is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
    JSONObject.NULL -> null
    else -> value
}
