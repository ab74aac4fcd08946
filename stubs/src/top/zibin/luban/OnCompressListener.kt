// Stand-in for Luban's OnCompressListener (top.zibin.luban): no registry here serves that library.
package top.zibin.luban

import java.io.File

/** Told, on the main thread, when a compression starts, and then its result or its failure. */
interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File)
    fun onError(e: Throwable)
}
