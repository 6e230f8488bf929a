/*
 * Wraps a platform handler held in mImpl behind this package's Handler interface, so callers get
 * one type that posts to a Looper's queue and also offers async post methods. The five
 * constructors build mImpl from a looper, a callback or both, and after that almost every call is
 * forwarded to it unchanged. The class adds its own logic in a few places. postCheck runs work
 * inline when the caller is already on the target looper's thread. The two-argument post picks
 * postDelayed or post by the sign of the delay. createAsyncForOs builds a separate platform async
 * handler.
 */
package com.ellevik.ybutils.utils.handler

import android.os.Build
import android.os.Looper
import android.os.Message
import android.util.Printer

import androidx.annotation.RequiresApi
import androidx.core.util.Consumer

import java.util.concurrent.Callable

/**
 * 扩展的自定义Handler
 * 支持异步 [postDelayedAsync][postAsync]
 */
class HandlerX : Handler {
    /**
     * Set exactly once by whichever constructor runs. It is an android.os.Handler, since
     * getOsHandler returns it as one, and its queue receives every post and message sent through
     * this class.
     */
    private val mImpl: HandlerImpl

    /** @see android.os.Handler.Handler */
    constructor(looper: Looper, call: Callback) { mImpl = HandlerImpl(looper, call) }
    /** @see android.os.Handler.Handler */
    constructor(looper: Looper, call: android.os.Handler.Callback) { mImpl = HandlerImpl(looper, call) }
    /** @see android.os.Handler.Handler */
    constructor(call: android.os.Handler.Callback) { mImpl = HandlerImpl(call) }
    /** @see android.os.Handler.Handler */
    constructor(looper: Looper) { mImpl = HandlerImpl(looper) }
    /** @see android.os.Handler.Handler */
    constructor(call: Callback) { mImpl = HandlerImpl(call) }

    /** [mImpl]借鉴，源自[android.os.Handler.Handler] */
    override fun getLooper() = mImpl.getLooper()
    /** [mImpl]借鉴，源自[android.os.Handler.handler] */
    override fun getOsHandler(): android.os.Handler = mImpl
    /**
     * Returns the wrapper itself, unlike getOsHandler, which exposes the inner platform handler.
     * Posts made through either one land in the same queue.
     */
    override fun getHandler() = this
    /**
     * r runs at once, returning true, when the calling thread is looper's thread (this handler's
     * looper when null); from any other thread, with or without a Looper, r goes into this
     * handler's queue.
     */
    override fun postCheck(looper: Looper?, r: Runnable): Boolean {
        //源自: [android.os.Handler.Handler]线程校验
        if (Looper.myLooper() == (looper ?: getLooper())) { r.run(); return true }
        // Reached from any thread other than the target looper's. The task is queued through post,
        // which goes to mImpl, so the Boolean here comes from post and does not mean r has run.
        return post(r)
    }
    /**
     * Passes a null looper, so r runs inline only on this handler's own looper thread.
     */
    override fun postCheck(r: Runnable) = postCheck(null, r)
    /**
     * Each async overload only forwards to mImpl. In the Callable form the work returns T. In the
     * Consumer<Consumer<T?>> form the work receives a Consumer<T?> instead of returning a value.
     * postResult is passed through unchanged.
     */
    override fun <T> postAsync(
        executeCall: Callable<T>,
        resultCall: Consumer<T?>,
        postResult: Boolean
    ) = mImpl.postAsync(executeCall, resultCall, postResult)
    override fun <T> postAsync(
        executeCall: Consumer<Consumer<T?>>,
        resultCall: Consumer<T?>,
        postResult: Boolean
    ) = mImpl.postAsync(executeCall, resultCall, postResult)
    /**
     * Delayed variants pass delayMillis on as given. Unlike post(r, delayMillis), HandlerX does
     * not check its sign here.
     */
    override fun <T> postDelayedAsync(
        executeCall: Callable<T>,
        resultCall: Consumer<T?>,
        postResult: Boolean,
        delayMillis: Long
    ) = mImpl.postDelayedAsync(executeCall, resultCall, postResult, delayMillis)
    override fun <T> postDelayedAsync(
        executeCall: Consumer<Consumer<T?>>,
        resultCall: Consumer<T?>,
        postResult: Boolean,
        delayMillis: Long
    ) = mImpl.postDelayedAsync(executeCall, resultCall, postResult, delayMillis)
    override fun <T> postAsync(
        executeCall: Callable<T>,
        resultCall: Consumer<T?>,
        postResult: Boolean,
        delayMillis: Long
    ) = mImpl.postAsync(executeCall, resultCall, postResult, delayMillis)
    override fun <T> postAsync(
        executeCall: Consumer<Consumer<T?>>,
        resultCall: Consumer<T?>,
        postResult: Boolean,
        delayMillis: Long
    ) = mImpl.postAsync(executeCall, resultCall, postResult, delayMillis)
    /**
     * These shorter overloads omit postResult and leave its handling to mImpl.
     */
    override fun <T> postAsync(executeCall: Callable<T>, resultCall: Consumer<T?>) = mImpl.postAsync(executeCall, resultCall)
    override fun <T> postAsync(executeCall: Consumer<Consumer<T?>>, resultCall: Consumer<T?>) = mImpl.postAsync(executeCall, resultCall)
    override fun <T> postDelayedAsync(executeCall: Callable<T>, resultCall: Consumer<T?>, delayMillis: Long) = mImpl.postDelayedAsync(executeCall, resultCall, delayMillis)
    override fun <T> postDelayedAsync(executeCall: Consumer<Consumer<T?>>, resultCall: Consumer<T?>, delayMillis: Long) = mImpl.postDelayedAsync(executeCall, resultCall, delayMillis)
    override fun <T> postAsync(executeCall: Callable<T>, resultCall: Consumer<T?>, delayMillis: Long) = mImpl.postAsync(executeCall, resultCall, delayMillis)
    override fun <T> postAsync(executeCall: Consumer<Consumer<T?>>, resultCall: Consumer<T?>, delayMillis: Long) = mImpl.postAsync(executeCall, resultCall, delayMillis)
    /**
     * The Runnable forms carry work with no result, so there is no resultCall.
     */
    override fun postAsync(executeCall: Runnable) = mImpl.postAsync(executeCall)
    override fun postDelayedAsync(executeCall: Runnable, delayMillis: Long) = mImpl.postDelayedAsync(executeCall, delayMillis)
    override fun postAsync(executeCall: Runnable, delayMillis: Long) = mImpl.postAsync(executeCall, delayMillis)

