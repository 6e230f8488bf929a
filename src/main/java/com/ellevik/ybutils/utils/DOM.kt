/*
 * Broadcasts an integer id and an optional payload to every registered OnResultListener through
 * one shared instance. Listeners are kept in a copy-on-write list, so a listener can register or
 * unregister while a broadcast is running without disturbing that broadcast's loop. setResult
 * calls listeners directly on the caller's thread. setResultByIO and setResultByPost snapshot the
 * list and replay it through an RxJava Observable observed on the IO scheduler or the Android main
 * thread. Each delayed overload hands the matching immediate call to mHandler.postDelayed, so the
 * listener list is read only when that call finally runs.
 */
package com.ellevik.ybutils.utils

import com.ellevik.ybutils.utils.handler.Handler
import com.ellevik.ybutils.utils.handler.HandlerManage

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Note：数据传递类
 */
class DOM private constructor() {
    companion object {
        @JvmStatic
        private val i by lazy { DOM() }

        @JvmStatic
        val instance get() = i
    }

    /**
     * This handler is shared by all three delayed overloads; each one posts a lambda here that
     * re-enters the immediate overload.
     */
    private val mHandler : Handler = HandlerManage.create()

    /**
     * 注册监听
     */
    private val listenerList = CopyOnWriteArrayList<OnResultListener>()

    /**
     * @param   id          唯一标识
     * @param   data        传递数据
     * @param   scheduler   切换observeOn线程
     */
    @Synchronized
    private fun setResultByObs(id : Int, data : Any? = null, scheduler : Scheduler) {

        // onFail is reached only through the Observer's onError; an exception thrown by a listener
        // is caught in onNext instead, so the remaining listeners still receive the event.
        observable(scheduler, object : OnObserverResultCall {
            override fun onSuccess(l : OnResultListener) { l.onResult(id, data) }
            override fun onFail(message : String?, e : Throwable) { e.printStackTrace() }
        })
    }

    /**
     * 通知所有结果已回调（当前线程)
     * @param   id          唯一标识
     * @param   data        传递数据
     */
    @Synchronized
    fun setResult(id : Int, data : Any? = null) {
        // A listener that throws here propagates to the caller and skips the listeners after it,
        // unlike the Rx paths.
        listenerList.forEach {
            it.onResult(id, data)
        }
    }

    @Synchronized
    fun setResult(id : Int, data : Any? = null, delayMillis : Long) {
        // The lambda calls the plain setResult, so listeners run on whichever thread mHandler
        // executes its posts on, not on the caller's thread.
        mHandler.postDelayed({ setResult(id, data) }, delayMillis)
    }

    /**
     * 通知所有结果已回调（当前线程)
     * (方便调用方使用了)
     * @param   id          唯一标识
     */
    @Synchronized
    fun setResult(id : Int) { setResult(id, null) }

    /**
     * 通知所有结果已回调（Schedulers.io线程)
     * @param   id          唯一标识
     * @param   data        传递数据
     */
    @Synchronized
    fun setResultByIO(id : Int, data : Any? = null) {
        val scheduler = Schedulers.io()
        setResultByObs(id, data, scheduler)
    }

    @Synchronized
    fun setResultByIO(id : Int, data : Any? = null, delayMillis : Long) {
        mHandler.postDelayed({ setResultByIO(id, data) }, delayMillis)
    }

    /**
     * 通知所有结果已回调（Schedulers.io线程)
     * (方便调用方使用了)
     * @param   id          唯一标识
     */
    @Synchronized
    fun setResultByIO(id : Int) { setResultByIO(id, null) }

    /**
     * 通知所有结果已回调（主线程)
     * @param   id          唯一标识
     * @param   data        传递数据
     */
    @Synchronized
    fun setResultByPost(id : Int, data : Any? = null) {
        val scheduler = AndroidSchedulers.mainThread()
        setResultByObs(id, data, scheduler)
    }

    @Synchronized
    fun setResultByPost(id : Int, data : Any? = null, delayMillis : Long) {
        mHandler.postDelayed({ setResultByPost(id, data) }, delayMillis)
    }

    /**
     * 通知所有结果已回调（主线程)
     * (方便调用方使用了)
     * @param   id          唯一标识
     */
    @Synchronized
    fun setResultByPost(id : Int) { setResultByPost(id, null) }

    /**
     * 注册當前結果監聽
     */
    fun registerResult(mOnResultListener : OnResultListener) : Boolean {
        // Duplicates are rejected by the listener's equals, so registering the same object twice
        // returns false and it is still notified only once per broadcast.
        if (listenerList.contains(mOnResultListener)) return false
        return listenerList.add(mOnResultListener)
    }

    /**
     * 解除注册數據監聽
     */
    fun unRegisterResult(mOnResultListener : OnResultListener) : Boolean {
        // Returns false when the listener was not registered.
        return listenerList.remove(mOnResultListener)
    }

    /**
     * 清空所有監聽
     */
    fun clear() { listenerList.clear() }

    private fun observable(scheduler : Scheduler, call : OnObserverResultCall) {
        // toTypedArray takes a snapshot, so listeners added after this point miss this broadcast;
        // with no listeners, the Observable completes at once and nothing is delivered.
        Observable.fromArray(*listenerList.toTypedArray())
                    .subscribeOn(Schedulers.io())
                    .observeOn(scheduler) //消费线程
                    .unsubscribeOn(scheduler)
                    .subscribe(object : Observer<OnResultListener> {
                        override fun onSubscribe(d: Disposable) {}

                        override fun onNext(l : OnResultListener) {
                            try {
                                call.onSuccess(l)
                            }catch (e : Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(e : Throwable) {
                            try {
                                call.onFail(e.message, e)
                            }catch (e : Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onComplete() {}
                    })
    }

    private interface OnObserverResultCall {
        fun onSuccess(l : OnResultListener)
        fun onFail(message : String?, e : Throwable)
    }

    /**
     * Because data defaults to null, a caller holding this interface can invoke onResult with only
     * an id.
     */
    interface OnResultListener {
        fun onResult(id : Int, data : Any? = null)
    }
}
