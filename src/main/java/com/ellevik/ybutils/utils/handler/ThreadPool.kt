/*
 * Runs background tasks on one shared, lazily built ThreadPoolExecutor reached through get(). Up
 * to 8 daemon threads take work from a 128-slot queue, and idle threads end after 30 seconds, core
 * ones included.
 */
package com.ellevik.ybutils.utils.handler

import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.JvmStatic

class ThreadPool {
    companion object{
        /** 核心线程 */
        private const val CORE_POOL_SIZE = 2
        /** 最大线程 */
        private const val MAX_POOL_SIZE = 8
        /** 存活时间(秒) */
        private const val KEEP_ALIVE_SECONDS = 30L
        /** 任务队列(阻塞) */
        private val TASK_QUEUE: BlockingQueue<Runnable> = LinkedBlockingQueue<Runnable>(128)

        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls to get() still build
         * only one instance.
         */
        private val i by lazy { ThreadPool() }

        /** 获取 */
        @JvmStatic
        fun get() = i
    }
    /** 线程池(内置) */
    private val mPool = ThreadPoolExecutor(
        CORE_POOL_SIZE, MAX_POOL_SIZE,
        KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, TASK_QUEUE,
        //线程名称工厂
        NamedThreadFactory(),
        //拒绝策略(丢弃队列中最旧的任务，然后重试执行)
        ThreadPoolExecutor.DiscardOldestPolicy()
    ).apply {
        // 允许核心线程超时，核心线程在超时后也能被回收
        allowCoreThreadTimeOut(true)
    }

    /** 提交任务 */
    fun execute(run: Runnable?) {
        // A null task is ignored here, because ThreadPoolExecutor.execute would throw on it.
        if (run == null) return
        // A task starts a thread while fewer than 2 exist and otherwise waits in the queue. With
        // 128 tasks waiting, more threads start, up to 8. Past that, the oldest queued task is
        // discarded. After shutdown, tasks are dropped silently.
        mPool.execute(run)
    }

    /** 获取线程池 */
    fun getExecutorService(): ExecutorService = mPool
    /** 不再接收新任务，已提交的任务执行完后关闭线程池 */
    fun shutdown() = mPool.shutdown()

    private class NamedThreadFactory : ThreadFactory {
        // Atomic because threads may be created concurrently. Names run ybutils-async-1, -2 and
        // onward.
        private val count = AtomicInteger(1)
        override fun newThread(r: Runnable): Thread {
            val name = "ybutils-async-${count.getAndIncrement()}"
            return Thread(r, name).apply {
                //后台线程
                isDaemon = true
            }
        }
    }
}
