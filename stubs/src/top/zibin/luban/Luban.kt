// Stand-in for Luban (top.zibin.luban): no registry here serves that library. It really
// compresses: it decodes the image with BitmapFactory and writes it again as a smaller JPEG.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException

/**
 * Compresses one image file off the main thread. A file of [Builder.ignoreBy] KB or less is handed
 * back as it is; a larger one is scaled down by powers of two until its longer side is at most
 * 1280 px and saved as a JPEG in the target directory (the app's cache directory if none is set).
 */
class Luban private constructor() {

    companion object {
        private const val MAX_SIDE = 1280
        private const val QUALITY = 60

        fun with(context: Context) = Builder(context.applicationContext ?: context)
    }

    class Builder internal constructor(private val context: Context) {
        private var source: File? = null
        private var ignoreByKb = 100
        private var targetDir: String? = null
        private var listener: OnCompressListener? = null

        fun load(file: File) = apply { source = file }
        fun ignoreBy(sizeKb: Int) = apply { ignoreByKb = sizeKb }
        fun setTargetDir(dir: String?) = apply { targetDir = dir }
        fun setCompressListener(listener: OnCompressListener) = apply { this.listener = listener }

        fun launch() {
            val main = Handler(Looper.getMainLooper())
            val file = source
            listener?.onStart()
            Thread {
                val result = runCatching {
                    requireNotNull(file) { "No file to compress" }
                    if (file.length() <= ignoreByKb * 1024L) file else compress(file)
                }
                main.post {
                    result.fold({ listener?.onSuccess(it) }, { listener?.onError(it) })
                }
            }.start()
        }

        private fun compress(file: File): File {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, bounds)
            var sample = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
            val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: throw IOException("Cannot decode image " + file.path)
            val dir = File(targetDir ?: context.cacheDir.path).apply { mkdirs() }
            val out = File(dir, file.nameWithoutExtension + "_" + System.currentTimeMillis() + ".jpg")
            try {
                out.outputStream().use {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it)) throw IOException("Cannot write " + out.path)
                }
            } finally {
                bitmap.recycle()
            }
            return out
        }
    }
}
