/*
 * Runs a singly linked chain of loggers in which each node's write either handles the entry, which
 * stops the walk, or passes it on to nextLogger. Each node's optional end callback gets its
 * loggerId and fires only after the nodes it passed to have finished.
 */
package com.ellevik.ybutils.utils.design

import androidx.core.util.Consumer

/**
 * 日志基类
 * 配合 [ResponsibilityManage] 可以批量执行
 */
abstract class AbsLogger {
    /**
     * 日志id
     */
    var loggerId = 0L

    /**
     * 下一条日志
     */
    var nextLogger : AbsLogger? = null

    /**
     * 结束回调
     */
    private var endCall : Consumer<Long>? = null

    constructor(){}

    constructor(loggerId : Long) {
        this.loggerId = loggerId
    }

    constructor(loggerId : Long,nextLogger : AbsLogger?) {
        this.loggerId = loggerId
        this.nextLogger = nextLogger
    }

    constructor(loggerId : Long,nextLogger : AbsLogger?,endCall : Consumer<Long>?) {
        this.loggerId = loggerId
        this.nextLogger = nextLogger
        this.endCall = endCall
    }

    override fun toString(): String {
        return "AbsLogger{" +
                "loggerId=" + loggerId +
                ", nextLogger=" + nextLogger +
                ", endCall=" + endCall +
                '}'
    }

    /** 具体写入逻辑 */
    abstract fun write() : Boolean

    /**
     * 启动日志 >> 传递日志
     */
    fun runLogger() {
        if (write()) {
            checkFinish()
            return
        }
        // When write returns false, the end callback still fires, but only after the rest of the
        // chain has run. For example, if A returns false and B returns true, B's id is reported
        // first, then A's.
        nextLogger()
    }

    internal fun nextLogger() {
        nextLogger?.runLogger()
        checkFinish()
    }

    /**
     * Reports this logger's end, whether or not a next logger exists.
     */
    private fun checkFinish() {
        endCall?.accept(loggerId)
    }

    fun setLoggerEndFinishCall(endCall : Consumer<Long>?) {
        this.endCall = endCall
    }
}
