/*
 * Declares a handler contract that mirrors the posting, message, removal and lookup methods of
 * android.os.Handler and adds the async posting of AsyncHandler. It exposes a platform
 * android.os.Handler through getOsHandler and a Handler through getHandler. Callers must guard the
 * members marked RequiresApi with an SDK check: P for token posts and createAsyncForOs, Q for
 * hasCallbacks.
 */
package com.ellevik.ybutils.utils.handler

import android.os.Build
import android.os.Looper
import android.os.Message
import android.util.Printer
import androidx.annotation.RequiresApi

interface Handler : AsyncHandler {
    fun postCheck(looper : Looper?,r : Runnable) : Boolean
    fun postCheck(r : Runnable) : Boolean
    fun post(r: Runnable): Boolean
    fun post(r: Runnable, delayMillis: Long): Boolean
    @RequiresApi(Build.VERSION_CODES.P)
    fun post(r: Runnable, token: Any?, delayMillis: Long): Boolean
    fun postDelayed(r: Runnable, delayMillis: Long): Boolean
    @RequiresApi(Build.VERSION_CODES.P)
    fun postDelayed(r: Runnable, token: Any?, delayMillis: Long): Boolean
    fun postAtFrontOfQueue(r: Runnable): Boolean
    /**
     * As on the platform Handler, uptimeMillis is an absolute time in the SystemClock.uptimeMillis
     * base, unlike the relative delayMillis.
     */
    fun postAtTime(r: Runnable, uptimeMillis: Long): Boolean
    fun postAtTime(r: Runnable, token: Any?, uptimeMillis: Long): Boolean
    fun sendMessage(msg: Message): Boolean
    fun sendEmptyMessage(what: Int): Boolean
    fun sendEmptyMessageDelayed(what: Int, delayMillis: Long): Boolean
    fun sendEmptyMessageAtTime(what: Int, uptimeMillis: Long): Boolean
    fun sendMessageDelayed(msg: Message, delayMillis: Long): Boolean
    fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean
    fun sendMessageAtFrontOfQueue(msg: Message): Boolean

    fun hasMessages(what: Int): Boolean
    fun hasMessages(what: Int, obj: Any?): Boolean
    fun removeMessages(what: Int)
    fun removeMessages(what: Int, obj: Any?)
    fun removeCallbacks(r: Runnable)
    fun removeCallbacks(r: Runnable, token: Any?)
    fun removeCallbacksAndMessages(token: Any?)
    @RequiresApi(Build.VERSION_CODES.Q)
    fun hasCallbacks(r: Runnable): Boolean

    fun obtainMessage(): Message
    fun obtainMessage(what: Int): Message
    fun obtainMessage(what: Int, obj: Any?): Message
    fun obtainMessage(what: Int, arg1: Int, arg2: Int): Message
    fun obtainMessage(what: Int, arg1: Int, arg2: Int, obj: Any?): Message

    /**
     * Returns platform handlers rather than this interface. It requires API level P, the level at
     * which android.os.Handler.createAsync appeared.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    fun createAsyncForOs(looper: Looper): android.os.Handler
    @RequiresApi(Build.VERSION_CODES.P)
    fun createAsyncForOs(looper: Looper, callback: android.os.Handler.Callback): android.os.Handler

    fun dump(pw: Printer, prefix: String)

    fun getLooper() : Looper

    fun getOsHandler() : android.os.Handler
    fun getHandler() : Handler
}
