/*
 * Reads the device's identity on every access rather than caching it; a missing ANDROID_ID becomes
 * an empty string.
 */
package device

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings

class DeviceRepository(private val context: Context) {
    val deviceId: String
        @SuppressLint("HardwareIds")
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    val deviceModel: String
        get() = Build.MODEL
}
