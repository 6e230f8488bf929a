/*
 * Adapts Handler callbacks to subclass hooks that also receive an optional data object. The data
 * is held only weakly, so the adapter does not keep it alive and hooks may see null. By default
 * both hooks do nothing, and handleMessage returns false.
 */
package com.ellevik.ybutils.utils.handler

import android.os.Message
import java.lang.ref.WeakReference

abstract class CallbackAdapter<T> @JvmOverloads constructor(data : T? = null) : Callback {
    private val mWeakReferenceData = WeakReference(data)

    override fun handleMessage(msg: Message) =
        handleMessage(msg,mWeakReferenceData.get())

    override fun dispatchMessage(msg: Message) =
        dispatchMessage(msg,mWeakReferenceData.get())

    fun getData() = mWeakReferenceData.get()

    open fun handleMessage(msg: Message, data : T ?) = false

    open fun dispatchMessage(msg: Message,data : T ?) {}
}
