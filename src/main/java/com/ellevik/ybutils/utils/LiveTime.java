/*
 * Runs heartbeat tasks keyed by int id through one shared singleton. Each id maps to a
 * LiveRunnable. Once started, it posts itself as a Handler message, asks the registered listeners
 * on each tick, and reschedules itself after its interval. A tick judges liveness from the last
 * tick time plus the interval plus a grace margin, and optionally from a total lifetime counted
 * from creation; when that test fails the id is stopped. The update methods should come before
 * startLiveTime because they reset an entry's creation and last-tick times. checkLiveTime restarts
 * dead ids or, when forced, stops them, and releaseLiveTime stops and forgets them, with listeners
 * told onCreate, onLiveTime, onStop and onDestroy along the way.
 */
package com.ellevik.ybutils.utils;

import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.ellevik.ybutils.utils.handler.Handler;
import com.ellevik.ybutils.utils.handler.HandlerManage;
import com.ellevik.ybutils.utils.log.LogUtil;
import com.ellevik.ybutils.utils.time.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 此类用于后台保持程序运行时长
 */
@SuppressWarnings({"unused", "DuplicateExpressions"})
public class LiveTime {
    private static final String TAG = "LiveTimeTAG";
    
    // Shared fallback handler for every id; createHandler overwrites it with any run's own
    // handler, so the last handler bound to some id becomes the default for ids started without
    // one.
    private Handler mCreateHandler;
    
    // Holder class initialised on first use of get(), so the single instance is built lazily and
    // the JVM's class initialisation makes that creation thread-safe.
    private static final class SingletonHolder {
        private static final LiveTime INSTANCE = new LiveTime();
    }
    
    private LiveTime(){}
    
    public static LiveTime get() {
        return SingletonHolder.INSTANCE;
    }
    
    @NonNull
    private Handler createHandler(LiveRunnable run) {
        if (run != null && run.getHandler() != null) mCreateHandler = run.getHandler();
        if (mCreateHandler == null) mCreateHandler = HandlerManage.create();
        return mCreateHandler;
    }
    
    // Per-id state: timing values in milliseconds plus the handler its messages go to. Its own
    // run() does nothing; only the subclass from newLiveRunnable drives ticks.
    private static class LiveRunnable implements Runnable {
        private int id;
        private Handler handler;
        /**
         * Delay between ticks, 10000 ms unless changed.
         */
        private long liveTimeInterval = 10000;
        /**
         * Total lifetime counted from createTime; 0 or less means isLive applies no lifetime
         * limit.
         */
        private long liveTime = 0;
        private long createTime;
        /**
         * Grace added after an interval before a missed tick counts as dead; -1 means not computed
         * yet.
         */
        private long maxWaitOverLiveTime = -1;
        /**
         * Set once the grace comes from setMaxWaitOverLiveTimeMilliseconds, after which interval
         * changes no longer recompute it.
         */
        private boolean isFromUserByMaxWaitOver = false;
        /**
         * Whether a tick that finds the run alive posts the next one.
         */
        private boolean isRunnable;
        /**
         * Time of the last alive tick or of the last start; stop sets it to 0, which pushes the
         * isLive deadline into the past.
         */
        private long lastLiveTime;
        
        public LiveRunnable() {}
        
        @Override
        public void run() {}
        
        public int getId() {
            return id;
        }
        
        public void setId(int id) {
            this.id = id;
        }
        
        public Handler getHandler() {
            return handler;
        }
        
        public void setHandler(Handler handler) {
            this.handler = handler;
        }
        
        /**
         * @return 获取存活间隔时间(毫秒)
         */
        public long getLiveTimeMillisecondsInterval() {
            return liveTimeInterval;
        }
        
        /**
         * 设置存活间隔时间(秒)
         * @param second    时间
         */
        public void setLiveTimeIntervalSecond(long second) {
            setLiveTimeIntervalMilliseconds(second * 1000);
        }
        
        /**
         * 设置存活间隔时间(毫秒)
         * @param milliseconds  时间
         */
        public void setLiveTimeIntervalMilliseconds(long milliseconds) {
            // Unless the caller set the grace, it is reset to -1 and recomputed from the new
            // interval, e.g. 20000 ms gives ObjUtils.parseLong(2000.0).
            liveTimeInterval = milliseconds;
            if(!isFromUserByMaxWaitOver){
                maxWaitOverLiveTime = -1;
                createMaxWaitOverLiveTime();
            }
        }
        