    /**
     * [mImpl]借鉴，源自[android.os.Handler.post]
     * 封装后适应任何延迟时长
     * */
    override fun post(r: Runnable) = mImpl.post(r)
    /**
     * Chooses by sign: a delayMillis of 500 goes to postDelayed(r, 500), while 0 or -20 falls to
     * plain post(r), so a non-positive delay behaves as no delay.
     */
    override fun post(r: Runnable, delayMillis: Long) = if (delayMillis > 0) postDelayed(r,  delayMillis) else post(r)
    @RequiresApi(Build.VERSION_CODES.P)
    override fun post(r: Runnable, token: Any?, delayMillis: Long) = mImpl.postDelayed(r, token, delayMillis)
    override fun postDelayed(r: Runnable, delayMillis: Long) = mImpl.postDelayed(r, delayMillis)
    @RequiresApi(Build.VERSION_CODES.P)
    override fun postDelayed(r: Runnable, token: Any?, delayMillis: Long) = mImpl.postDelayed(r, token, delayMillis)

    /**
     * These posts skip the sign check used above. postAtTime takes an absolute uptimeMillis rather
     * than a relative delay.
     */
    override fun postAtFrontOfQueue(r: Runnable) = mImpl.postAtFrontOfQueue(r)
    override fun postAtTime(r: Runnable, uptimeMillis: Long) = mImpl.postAtTime(r, uptimeMillis)
    override fun postAtTime(r: Runnable, token: Any?, uptimeMillis: Long) = mImpl.postAtTime(r, token, uptimeMillis)

    /**
     * The message sends and queries below forward unchanged, so their results and their matching
     * on what and obj follow mImpl.
     */
    override fun sendMessage(msg: Message) = mImpl.sendMessage(msg)

    override fun sendEmptyMessage(what: Int) = mImpl.sendEmptyMessage(what)
    override fun sendEmptyMessageDelayed(what: Int, delayMillis: Long) = mImpl.sendEmptyMessageDelayed(what, delayMillis)
    override fun sendEmptyMessageAtTime(what: Int, uptimeMillis: Long) = mImpl.sendEmptyMessageAtTime(what, uptimeMillis)

    override fun sendMessageDelayed(msg: Message, delayMillis: Long) = mImpl.sendMessageDelayed(msg, delayMillis)
    override fun sendMessageAtTime(msg: Message, uptimeMillis: Long) = mImpl.sendMessageAtTime(msg, uptimeMillis)
    override fun sendMessageAtFrontOfQueue(msg: Message) = mImpl.sendMessageAtFrontOfQueue(msg)

    override fun hasMessages(what: Int) = mImpl.hasMessages(what)
    override fun hasMessages(what: Int, obj: Any?) = mImpl.hasMessages(what, obj)

    override fun removeMessages(what: Int) = mImpl.removeMessages(what)
    override fun removeMessages(what: Int, obj: Any?) = mImpl.removeMessages(what, obj)

    /**
     * Guarded for API level Q and up, while the hasMessages calls have no such guard.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    override fun hasCallbacks(r: Runnable) = mImpl.hasCallbacks(r)

    override fun removeCallbacks(r: Runnable) = mImpl.removeCallbacks(r)
    override fun removeCallbacks(r: Runnable, token: Any?) = mImpl.removeCallbacks(r, token)
    /**
     * With the platform handler's behaviour, a null token removes every pending callback and
     * message in mImpl's queue.
     */
    override fun removeCallbacksAndMessages(token: Any?) = mImpl.removeCallbacksAndMessages(token)

    /**
     * 返回一个新的[Message]
     */
    override fun obtainMessage() = mImpl.obtainMessage()
    override fun obtainMessage(what: Int) = mImpl.obtainMessage(what)
    override fun obtainMessage(what: Int, obj: Any?) = mImpl.obtainMessage(what, obj)
    override fun obtainMessage(what: Int, arg1: Int, arg2: Int) = mImpl.obtainMessage(what, arg1, arg2)
    override fun obtainMessage(what: Int, arg1: Int, arg2: Int, obj: Any?) = mImpl.obtainMessage(what, arg1, arg2, obj)

    /**
     * Does not use mImpl. It builds a new platform handler on the given looper whose messages are
     * not held back by synchronous barriers, so anything posted to it is separate from this
     * instance.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    override fun createAsyncForOs(looper: Looper) = android.os.Handler.createAsync(looper)
    @RequiresApi(Build.VERSION_CODES.P)
    override fun createAsyncForOs(looper: Looper, callback: android.os.Handler.Callback) = android.os.Handler.createAsync(looper, callback)

    /**
     * [mImpl]借鉴，源自[android.os.Handler.dump]
     * */
    override fun dump(pw: Printer, prefix: String) = mImpl.dump(pw, prefix)
}
