package com.ellevik.ybutils.utils.handler

import android.os.Message

/**
 * Joins Handler.Callback and dispatchMessage under one type so both can be supplied together.
 */
interface Callback : android.os.Handler.Callback {
    /**
     * Return true if no further handling is desired
     */
    override fun handleMessage(msg: Message): Boolean

    fun dispatchMessage(msg: Message)
}
