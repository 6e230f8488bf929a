package com.ellevik.ybutils.utils.handler

import android.os.Looper
import android.os.Message
import androidx.core.util.Consumer
import java.lang.ref.WeakReference
import java.util.concurrent.Callable

/**
 * 消息处理器实现类
 */
class HandlerImpl : android.os.Handler {
    /**
     * Only a weak reference to the custom callback is kept, so once the caller drops it the extra
     * dispatch in dispatchMessage is silently skipped.
     */
    private var mWRCall: WeakReference<com.ellevik.ybutils.utils.handler.Callback?>? = null
    private val call: com.ellevik.ybutils.utils.handler.Callback?
        get() = mWRCall?.get()

    constructor(looper: Looper) : super(looper)
    constructor(looper: Looper, call: android.os.Handler.Callback?) : super(looper, call)
    constructor(call: android.os.Handler.Callback?) : this(Looper.getMainLooper(), call)
    /**
     * The same object is passed to the base class as the platform callback and also held weakly
     * here, so one message can reach it twice: once through the platform path and once through its
     * own dispatchMessage.
     */
    constructor(looper: Looper, call: com.ellevik.ybutils.utils.handler.Callback?) :
            super(looper, call) {
        mWRCall = WeakReference(call)
    }
    constructor(call: com.ellevik.ybutils.utils.handler.Callback?) : this(Looper.getMainLooper(), call)

    /**
     * The base dispatch runs first (posted Runnable, platform callback, then handleMessage); the
     * custom callback only sees the message afterwards.
     */
    override fun dispatchMessage(msg: Message) {
        super.dispatchMessage(msg)
        call?.dispatchMessage(msg)
    }

    /**
     * 异步处理（指定异步的返回结果是否在UI线程中处理）
     * @param executeCall 异步执行回调
     * @param resultCall 异步执行结果回调
     * @param postResult 异步执行结果是否在UI线程
     * @param delayMillis 延时触发
     */
    fun <T> postDelayedAsync(
        executeCall: Callable<T>,
        resultCall: Consumer<T?>,
        postResult: Boolean,
        delayMillis: Long
    ) = postDelayed({
        postAsync(
            executeCall,
            resultCall,
            postResult
        )
    }, delayMillis)
    fun <T> postDelayedAsync(
        executeCall: Consumer<Consumer<T?>>,
        resultCall: Consumer<T?>,
        postResult: Boolean,
        delayMillis: Long
    ) = postDelayed({
        postAsync(
            executeCall,
            resultCall,
            postResult
        )
    }, delayMillis)

    /**
     * These four-argument postAsync overloads only forward to postDelayedAsync with the same
     * arguments.
     */
    fun <T> postAsync(
        executeCall: Callable<T>, resultCall: Consumer<T?>, postResult: Boolean, delayMillis: Long
    ) = postDelayedAsync(executeCall, resultCall, postResult, delayMillis)
    fun <T> postAsync(
        executeCall: Consumer<Consumer<T?>>, resultCall: Consumer<T?>, postResult: Boolean, delayMillis: Long
    ) = postDelayedAsync(executeCall, resultCall, postResult, delayMillis)

    /**
     * 异步处理（指定异步的返回结果是否在UI线程中处理）
     * @param executeCall 异步执行回调
     * @param resultCall 异步执行结果回调
     * @param postResult 异步执行结果是否在UI线程
     */
    fun <T> postAsync(
        executeCall: Callable<T>,
        resultCall: Consumer<T?>,
        postResult: Boolean
    ) = if (postResult) postExecuteAsync(executeCall) { t: T? ->
        post {
            resultCall.accept(
                t
            )
        }
    } else postExecuteAsync(executeCall, resultCall)

    /**
     * With postResult true, resultCall is posted to this handler's looper; otherwise it runs on
     * the thread that hands in the result.
     */
    fun <T> postAsync(
        executeCall: Consumer<Consumer<T?>>,
        resultCall: Consumer<T?>,
        postResult: Boolean
    ) = if (postResult) postExecuteAsync(executeCall) { t: T? ->
        post {
            resultCall.accept(
                t
            )
        }
    } else postExecuteAsync(executeCall, resultCall)

    /**
     * 异步处理
     * @param executeCall 异步执行回调
     * @param resultCall 异步执行结果回调
     * @param delayMillis 延时时间
     */
    fun <T> postDelayedAsync(
        executeCall: Callable<T>,
        resultCall: Consumer<T?>,
        delayMillis: Long
    ) = postDelayedAsync(executeCall, resultCall, true, delayMillis)
    fun <T> postDelayedAsync(
        executeCall: Consumer<Consumer<T?>>,
        resultCall: Consumer<T?>,
        delayMillis: Long
    ) = postDelayedAsync(executeCall, resultCall, true, delayMillis)
    /**
     * A null result from executeCall is passed on as is; an exception thrown by executeCall is
     * printed on the pool thread, so it neither ends the process nor reaches resultCall.
     */
    private fun <T> postExecuteAsync(
        executeCall: Callable<T>, resultCall: Consumer<T?>
    ) = postExecuteAsync({ runnable: Consumer<T?> ->
        val result = try { executeCall.call() } catch (e: Exception) { e.printStackTrace(); return@postExecuteAsync }
        runnable.accept(result)
    }, resultCall)
    /**
     * The result goes to resultCall on whatever thread executeCall calls the consumer from;
     * postAsync wraps resultCall in a post when the result belongs on this handler's looper.
     */
    private fun <T> postExecuteAsync(
        executeCall: Consumer<Consumer<T?>>, resultCall: Consumer<T?>
    ) = postExecuteAsync {
        // Each call of the supplied consumer makes one delivery, so calling it several times
        // delivers several results.
        executeCall.accept { data: T? ->
            resultCall.accept(
                data
            )
        }
    }
    /**
     * Always returns true once execute returns; it does not tell whether the task ran or
     * succeeded.
     */
    private fun postExecuteAsync(executeCall: Runnable) = ThreadPool.get().execute(executeCall)
        .run { true }
    /**
     * The delay runs on this handler's looper first, and only then is the work handed to the pool.
     */
    fun postDelayedAsync(
        executeCall: Runnable, delayMillis: Long
    ) = postDelayed({ postExecuteAsync(executeCall) }, delayMillis)

    fun <T> postAsync(
        executeCall: Callable<T>, resultCall: Consumer<T?>
    ) = postAsync(executeCall, resultCall, true)
    fun <T> postAsync(
        executeCall: Consumer<Consumer<T?>>, resultCall: Consumer<T?>
    ) = postAsync(executeCall, resultCall, true)
    fun <T> postAsync(
        executeCall: Callable<T>, resultCall: Consumer<T?>, delayMillis: Long
    ) = postDelayedAsync(executeCall, resultCall, delayMillis)
    fun <T> postAsync(
        executeCall: Consumer<Consumer<T?>>, resultCall: Consumer<T?>, delayMillis: Long
    ) = postDelayedAsync(executeCall, resultCall, delayMillis)
    /**
     * Runs immediately on the pool, with no result callback.
     */
    fun postAsync(executeCall: Runnable) = postExecuteAsync(executeCall)
    fun postAsync(executeCall: Runnable, delayMillis: Long) = postDelayedAsync(executeCall, delayMillis)
}
