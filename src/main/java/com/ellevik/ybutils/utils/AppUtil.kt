/*
 * Reads the running app's name, version name, version code, package name and manifest meta-data
 * from a Context, mostly through SysUtil.getPackageInfo or the PackageManager. Most lookups catch
 * any exception, print its stack trace and return an empty string, null or 0, so a missing value
 * and a failed lookup look the same to callers.
 */
package com.ellevik.ybutils.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

object AppUtil {

    /**
     * 获取APP名称
     */
    @JvmStatic
    fun getAppName(context: Context): String = try {
        // A null result from ResUtil becomes an empty string, the same value a thrown exception
        // gives.
        ResUtil.getString(context, "app_name") ?: ""
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    /**
     * 获取APP版本名称
     */
    @JvmStatic
    fun getVerName(context: Context): String? = try {
        SysUtil.getPackageInfo(context)?.versionName
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /**
     * 获取APP版本号
     */
    @JvmStatic
    fun getVerCode(mContext: Context): Long = try {
        SysUtil.getPackageInfo(mContext)?.run {
            // longVersionCode exists only from API 28 (P); older releases widen the int
            // versionCode, e.g. 12 becomes 12L.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                longVersionCode
            } else {
                versionCode.toLong()
            }
        } ?: 0
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }

    /**
     * 获取安卓系统 API 版本
     */
    @JvmStatic
    val sdkVer: Int
        get() = Build.VERSION.SDK_INT

    /**
     * 获取当前应用包名
     */
    @JvmStatic
    fun getPackageName(context : Context) : String? {
        return SysUtil.getPackageInfo(context)?.packageName
    }

    /**
     * 获取manifest的meta数据（字符串类型）
     */
    @JvmStatic
    fun getMetaDataForString(context: Context,key: String): String? {
        return getMetaDataBundle(context)?.getString(key)
    }

    /**
     * 获取manifest的meta数据（整数类型）
     */
    @JvmStatic
    fun getMetaDataForInt(context: Context,key: String): Int {
        // Bundle.getInt gives 0 for a missing key, and a null bundle also gives 0, so 0 cannot
        // tell the two apart.
        return getMetaDataBundle(context)?.getInt(key) ?: 0
    }

    /**
     * 获取manifest的meta数据（Bundle）
     */
    @JvmStatic
    fun getMetaDataBundle(context: Context) : Bundle? = try {
        with(context) {
            // Without GET_META_DATA the metaData bundle is not filled in; an unknown package
            // throws, which the catch below turns into null.
            packageManager?.getApplicationInfo(
                packageName, PackageManager.GET_META_DATA
            )?.metaData
        }
    } catch (e : Exception) {
        e.printStackTrace()
        null
    }
}
