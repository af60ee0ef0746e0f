// Stand-in for Firebase Storage's StorageReference: a path to a class path resource, downloaded by getFile.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException

class StorageReference internal constructor(private val name: String) {

    val path: String
        get() = "/$name"

    fun child(pathString: String): StorageReference =
        StorageReference((name.split('/') + pathString.split('/')).filter { it.isNotEmpty() }.joinToString("/"))

    val downloadUrl: Task<Uri>
        get() {
            val url = javaClass.classLoader?.getResource(name)
                ?: return Tasks.forException(FileNotFoundException("Objeto não encontrado: $path"))
            return Tasks.forResult(Uri.parse(url.toString()))
        }

    fun getFile(destinationFile: File): FileDownloadTask = FileDownloadTask(name, destinationFile)
}
