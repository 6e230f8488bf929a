/*
 * Stateless Android helpers that work from a Context passed on each call. They read package data
 * and display size, and decide whether a Context is still usable by unwrapping it down to its
 * Activity. They also end the running processes of a package and hand a file to the media scanner.
 * Failures are turned into a null result or an early return rather than thrown.
 */
package com.ellevik.ybutils.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageInfo
import android.media.MediaScannerConnection
import android.os.Process
import java.io.File

/**
 * 系统工具
 */
object SysUtil {

    /**
     * 获取当前应用的包信息，取不到时返回null
     */
    @JvmStatic
    fun getPackageInfo(context: Context): PackageInfo? = try {
        // Flags 0 asks for no extra sections. A lookup failure is caught below and yields null.
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /**
     * 获取应用的obb目录
     */
    @JvmStatic
    fun getObbDir(context: Context): File? = context.obbDir

    /**
     * Context是否可用：为null、或其所属Activity正在结束或已销毁时返回false
     */
    @JvmStatic
    fun checkContextValid(context: Context?): Boolean {
        // A null Context is treated as unusable.
        var ctx = context ?: return false
        // 向下查找ContextWrapper包装的Activity
        while (ctx !is Activity && ctx is ContextWrapper) ctx = ctx.baseContext ?: break
        // Only an Activity that is finishing or destroyed makes the result false.
        return !(ctx is Activity && (ctx.isFinishing || ctx.isDestroyed))
    }

    /**
     * 屏幕宽度（像素）
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * 屏幕高度（像素）
     */
    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * 结束指定包名下正在运行的进程，当前进程最后结束
     */
    @JvmStatic
    fun killProcesses(context: Context?, packageName: String?) {
        if (context == null || packageName.isNullOrEmpty()) return
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
        // The current pid is kept so this process can be recognised among the running ones.
        val myPid = Process.myPid()
        var killSelf = false
        am.runningAppProcesses?.forEach {
            // Matches the main process exactly, or any sub-process named with a colon. With
            // package "com.app", "com.app:push" matches but "com.app2" does not.
            if (it.processName != packageName && !it.processName.startsWith("$packageName:")) return@forEach
            // The current process is only marked here, so killing it cannot cut this loop short
            // before the others are ended.
            if (it.pid == myPid) killSelf = true else Process.killProcess(it.pid)
        }
        // Ending the own process is the last step, after every other match has been killed.
        if (killSelf) Process.killProcess(myPid)
    }

    /**
     * 通知媒体库扫描图片，刷新相册
     */
    @JvmStatic
    fun refreshSystemPicture(context: Context, file: File?) {
        if (file == null) return
        MediaScannerConnection.scanFile(context.applicationContext, arrayOf(file.absolutePath), null, null)
    }
}
