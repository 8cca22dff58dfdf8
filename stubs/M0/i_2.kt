// Stand-in for an obfuscated reply wrapper (M0.i_2) that CallbackRunner kind 10 names.
package M0

class i_2(val callback: Any?, val kind: Int)
