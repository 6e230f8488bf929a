/*
 * Produces a device identifier that stays the same across calls by caching it in private
 * SharedPreferences. The first call under the lock derives a UUID from ANDROID_ID, or from the
 * telephony device id, or else makes a random one, and stores it. Later calls return the stored
 * value. `getPhoneIMEI` is a separate direct lookup and does not use the cache.
 */
package com.ellevik.ybutils.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import java.util.UUID

/**
 * UUID工具
 */
object UUIDUtils {
    private const val PREFS_FILE = "device_id.xml"
    private const val PREFS_DEVICE_ID = "device_id"

    @JvmStatic
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getDeviceId(context: Context): String {
        var uuid: UUID? = null
        // Reading and writing the preference inside one class-level lock keeps two threads from
        // each generating and storing a different id on the first call.
        synchronized(UUIDUtils::class.java) {
            //先从SharedPreferences中读取
            val prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            val id = prefs.getString(PREFS_DEVICE_ID, null)
            if (id != null) {
                //读取到了则直接使用
                uuid = UUID.fromString(id)
            }else {
                try {
                    //优先使用 android_id 生成UUID
                    val androidId = Settings.Secure.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                    // An ANDROID_ID equal to this literal is handled like a missing one.
                    val fakeId = "9774d56d682e549c" //模拟器ID
                    // A null ANDROID_ID is invalid too and goes on to the IMEI.
                    uuid = if (androidId != null && fakeId != androidId) {
                        // `nameUUIDFromBytes` is deterministic, so the same ANDROID_ID always
                        // gives the same UUID, even if the preference is cleared.
                        UUID.nameUUIDFromBytes(androidId.toByteArray())
                    }else {
                        //android_id 无效时使用 IMEI 生成，获取不到则使用随机UUID
                        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE)
                                as TelephonyManager
                        val deviceId = try { telephonyManager.deviceId } catch (e: Exception) { null }
                        // A random UUID stays stable only as long as the stored preference
                        // survives.
                        deviceId?.toByteArray()?.let { UUID.nameUUIDFromBytes(it) } ?: UUID.randomUUID()
                    }
                }catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    // The id is stored only on this generation path; values read from preferences
                    // are not rewritten.
                    prefs.edit().putString(PREFS_DEVICE_ID, uuid?.toString()).apply()
                }catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // An empty string is returned when generation threw before `uuid` was assigned.
        return uuid?.toString() ?: ""
    }

    @JvmStatic
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getPhoneIMEI(context: Context): String? {
        var ts: String? = ""
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // `deviceId` may return null without throwing, and in that case null is returned
            // instead of the fallback.
            ts = tm.deviceId
        } catch (e: Exception) {
            try {
                // The fallback runs only when the telephony lookup throws; if it also fails, the
                // initial empty string is returned.
                ts = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
            } catch (e1: Exception) {
            }
        }
        return ts
    }
}
