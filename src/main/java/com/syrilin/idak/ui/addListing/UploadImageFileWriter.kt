/*
 * Copies the bytes behind a content URI into a new .jpeg in the app's files directory and returns
 * that file; the use blocks close both streams even when a step throws.
 */
package com.syrilin.idak.ui.addListing

import android.content.ContentResolver
import android.net.Uri

import com.syrilin.idak.IdakApplzication

import java.io.File
import java.io.FileOutputStream

internal class UploadImageFileWriter(private val resolver: ContentResolver,
                                     private val uri: Uri) {
    // Copies the content behind the uri into a timestamped file in app storage.
    fun write(): File {
        resolver.openInputStream(uri).use { input ->
            val file = File(IdakApplzication.applicationContext().getFileStreamPath((System.currentTimeMillis() / 1000).toString() + ".jpeg").path)
            FileOutputStream(file).use { outStream ->
                val buffer: ByteArray = ByteArray(4 * 1024)
                while (true) {
                    val byteCount: Int = input!!.read(buffer)
                    // read returns -1 at end of stream, and only the byteCount bytes filled in
                    // each pass are written.
                    if (byteCount < 0) break
                    outStream.write(buffer, 0, byteCount)
                }
                outStream.flush()
            }
            return file
        }
    }
}
