package com.ellevik.ybutils.utils.handler

import android.os.Looper
import android.view.View

class HandlerManage private constructor(){
    companion object {
        @JvmStatic
        private val i by lazy { HandlerManage() }

        /**
         * 创建一个Handler（可指定Looper）
         * @param looper Looper管理者
         * @param call 回调
         */
        @JvmStatic
        fun create(looper: Looper, call: Callback): Handler {
            return i.newHandler(looper, call)
        }

        /**
         * 创建一个Handler（可指定Looper）
         * @param looper Looper管理者
         */
        @JvmStatic
        fun create(looper: Looper): Handler {
            return i.newHandler(looper)
        }

        /**
         * 创建一个Handler（默认Looper为主线程）
         * @param call 回调
         */
        @JvmStatic
        fun create(call: Callback): Handler {
            return i.newHandler(call)
        }

        /**
         * 创建一个Handler（默认Looper为主线程）
         */
        @JvmStatic
        fun create(): Handler {
            return i.newHandler(Looper.getMainLooper())
        }

        /**
         * 创建一个Handler
         * 使用系统HandlerCallback
         * @param looper Looper管理者
         * @param call 回调
         */
        @JvmStatic
        fun createForOs(looper: Looper, call: android.os.Handler.Callback): Handler {
            return i.newHandlerForOs(looper, call)
        }

        /**
         * 创建一个Handler
         * 使用系统HandlerCallback
         * @param call 回调
         */
        @JvmStatic
        fun createForOs(call: android.os.Handler.Callback): Handler {
            return i.newHandlerForOs(call)
        }

        /**
         * 创建一个Handler
         * 使用系统HandlerCallback
         * @param call 回调
         */
        @JvmStatic
        fun createForOs(looper: Looper, call: Callback): Handler {
            // Callback is a Handler.Callback, and HandlerX sees it here as a platform callback,
            // not through the custom dispatch path.
            return i.newHandlerForOs(looper, call)
        }

        /**
         * 创建一个Handler
         * 使用系统HandlerCallback
         * @param call 回调
         */
        @JvmStatic
        fun createForOs(call: Callback): Handler {
            // Same as the looper variant; which looper HandlerX uses here depends on HandlerX's
            // own constructor.
            return i.newHandlerForOs(call)
        }

        /**
         * 创建一个Handler
         * 使用系统HandlerCallback
         * Looper为主线程
         */
        @JvmStatic
        fun createForOs(): Handler {
            return i.newHandlerForOs(Looper.getMainLooper())
        }

        /**
         * 创建一个Handler（可指定Looper）
         * @param v 获取线程管理者
         * @param call 回调
         */
        @JvmStatic
        fun create(v: View, call: Callback): Handler {
            return create(getLooper(v), call)
        }

        /**
         * 创建一个Handler（可指定Looper）
         * @param v 获取线程管理者（不设置回调）
         */
        @JvmStatic
        fun create(v: View): Handler {
            return create(getLooper(v))
        }

        /**
         * 先获取线程的Looper来创建Handler（如果Looper为空，则使用主线程Looper）
         * @param call 回调
         * @return 返回Handler
         */
        @JvmStatic
        fun createForMyLooper(call: Callback): Handler {
            // Falls back to the main looper when the calling thread has no looper, for example a
            // plain pool thread, so the returned handler may not run on the caller's thread.
            return Looper.myLooper()?.run {
                create(this, call)
            } ?: create(Looper.getMainLooper(), call)
        }

        /**
         * 先获取线程的Looper来创建Handler（如果Looper为空，则使用主线程Looper）
         * 使用系统HandlerCallback
         * @param call 回调
         * @return 返回Handler
         */
        @JvmStatic
        fun createForOsMyLooper(call: android.os.Handler.Callback): Handler {
            // Same fallback as createForMyLooper, but the callback goes to the platform
            // Handler.Callback path.
            return Looper.myLooper()?.run {
                createForOs(this, call)
            } ?: createForOs(Looper.getMainLooper(), call)
        }

        /**
         * A View's context gives its app main looper; with no context the process main looper is
         * used, so both paths give a main-thread handler.
         */
        private fun getLooper(v: View) = v.context?.run {
            mainLooper
        } ?: Looper.getMainLooper()
    }

    /**
     * Every factory builds a new HandlerX per call; only this holder object is shared, and it is
     * created lazily on first use.
     */
    private fun newHandler(looper: Looper, call: Callback): Handler = HandlerX(looper, call)
    private fun newHandler(looper: Looper): Handler = HandlerX(looper)
    private fun newHandler(call: Callback): Handler = HandlerX(call)
    private fun newHandlerForOs(looper: Looper, call: android.os.Handler.Callback): Handler = HandlerX(looper, call)
    private fun newHandlerForOs(call: android.os.Handler.Callback): Handler = HandlerX(call)
    private fun newHandlerForOs(looper: Looper): Handler = HandlerX(looper)
}
