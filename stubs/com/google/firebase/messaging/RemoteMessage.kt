/*
 * Stand-in for the Firebase Cloud Messaging client's RemoteMessage: a received push's data map.
 */
package com.google.firebase.messaging

/**
 * Only the data map; Firebase's RemoteMessage also gives the sender, message id and notification.
 */
class RemoteMessage(val data: Map<String, String>)
