// Stand-in for the Flutter embedding's FlutterEngine and DartExecutor (not served here): only the messenger
// that channels register on.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
