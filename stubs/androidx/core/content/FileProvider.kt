// Stand-in for androidx.core's FileProvider (Google's registry is not reached here): getUriForFile builds the
// content:// Uri of a file under the given authority; no provider serves it.
package androidx.core.content

import android.content.Context
import android.net.Uri
import java.io.File

object FileProvider {
    fun getUriForFile(context: Context, authority: String, file: File): Uri =
        Uri.Builder().scheme("content").authority(authority).path(file.absolutePath).build()
}
