/*
 * Stand-in for Huawei HMS's network-grs GrsApp (com.huawei.hms.framework.network.grs.GrsApp), which no registry
 * reachable here serves: the brand prefix of GRS assets, "" on Huawei devices and "honor" plus the separator on
 * Honor devices, read from the device's manufacturer.
 */
package com.huawei.hms.framework.network.grs

import android.os.Build

class GrsApp private constructor() {
    fun getBrand(separator: String): String = if (Build.MANUFACTURER.equals("HONOR", ignoreCase = true)) "honor$separator" else ""

    companion object {
        private val instance = GrsApp()

        @JvmStatic
        fun getInstance(): GrsApp = instance
    }
}
