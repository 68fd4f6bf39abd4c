/*
 * Holds a context that may be cleared to null, and preferences that start as null.
 */
package device

import android.content.Context
import android.content.SharedPreferences

interface DeviceIdApi

class DeviceIdPlugin(
    var context: Context?,
) : DeviceIdApi {
    var preferences: SharedPreferences? = null
}