        /**
         * 获取创建该服务时时间
         * @return 毫秒
         */
        public long getCreateTime() {
            return createTime;
        }
    
        void createTime(){
            createTime = DateTime.currentTimeMillis();
        }
        
        /**
         * special卡时间溢出(毫秒)
         * @return 毫秒
         */
        public long getMaxWaitOverLiveTimeMilliseconds() {
            return maxWaitOverLiveTime;
        }
    
        /**
         * special卡时间溢出(毫秒)
         * @param ts  毫秒
         */
        public void setMaxWaitOverLiveTimeMilliseconds(long ts) {
            // A caller-set grace wins over later interval changes, and any value is kept as given.
            isFromUserByMaxWaitOver = true;
            maxWaitOverLiveTime = ts;
        }
    
        /**
         * 生成默认突发卡时间(毫秒)
         */
        void createMaxWaitOverLiveTime(){
            // Leaves a caller-set or already computed grace alone; otherwise takes a tenth of the
            // interval, e.g. 10000 * 0.1 = 1000.0 before ObjUtils.parseLong converts it.
            if(isFromUserByMaxWaitOver || maxWaitOverLiveTime >= 0)
                return;
            maxWaitOverLiveTime =
                    ObjUtils.parseLong(getLiveTimeMillisecondsInterval() * 0.1);
        }
        
    
        /**
         * 获取存活时间
         * @return 毫秒
         */
        public long getLiveTimeMilliseconds() {
            return liveTime;
        }
    
        /**
         * 设置存活时间
         * @param milliseconds   存活时间
         */
        void setLiveTimeMilliseconds(long milliseconds) {
            liveTime = milliseconds;
        }
        
        /**
         * 是否运行内部代码
         * @return  true是
         */
        public boolean isRunnable() {
            return isRunnable;
        }
    
        /**
         * 是否运行内部代码
         * @param runnable    true是
         */
        public void setRunnable(boolean runnable) {
            isRunnable = runnable;
        }
        
        /**
         * 获取上次存活时间
         * @return 毫秒
         */
        long getLastLiveTime() {
            return lastLiveTime;
        }
    
        /**
         * 更新上次存活时间
         */
        void createLastLiveTime(){
            lastLiveTime = DateTime.currentTimeMillis();
        }
    
        /**
         * 清除上次存活时间
         */
        void clearLastLiveTime(){
            lastLiveTime = 0;
        }
    }
    
    private LiveRunnable newLiveRunnable() {
        // Each message dispatch runs one tick (action 1) for whatever id this run currently holds.
        return new LiveRunnable(){
            @Override
            public void run() {
                //执行存活操作
                doLiveTimeListener(1, this);
            }
        };
    }
    
    /**
     * 获取长存活对象，没有获取到将会创建(初始化时)
     * @param id            id
     * @param isCreate      是否创建
     * @return  对象
     */
    private LiveRunnable getLiveRunnable(int id, boolean isCreate) {
        // Without isCreate an unknown id yields null and nothing is stored.
        LiveRunnable run = null;
        if(mLiveRunnableMap.containsKey(id))
            run = mLiveRunnableMap.get(id);
        if(isCreate){
            // A missing id gets a new run whose run() drives action 1, with the default grace.
            if(run == null) {
                run = newLiveRunnable();
                run.createMaxWaitOverLiveTime();
            }
            //(每次创建)添加id，再保存至run和map
            run.setId(id);
            //启动时间
            run.createTime();
            // With isCreate every call, even for an existing run, restarts createTime and
            // lastLiveTime. Configuring or restarting an id therefore also restarts its lifetime
            // window and its liveness clock.
            run.createLastLiveTime();
            mLiveRunnableMap.put(id, run);
        }
        return run;
    }
    
