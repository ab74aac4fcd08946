// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage): the SDK is not served here.
// A reference names one object of the local bucket kept by FirebaseStorage.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import com.google.firebase.LocalStandInFiles
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Points at [path] in the bucket. Uploads are written at once, so the tasks come back complete.
 */
class StorageReference internal constructor(private val storage: FirebaseStorage, private val path: String) {

    private val file get() = File(storage.root, path)

    /** [pathString] is taken relative to this reference; its extra slashes are dropped. */
    fun child(pathString: String) =
        StorageReference(storage, (path.split("/") + pathString.split("/")).filter { it.isNotEmpty() }.joinToString("/"))

    fun putBytes(bytes: ByteArray): Task<UploadTask.TaskSnapshot> = upload { bytes.inputStream() }

    fun putFile(uri: Uri): Task<UploadTask.TaskSnapshot> = upload {
        LocalStandInFiles.context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
    }

    /** A file:// URI of the stored object; fails when nothing is stored at this path. */
    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file))
        else Tasks.forException(FirebaseException("Object does not exist at location: $path"))

    private fun upload(open: () -> InputStream): Task<UploadTask.TaskSnapshot> {
        val source = TaskCompletionSource<UploadTask.TaskSnapshot>()
        try {
            if (path.isEmpty()) throw IOException("Cannot upload to the root of the bucket")
            file.parentFile?.mkdirs()
            open().use { input -> file.outputStream().use { input.copyTo(it) } }
            source.setResult(UploadTask.TaskSnapshot(source.task, this))
        } catch (e: Exception) {
            source.setException(FirebaseException("Upload to $path failed: ${e.message}", e))
        }
        return source.task
    }
}

/**
 * Names the state of an upload; the upload itself is the Task returned by putBytes and putFile.
 */
class UploadTask private constructor() {
    /**
     * A finished upload: [task] is the upload's own task and [storage] the object it wrote.
     */
    class TaskSnapshot internal constructor(val task: Task<TaskSnapshot>, val storage: StorageReference)
}
