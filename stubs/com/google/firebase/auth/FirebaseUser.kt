// Stand-in for Firebase Authentication's user: its uid, and delete() which also signs it out.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(val uid: String, internal val anonymous: Boolean) {

    fun delete(): Task<Void> {
        FirebaseAuth.getInstance().deleted(this)
        // Always succeeds here, while Firebase's delete may fail with
        // FirebaseAuthRecentLoginRequiredException.
        return Tasks.forResult(null)
    }
}
