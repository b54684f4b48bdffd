/*
 * Stand-in for Huawei HMS's network-common Logger (com.huawei.hms.framework.common.Logger), which no registry reachable
 * here serves: the warning the GRS beans log goes to Android's log.
 */
package com.huawei.hms.framework.common

import android.util.Log

object Logger {
    @JvmStatic
    fun w(tag: String, msg: Any?) {
        Log.w(tag, msg.toString())
    }
}