    /**
     * 发送消息
     * @param run   数据
     * @param delayMillis   间隔时间(毫秒)
     */
    private void sendMessage(
            int id, @NonNull LiveRunnable run, long delayMillis
    ) {
        // Any exception from binding or posting is printed and swallowed, so the caller is not
        // told that no tick was queued.
        try {
            // Removing before posting keeps at most one queued tick per run on this handler, so
            // repeated starts do not multiply ticks.
            Handler handler = run.getHandler();
            //重新绑定一次
            if(handler == null) run.setHandler(handler = createHandler(run));
        
            //先移除存活任务，再开始
            handler.removeCallbacks(run, run);
    
            // msg.obj carries the run itself as the token, so removeCallbacks matches it by
            // identity whatever the id is.
            Message msg = Message.obtain(handler.getOsHandler(), run);
            msg.obj = run;
            // A delay of 0 or less posts at once; startLiveTime passes 0 for the first tick, and
            // ticks pass the interval.
            if(delayMillis > 0) handler.sendMessageDelayed(msg, delayMillis);
            else handler.sendMessage(msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * 是否存活中
     * @param run 静态对象
     * @return  true代表存活中
     */
    private boolean isLive(LiveRunnable run) {
        // A null run counts as dead. Example with interval 10000 and grace 1000: lastLiveTime
        // 50000 keeps the run alive until the clock passes 61000. With liveTime 30000 and
        // createTime 40000 it also dies after 70000, so whichever test fails first ends it.
        if(run == null) return false;
        //当前时间
        long currentTimeMillis = DateTime.currentTimeMillis();
        //上次存活的时间
        long lastLiveTime = run.getLastLiveTime();
        //创建时间
        long createTime = run.getCreateTime();
        //设置的间隔时间
        long liveMillisecondsInterval = run.getLiveTimeMillisecondsInterval();
        //存活时间
        long liveTimeMilliseconds = run.getLiveTimeMilliseconds();
        //突发卡时间
        long waitOverLiveTime = run.getMaxWaitOverLiveTimeMilliseconds();
        
        // The logged booleans are diagnostics only; the first omits the grace, unlike the real
        // test below.
        LogUtil.d(TAG,"LiveTime -> isLive -> " +
                        "currentTimeMillis:%s, maxWaitOver:%s, diff:%s, " +
                        "lastLiveTime:%s, createTime:%s, liveTimeInterval:%s, " +
                        "liveTime:%s, liveTime+timeInterval:%s, curTime-createTime:%s",
                currentTimeMillis, waitOverLiveTime,
                        (lastLiveTime
                                + liveMillisecondsInterval
                                + waitOverLiveTime),
                lastLiveTime, createTime, liveMillisecondsInterval,
                liveTimeMilliseconds,
                        (lastLiveTime + liveMillisecondsInterval >= currentTimeMillis),
                        ((currentTimeMillis - createTime) <= liveTimeMilliseconds)
        );
        
        //间隔时间+强杀时间>当前时间 = 运行；创建至今时长<=存活时间 = 运行
        return (lastLiveTime
                    + liveMillisecondsInterval
                    + waitOverLiveTime) >= currentTimeMillis &&
                (liveTimeMilliseconds <= 0 || (currentTimeMillis - createTime) <= liveTimeMilliseconds)
                ;
    }
    
    // Keyed by id; concurrent so the bulk methods can iterate keySet while single-id calls put or
    // remove entries.
    private final Map<Integer, LiveRunnable> mLiveRunnableMap = new ConcurrentHashMap<>();
    // Copy-on-write, so a listener added or removed during a callback does not disturb the loop in
    // doLiveTimeListener.
    private final List<OnLiveTimeListener> mOnLiveTimeList = new CopyOnWriteArrayList<>();
    
    // If any listener's onLiveTime returns true, that tick ends without rescheduling or stopping;
    // every listener is still asked first.
    public interface OnLiveTimeListener {
        /**
         * 当创建会回调
         */
        void onCreate(int id);
        /**
         * 执行存活操作
         * @return 是否拦截并且return run
         */
        boolean onLiveTime(int id);
        
        /**
         * 当调用stopLiveTime会回调
         */
        void onStop(int id);
        
        /**
         * 调用releaseLiveTime会回调
         */
        void onDestroy(int id);
    }
    
    /**
     * 通知监听器
     * @param action  0:创建 1:存活 2:停止 3:销毁
     * @param run     数据
     */
    private void doLiveTimeListener(int action, @NonNull LiveRunnable run) {
        int id = run.getId();
        // isLive is computed before the callbacks.
        boolean isLive = isLive(run);
        boolean isRunnable = run.isRunnable();
        //如果有监听返回true，将会拦截下面的代码
        boolean isReturn = false;
        // Listeners run in list order and null entries are skipped; for action 1 the loop does not
        // break when one returns true.
        for (OnLiveTimeListener listener : mOnLiveTimeList) {
            if (listener == null) continue;
            switch (action) {
                //已经启动一次
                case 0: listener.onCreate(id); break;
                case 1: if (listener.onLiveTime(id)) isReturn = true; break;
                case 2: listener.onStop(id); break;
                case 3: listener.onDestroy(id); break;
            }
        }
        if (action != 1) return;
        // An intercepting listener leaves no queued tick and does not stop the run, so isRunnable
        // keeps reporting it until a stop, or until a later checkLiveTime finds it dead and
        // restarts it.
        if (isReturn) {
            LogUtil.d(TAG, "LiveTime -> LiveRunnable -> id:%s, exit run", id);
            return;
        }
        // The run reschedules itself once per tick, with or without listeners, while alive and
        // still marked runnable. Otherwise it stops, which clears lastLiveTime and calls onStop
        // on every listener.
        if(isLive) {
            //更新上次存活时间
            run.createLastLiveTime();
            if (isRunnable) {
                sendMessage(id, run, run.getLiveTimeMillisecondsInterval());
            }
        }else{
            // Passing the run's own handler keeps it bound to the handler its ticks were queued
            // on.
            stopLiveTime(id, run.getHandler());
        }
        LogUtil.d(TAG,"LiveTime -> LiveRunnable -> id:%s, isRun:%s, isLive:%s, runnable...",
                                     id, isRunnable, isLive);
    }
    
    /**
     * 设置存活时间(毫秒)[必须startLiveTime前设置]
     * @param id    id
     * @param milliseconds  存活时间(毫秒)
     */
    public void updateLiveTimeMilliseconds(int id, long milliseconds) {
        // Goes through getLiveRunnable with create, so it also resets createTime and lastLiveTime;
        // 0 or less removes the lifetime limit.
        LiveRunnable run = getLiveRunnable(id, true);
        run.setLiveTimeMilliseconds(milliseconds);
        mLiveRunnableMap.put(id, run);
        LogUtil.d(TAG,"LiveTime -> liveTimeInterval -> id:%s, milliseconds:%s", id, milliseconds);
    }
    
    /**
     * 设置存活时间(秒)[必须startLiveTime前设置]
     * @param id    id
     * @param seconds  存活时间
     */
    public void updateLiveTimeSecond(int id, long seconds) {
        // Seconds times 1000, e.g. 30 becomes 30000 ms.
        updateLiveTimeMilliseconds(id, seconds * 1000);
    }
    
    /**
     * 设置间隔时间(毫秒)[必须startLiveTime前设置]
     * @param id    id
     * @param milliseconds  间隔时间(毫秒)
     */
    public void updateLiveTimeIntervalMilliseconds(int id, long milliseconds) {
        // Also resets the timing clocks. A tick already queued keeps its old delay; the new
        // interval applies from the next reschedule.
        LiveRunnable run = getLiveRunnable(id, true);
        run.setLiveTimeIntervalMilliseconds(milliseconds);
        mLiveRunnableMap.put(id, run);
        LogUtil.d(TAG,"LiveTime -> liveTimeInterval -> id:%s, milliseconds:%s", id, milliseconds);
    }
    
    /**
     * 设置间隔时间(秒)[必须startLiveTime前设置]
     * @param id    id
     * @param seconds  间隔时间(秒)
     */
    public void updateLiveTimeIntervalSecond(int id, long seconds) {
        updateLiveTimeIntervalMilliseconds(id, seconds * 1000);
    }
    
    /**
     * 开始长存活
     * @apiNote 一般应在setPause或onResume调用
     * （(该功能是用于在后台主线程阻塞时保持程序继续运行，一段时间后再退出程序。主要用于文件上传或下载类对资源有着极高要求的保护等功能）
     * @param ids   id
     */
    public void startLiveTime(@Nullable Handler handler, int...ids) {
        // Null or empty ids start every id already in the map; with an empty map nothing happens.
        if(ids == null || ids.length == 0){
            for (Integer id : mLiveRunnableMap.keySet())
                startLiveTime(id, handler);
        }else if(ids.length == 1) startLiveTime(ids[0], handler);
        else for (int id : ids) startLiveTime(id, handler);
    }
    
    /**
     * 开始长存活
     * @apiNote 一般应在setPause或onResume调用
     * （(该功能是用于在后台主线程阻塞时保持程序继续运行，一段时间后再退出程序。主要用于文件上传或下载类对资源有着极高要求的保护等功能）
     * @param ids   id
     */
    public void startLiveTime(int...ids) {
        // With no handler, each id's handler comes from createHandler.
        startLiveTime(null, ids);
    }
    
    /**
     * 启动后台存活
     * @param id    id
     */
    private void startLiveTime(int id, @Nullable Handler handler) {
        //初始化并获取
        LiveRunnable run = getLiveRunnable(id, true);
        // Without an argument, createHandler returns the run's existing handler if any, else the
        // shared cached or new one.
        if (handler == null) handler = createHandler(run);
        run.setHandler(handler);
        // Marked runnable before the first tick is posted so that tick can reschedule; listeners
        // hear onCreate only after the post.
        run.setRunnable(true);
        //创建后直接启动一次消息，其余的在run中启动
        sendMessage(id, run, 0);
        //启动监听
        doLiveTimeListener(0, run);
        LogUtil.d(TAG,"LiveTime -> startLiveTime -> id:%s, lastLiveTime:%s",
                                     id, run.getLastLiveTime());
    }
    
    /**
     * 停止长存活
     * @apiNote 一般应在setResume或onPause调用
     * @param ids   id(默认全部)
     */
    public void stopLiveTime(@Nullable Handler handler, int...ids) {
        // Null or empty ids stop every id in the map.
        if(ids == null || ids.length == 0){
            for (Integer id : mLiveRunnableMap.keySet())
                stopLiveTime(id, handler);
        }else if(ids.length == 1) stopLiveTime(ids[0], handler);
        else for (int id : ids) stopLiveTime(id, handler);
    }
    
    /**
     * 停止长存活
     * @apiNote 一般应在setResume或onPause调用
     * @param ids   id(默认全部)
     */
    public void stopLiveTime(int...ids) {
        stopLiveTime(null, ids);
    }
    
    /**
     * 停止后台存活
     * @param id    id
     * @param handler  用于移除存活操作的Handler
     */
    @Nullable
    private LiveRunnable stopLiveTime(int id, @Nullable Handler handler) {
        try {
            LiveRunnable run = getLiveRunnable(id, false);
            // Resolved even for an unknown id; for a known run with no argument this is the run's
            // own handler, where its ticks were queued.
            if (handler == null) handler = createHandler(run);

            //为空不往下执行
            if(run != null) {
                run.setHandler(handler);
                // Clearing runnable and lastLiveTime, then removing queued ticks, leaves the entry
                // in the map for a later start or check; only release removes it.
                run.setRunnable(false);
                run.clearLastLiveTime();
                mLiveRunnableMap.put(id, run);
                handler.removeCallbacks(run, run);
                doLiveTimeListener(2, run);
            }

            LogUtil.d(TAG, "LiveTime -> stopLiveTime -> id:"+id);
            // Null for unknown ids and on any exception, which lets releaseLiveTime skip
            // onDestroy.
            return run;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 是否在运行
     * @param ids   id
     * @return  是否存在
     */
    public boolean isRunnable(@Nullable Consumer<List<Integer>> existIdCall, int...ids) {
        // Empty ids give false. Without a consumer the result is true only when every id exists
        // and is running, e.g. ids 1 and 2 with 2 stopped gives false. With a consumer every id is
        // checked, the running ones are handed over, and the result is true even if that list is
        // empty.
        if(ids == null || ids.length == 0) return false;
        //存在的列表（null则表示不回调，不创建列表）
        List<Integer> existList = existIdCall == null ? null : new ArrayList<>();
        for (int id : ids) {
            final LiveRunnable liveRun = mLiveRunnableMap.get(id);
            if(liveRun != null && liveRun.isRunnable){
                //运行中，有创建列表，那么就添加
                if(existList != null) existList.add(id);
            }else if(existList == null) {
                //如果当前id不存在或已停止并且不创建列表，那么直接false
                return false;
            }
        }
        if(existIdCall != null) existIdCall.accept(existList);
        return true;
    }
    
    /**
     * 是否在运行
     * @param ids   id
     * @return  是否存在
     */
    public boolean isRunnable(int...ids) {
        return isRunnable(null, ids);
    }
    
    /**
     * 开始检测长存活
     * @apiNote 一般应在setResume调用
     * @param ids   检测指定的ID(默认全部)
     */
    public void checkLiveTime(
            @Nullable Handler handler, boolean isForcedExit, int...ids
    ) {
        // Null or empty ids check every id in the map.
        if(ids == null || ids.length == 0){
            for (Integer id : mLiveRunnableMap.keySet())
                checkLiveTime(id, handler, isForcedExit);
        }else if(ids.length == 1) checkLiveTime(ids[0], handler, isForcedExit);
        else for (int id : ids) checkLiveTime(id, handler, isForcedExit);
    }
    
    /**
     * 开始检测长存活
     * @apiNote 一般应在setResume调用
     * @param ids   检测指定的ID(默认全部)
     */
    public void checkLiveTime(boolean isForcedExit, int...ids) {
        checkLiveTime(null, isForcedExit, ids);
    }
    
    /**
     * 开始检测长存活
     * @apiNote 一般应在setResume调用
     * @param ids   检测指定的ID(默认全部)
     */
    public void checkLiveTime(@Nullable Handler handler, int...ids) {
        checkLiveTime(handler, false, ids);
    }
    
    /**
     * 开始检测长存活
     * @apiNote 一般应在setResume调用
     * @param ids   检测指定的ID(默认全部)
     */
    public void checkLiveTime(int...ids) {
        checkLiveTime(null, ids);
    }
    
    /**
     * 检测指定id是否存活中，如未存活则重新启动
     * @param id    id
     * @param isForcedExit  是否直接彻底退出
     */
    private void checkLiveTime(int id,  @Nullable Handler handler, boolean isForcedExit) {
        // Forced mode stops only runs whose lastLiveTime is above 0, meaning started and not since
        // stopped. Non-forced mode restarts any run isLive rejects, including a stopped one, whose
        // lastLiveTime of 0 puts its deadline at interval plus grace.
        LiveRunnable run = getLiveRunnable(id, false);
        //空则不执行，但并不是销毁，而是没创建或创建失败
        if(run == null) return;
        
        long lastLiveTime = run.getLastLiveTime();
        long liveTimeInterval = run.getLiveTimeMillisecondsInterval();
        if(isForcedExit){
            //彻底退出
            if(lastLiveTime > 0){
                stopLiveTime(id, handler);
                LogUtil.d(TAG,"LiveTime -> stopLiveTime id:%s, Forced exit.", id);
            }
        }else {
            //未成功或死亡时则重启
            if (isLive(run)) return;
            // The restart goes through getLiveRunnable again, so the lifetime limit now counts
            // from this moment.
            LogUtil.d(TAG, "LiveTime -> checkLiveTime -> reStart -> id:%s, lastLiveTime:%s, liveTimeInterval:%s",
                    id, lastLiveTime, liveTimeInterval);
            //重新启动
            startLiveTime(id, handler);
        }
    }
    
    /*一般应在onDestroy调用*/
    
    /**
     * 释放所有
     */
    public void releaseLiveTime(@Nullable Handler handler, int...ids) {
        // Iterating keySet while the single-id release removes entries is allowed by
        // ConcurrentHashMap's weakly consistent iterators.
        if(ids == null || ids.length == 0){
            for (Integer id : mLiveRunnableMap.keySet())
                releaseLiveTime(id, handler);
        }else if(ids.length == 1) releaseLiveTime(ids[0], handler);
        else for (int id : ids) releaseLiveTime(id, handler);
    }
    
    /**
     * 释放所有
     */
    public void releaseLiveTime(int...ids) {
        releaseLiveTime(null, ids);
    }
    
    /**
     * 释放指定ID
     * @param id    id
     */
    private void releaseLiveTime(int id,  @Nullable Handler handler) {
        // Stopping first means listeners hear onStop before onDestroy; removing an unknown id does
        // nothing.
        LiveRunnable run = stopLiveTime(id, handler);
        mLiveRunnableMap.remove(id);
        if(run != null) doLiveTimeListener(3, run);
        LogUtil.d(TAG, "LiveTime -> releaseLiveTime -> id:"+id);
    }
    
    /**
     * 添加监听器
     */
    public void addOnLiveTimeListener(OnLiveTimeListener listener) {
        try {
            // The contains check, by equals, keeps a listener from being registered twice.
            if(!mOnLiveTimeList.contains(listener))
                mOnLiveTimeList.add(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * 移除某个监听器
     * @param listener 监听器
     */
    public void removeOnLiveTimeListener(OnLiveTimeListener listener) {
        try {
            // Removes one matching entry; an unregistered listener leaves the list unchanged.
            mOnLiveTimeList.remove(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
