/*
 * Keeps one shared registry of logger chains keyed by id, reached through get(). addLogger either
 * registers a chain head or links a logger onto the tail of an existing chain. It also wraps the
 * head's end callback, so that when the head finishes, the global listeners and a one-shot per-id
 * callback run and the id is dropped.
 */
package com.ellevik.ybutils.utils.design

import androidx.core.util.Consumer
import com.ellevik.ybutils.utils.ObjUtils
import com.ellevik.ybutils.utils.log.LogUtil
import java.util.ArrayList
import java.util.HashMap

/**
 * 责任链设计模式管理
 */
class ResponsibilityManage {
    companion object {
        private const val TAG = "ResponsibilityManageTAG"
        @JvmStatic
        private val i : ResponsibilityManage by lazy { ResponsibilityManage() }
        @JvmStatic
        fun get(): ResponsibilityManage {
            return i
        }
    }

    /**
     * Scales Math.random(), which lies in [0, 1), by Long.MAX_VALUE and converts the result with
     * ObjUtils.parseLong. It draws again while that id is already registered.
     */
    private fun createId() : Long {
        val newId = ObjUtils.parseLong(Math.random() * Long.MAX_VALUE)
        // On a collision a new id is made.
        if (haveLogger(newId)) return createId()
        return newId
    }

    /**
     * Registered chain heads by id; each entry is removed when its head's end callback fires.
     */
    private val mLoggerMap : MutableMap<Long,AbsLogger> = HashMap()
    private val mEndFinishCall : MutableMap<Long,Consumer<Long>> = HashMap()
    private val mOnLoggerFinishList : MutableList<Consumer<Long>> = ArrayList()

    fun addOnLoggerFinishListener(listener : Consumer<Long>) {
        mOnLoggerFinishList.add(listener)
    }

    fun removeOnLoggerFinishListener(listener : Consumer<Long>) {
        mOnLoggerFinishList.remove(listener)
    }

    /**
     * Returns false for an unregistered id. Otherwise it runs the chain from its head and returns
     * true once any finish callbacks have run.
     */
    fun runLogger(loggerId : Long) : Boolean{
        if (!haveLogger(loggerId)) return false
        val logger = mLoggerMap[loggerId] ?: return false
        logger.runLogger()
        return true
    }

    /**
     * 添加日志
     * @param loggerId :id
     * @param logger : 日志
     * @param finishCall : 完成后回调
     * @param append
     *   true  : 需指定日志id，再次添加时自动填充
     *   false : 新建日志
     * @return 错误情况返回0，其它返回id
     */
    @JvmOverloads
    fun addLogger(loggerId : Long = 0L,logger : AbsLogger?,finishCall : Consumer<Long>? = null, append : Boolean = true) : Long{
        logger ?: return 0L
        // An explicit positive loggerId wins, then the logger's own positive id, then a fresh
        // random one. For example, addLogger(0, logger with id 5) uses 5.
        val newId = when {
            loggerId > 0L -> loggerId
            logger.loggerId <= 0L -> createId()
            else -> logger.loggerId
        }

        // With append true and the id registered, the logger is linked to the chain's tail and the
        // id is returned at once. Its loggerId and end callback are left untouched, and finishCall
        // is ignored.
        if (append && haveLogger(newId) && appendLogger(newId,logger)) return newId

        logger.loggerId = newId
        // On finish, global listeners run first, then the per-id callback once, and then the id is
        // unregistered. A throwing per-id callback is only printed. The listeners are read from a
        // copy, so one may remove itself while it is called.
        logger.setLoggerEndFinishCall {
            mOnLoggerFinishList.toList().forEach {
                c -> c.accept(it)
            }
            try {
                mEndFinishCall[it]?.accept(it)
                LogUtil.d(TAG,"addLogger -> addFinishCall -> next loggerId:%s",it)
            }catch (e : Exception) {
                e.printStackTrace()
            }finally {
                mEndFinishCall.remove(it)
            }
            mLoggerMap.remove(it)
            LogUtil.d(TAG,"addLogger -> addFinishCall -> loggerId:%s",it)
        }

        mLoggerMap[newId] = logger
        // A null finishCall leaves any callback already stored for this id in place.
        if (null != finishCall) mEndFinishCall[newId] = finishCall

        LogUtil.d(TAG,"addLogger -> loggerId:%s, newId:%s, logger:%s", loggerId,newId,logger)
        return newId
    }

    /**
     * Skips the registered head's own write and runs the loggers after it. It then fires the
     * head's end callback, which unregisters the id.
     */
    fun nextLogger(loggerId : Long) : Boolean{
        if (!haveLogger(loggerId)) return false
        val logger = mLoggerMap[loggerId] ?: return false
        logger.nextLogger()
        LogUtil.d(TAG,"nextLogger -> loggerId:%s",loggerId)
        return true
    }

    fun appendLogger(appendId : Long,appendLogger : AbsLogger) : Boolean{
        return if (haveLogger(appendId)) {
            appendLogger(mLoggerMap[appendId],appendLogger)
            LogUtil.d(TAG,"appendLogger suc -> appendId:%s, appendLogger:%s", appendId,appendLogger)
            true
        }else{
            LogUtil.d(TAG,"appendLogger fail -> appendId:%s, appendLogger:%s", appendId,appendLogger)
            false
        }
    }

    fun haveLogger(loggerId : Long): Boolean {
        return mLoggerMap.containsKey(loggerId)
    }

    /**
     * 追加日志
     */
    private fun appendLogger(logger: AbsLogger?, appendLogger: AbsLogger){
        // Walks nextLogger links recursively to the last node and attaches appendLogger there. A
        // null start does nothing.
        logger ?: return
        val next = logger.nextLogger
        if (next == null){
            logger.nextLogger = appendLogger
            return
        }
        appendLogger(next,appendLogger)
    }
}
