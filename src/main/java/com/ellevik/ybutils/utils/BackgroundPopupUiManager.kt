/*
 * Decides whether the app may show UI from the background by branching on the lowercased device
 * manufacturer to a vendor-specific check. It can also open the app's system details settings page
 * so the user can grant the permission. Xiaomi uses a reflective AppOps call, vivo queries a
 * content provider, and Huawei tests whether an intent resolves. OPPO and all other makers use the
 * overlay permission on API 23 and later, and treat older releases as allowed. The Xiaomi, vivo
 * and Huawei checks return true when they throw, so an unknown state counts as allowed.
 */
package com.ellevik.ybutils.utils

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings

/**
 * 后台弹出
 */
class BackgroundPopupUiManager {
    /**
     * The lazy delegate creates one shared instance on first access; the public constructor still
     * allows others.
     */
    companion object{
        @JvmStatic
        val instance : BackgroundPopupUiManager by lazy { BackgroundPopupUiManager() }
    }

    /**
     * 是否允许后台弹出UI
     */
    fun isAllowedBackgroundPopupUi(context: Context) : Boolean = when (Build.MANUFACTURER.lowercase()) {
        "huawei" -> isAuthHuawei(context)
        "xiaomi" -> isAuthByXiaomi(context)
        "oppo"   -> isAuthOppo(context)
        "vivo"   -> isAuthViVo(context)
        else     -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(context)
        } else {
            true
        }
    }

    /**
     * 跳转APP权限设置页面
     */
    fun startApplicationDetailsActivity(context: Context){
        with(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
            // The package: URI selects this app's own details page.
            data = Uri.parse("package:${context.packageName}")
            context.startActivity(this)
        }
    }

    private fun isAuthByXiaomi(context: Context) : Boolean {
        val manager  = context.getSystemService(
            /* name = */ Context.APP_OPS_SERVICE
        ) as AppOpsManager
        // checkOpNoThrow is looked up with (int, int, String) parameters. Only MODE_ALLOWED counts
        // as allowed, while a missing method or a failed call falls to the catch and returns true.
        return try {
            // 小米专有的 AppOps 操作码，通过反射调用 checkOpNoThrow 查询
            val op   = 10021
            (manager.javaClass.getMethod(
                /* name           = */ "checkOpNoThrow",
                /* ...parameters  = */ Integer.TYPE,
                Integer.TYPE,
                String::class.java
            ).invoke(
                /* obj  = */ manager,
                /* args = */ op,
                Process.myUid(),
                context.packageName
            ) as Int) == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    private fun isAuthViVo(context: Context) : Boolean {
        val uri = Uri.parse("content://com.vivo.permissionmanager" +
                ".provider.permission/start_bg_activity"
        )
        val selection     = "pkgname = ?"
        val selectionArgs = arrayOf(context.packageName)
        return try {
            // Looks up the row for this package; a null cursor or an empty result gives false.
            context.contentResolver.query(
                uri, null, selection, selectionArgs ,null
            )?.use {
                if (it.moveToFirst()) {
                    val index = it.getColumnIndex("currentstate")
                    // A currentstate of 0 gives true; a missing column (index -1) or any other
                    // value gives false.
                    return@use index > -1 && it.getInt(index) == 0
                } else {
                    return@use false
                }
            } ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            // A failing query, such as when the provider is absent, counts as allowed.
            true
        }
    }

    /**
     * Below API 23 there is no canDrawOverlays to call, so true is returned.
     */
    private fun isAuthOppo(context: Context) : Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Settings.canDrawOverlays(context)
    } else {
        true
    }

    private fun isAuthHuawei(context: Context) : Boolean = try {
        Intent().run {
            action = "huawei.intent.action.NOTIFICATIONMANAGER"
            // This only checks whether some activity handles the action; no permission state is
            // read.
            context.packageManager.resolveActivity(this, 0) != null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        true
    }
}
