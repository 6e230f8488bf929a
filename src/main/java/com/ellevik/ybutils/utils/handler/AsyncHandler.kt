/*
 * Declares overloads that run work off the calling thread and hand its result to a Consumer<T?>.
 * The work is given either as a Callable whose return value is the result, or as a Consumer that
 * receives a Consumer<T?> for the result. Within each family the overloads differ only in whether
 * they take postResult and delayMillis. The Runnable forms carry no result, and every method
 * returns a Boolean.
 */
package com.ellevik.ybutils.utils.handler

import androidx.core.util.Consumer
import java.util.concurrent.Callable

interface AsyncHandler {
    /**
     * 发送异步的消息内容-指定延迟时间
     * @param executeCall : 子线程回调
     * @param resultCall : 回到主线程的回调
     * @param delayMillis : 延迟执行事件
     */
    fun <T> postAsync(
        executeCall: Callable<T>,
        resultCall: Consumer<T?>,
        delayMillis: Long
    ): Boolean

    /**
     * Same as the Callable form above, except the work is handed a Consumer<T?> and reports its
     * result by calling it rather than by returning it.
     */
    fun <T> postAsync(
        executeCall: Consumer<Consumer<T?>>,
        resultCall: Consumer<T?>,
        delayMillis: Long
    ): Boolean

    /**
     * postResult decides whether resultCall runs on the handler's looper or on the worker thread.
     */
    fun <T> postAsync(
        executeCall: Callable<T>,
        resultCall: Consumer<T?>,
        postResult: Boolean,
        delayMillis: Long
    ): Boolean

    fun <T> postAsync(
        executeCall: Consumer<Consumer<T?>>,
        resultCall: Consumer<T?>,
        postResult: Boolean,
        delayMillis: Long
    ): Boolean

    fun <T> postDelayedAsync(
        executeCall: Callable<T>,
        resultCall: Consumer<T?>,
        delayMillis: Long
    ): Boolean

    fun <T> postDelayedAsync(
        executeCall: Consumer<Consumer<T?>>,
        resultCall: Consumer<T?>,
        delayMillis: Long
    ): Boolean

    fun <T> postAsync(
        executeCall: Callable<T>,
        resultCall: Consumer<T?>
    ): Boolean

    fun <T> postAsync(
        executeCall: Consumer<Consumer<T?>>,
        resultCall: Consumer<T?>
    ): Boolean

    fun <T> postAsync(
        executeCall: Callable<T>,
        resultCall: Consumer<T?>,
        postResult:Boolean
    ): Boolean

    fun <T> postAsync(
        executeCall: Consumer<Consumer<T?>>,
        resultCall: Consumer<T?>,
        postResult:Boolean
    ): Boolean

    fun <T> postDelayedAsync(
        executeCall: Callable<T>,
        resultCall: Consumer<T?>,
        postResult:Boolean,
        delayMillis: Long
    ): Boolean

    fun <T> postDelayedAsync(
        executeCall: Consumer<Consumer<T?>>,
        resultCall: Consumer<T?>,
        postResult:Boolean,
        delayMillis: Long
    ): Boolean

    /**
     * These Runnable forms take work with no result callback, optionally with a delayMillis.
     */
    fun postAsync(
        executeCall: Runnable,
        delayMillis: Long
    ): Boolean

    fun postDelayedAsync(
        executeCall: Runnable,
        delayMillis: Long
    ): Boolean

    fun postAsync(
        executeCall: Runnable
    ): Boolean
}
