// Stand-in for androidx.profileinstaller's ProfileInstallerInitializer (Google's registry is not reached here):
// the delayed install that CallbackRunner kind 6 names; there are no profiles to install.
package androidx.profileinstaller

import android.content.Context

class ProfileInstallerInitializer {
    companion object {
        fun a(initializer: ProfileInstallerInitializer, context: Context?) {}
    }
}
