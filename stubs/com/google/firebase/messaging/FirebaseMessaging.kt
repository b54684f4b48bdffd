/*
 * Stand-in for the Firebase Cloud Messaging client (com.google.firebase:firebase-messaging), which needs Google Play
 * services and Google's servers. It issues one token for this app instance the first time one is asked for and
 * keeps it for the life of the process; deleteToken() drops it so that the next request issues a new one.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.UUID

class FirebaseMessaging private constructor() {
    private var current: String? = null

    val token: Task<String>
        get() {
            val source = TaskCompletionSource<String>()
            // Complete on return, unlike Firebase, whose token task completes asynchronously.
            source.setResult(synchronized(this) { current ?: UUID.randomUUID().toString().also { current = it } })
            return source.task
        }

    @Synchronized
    fun deleteToken() {
        current = null
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
