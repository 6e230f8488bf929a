/*
 * Moves a view across a window's content view along X and Y, driven by two ValueAnimators per
 * animation. Each animation is described by a holder with a start point, an end point, per-axis
 * durations, and optional add and remove view animations. CreateQueue collects holders into one
 * static pending queue. AnimationBuilder polls that queue either one holder at a time (queue) or
 * all at once (sync); each polled holder goes into the static running list and leaves it when its
 * end path completes. Start and end points come from the from/to views' window locations made
 * relative to the content view, then shifted by the AlignType rules and the off-screen sentinels.
 * OnAnimationBuilder callbacks supply the view, its layout params, the binding and the alignment,
 * and binding may finish later through a callback. Pause, cancel, stop and release act on the
 * running list, and release also empties the pending queue and the recycle map.
 */
package com.ellevik.ybutils.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.AnimRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.Size;
import androidx.core.util.Consumer;
import androidx.core.view.ViewCompat;

import com.ellevik.ybutils.utils.handler.Handler;
import com.ellevik.ybutils.utils.handler.HandlerManage;
import com.ellevik.ybutils.utils.log.LogUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The pending queue, the running list, the recycle map and the scratch arrays are all static.
 * Every AnimationBuilder created through with() therefore shares them, whatever window it targets,
 * while each builder keeps its own state field.
 */
@SuppressWarnings("unused")
public class AnimationPool {
    private final static String TAG = "AnimationPool";

    /**
     * Shared scratch arrays that each call overwrites: mCenterAlign is what getCenterAlign(lp,
     * boolean) returns, mTmpXY carries a point into and out of getViewCenterAlign, and
     * mTmpViewSize receives getViewSize results. A caller must read a result before the next call
     * that writes the same array.
     */
    private final static int[] mCenterAlign = new int[2];
    private final static int[] mTmpXY = new int[2];
    private final static int[] mTmpViewSize = new int[2];

    /**
     * Holders waiting to run, polled in insertion order; the concurrent queue accepts adds from
     * any thread but throws NullPointerException for a null element.
     */
    private final static Queue<AnimationHolder> mAnimationBuilderQueue =
            new ConcurrentLinkedQueue<>();
    /**
     * Holders whose animation has been polled and whose end path has not yet completed. poll adds
     * them, the completion callback in poll removes them, and doValueAnimator walks this list to
     * pause, resume, cancel or end their animators.
     */
    private final static List<AnimationHolder> mRunningQueue = new ArrayList<>();

    /** 缓存回收的View */
    static final Map<Integer, Recycle> mRecycleMap = new HashMap<>();

    private final static Interpolator defaultInterpolator = new LinearInterpolator();

    private AnimationPool() {}

    /**
     * Returns the one instance, which the nested holder class creates the first time it is
     * touched.
     */
    public static AnimationPool get(){
        return AnimationPoolHolder.INSTANCE;
    }

    private static final class AnimationPoolHolder {
        private static final AnimationPool INSTANCE = new AnimationPool();
    }

    /**
     * Each call wraps a new AnimationBuilder for the given window, but holders added through it
     * join the shared pending queue.
     */
    @NonNull
    public CreateQueue with(@NonNull Window window){
        return new CreateQueue(new AnimationBuilder(this,window));
    }

    /**
     * 释放控件
     * @param window {@link Window}
     */
    public void release(Window window){
        // Teardown runs in three passes inside one posted task. It removes every recorded
        // animation view found in the window's content view, then releases and drops the pending
        // holders, and then releases the running holders, whose release cancels their animators.
        final Handler handler = HandlerManage.create();
        // Runs on the main looper, where the animators can be cancelled; each view removal is
        // posted again through the handler, and the recycle is released even if removal throws.
        handler.post(() -> {
            ViewGroup root = getContentView(window);
            if(root != null){
                // Views are found by the id stored in each Recycle. An entry whose view is no
                // longer in the content view is skipped without release, but the clear below still
                // drops it.
                for(Recycle recycle : mRecycleMap.values()){
                    try {
                        if(recycle == null) continue;
                        final int id = recycle.getId();
                        final View view = root.findViewById(id);
                        if(view == null) continue;
                        handler.post(() -> {
                            try {
                                root.removeView(view);
                            }catch (Exception ignored){
                            }finally {
                                recycle.release();
                            }
                        });
                        LogUtil.d(TAG, "release -> remove -> success, id:%s",id);
                    }catch (Exception e){
                        e.printStackTrace();
                        LogUtil.d(TAG, "release -> remove -> error");
                    }
                }
                // Clearing here happens before the posted removals run; those removals keep their
                // own Recycle references and release them afterwards.
                mRecycleMap.clear();
            }
            try {
                for (AnimationHolder holder : mAnimationBuilderQueue) {
                    if(holder == null) continue;
                    // Pending holders never started, so release only nulls their views, animations
                    // and timing fields.
                    holder.release();
                    LogUtil.d(TAG, "release -> clear -> mAnimationBuilderQueue success, id:%s",holder.getId());
                }
                mAnimationBuilderQueue.clear();
            }catch (Exception e){
                e.printStackTrace();
                LogUtil.d(TAG, "release -> clear -> mAnimationBuilderQueue error");
            }

            try {
                // A copy, since a cancelled animator removes its holder from the running list.
                for (AnimationHolder holder : new ArrayList<>(mRunningQueue)) {
                    if(holder == null) continue;
                    // Cancelling a started animator can run the holder's end listener at once,
                    // which may reach poll's completion callback. The pending queue is already
                    // empty by then, so no further holder gets started.
                    holder.release();
                    LogUtil.d(TAG, "release -> clear -> mRunningQueue success, id:%s",holder.getId());
                }
                mRunningQueue.clear();
            }catch (Exception e){
                e.printStackTrace();
                LogUtil.d(TAG, "release -> clear -> mRunningQueue error");
            }
        });
    }

    @Nullable
    private ViewGroup getContentView(Window window){
        // Returns null for a null window; otherwise it returns the standard content frame looked
        // up by android.R.id.content, which may itself be null.
        return window == null ? null : window.findViewById(android.R.id.content);
    }

    /**
     * Explicit layout params are used only when both width and height are positive. WRAP_CONTENT
     * (-2) or MATCH_PARENT (-1) on either axis falls through to the laid-out size, and if that
     * size is unknown the view is measured with zero specs (UNSPECIFIED) and the larger of
     * measured and current size is kept. Example: params 120 by WRAP_CONTENT on an unlaid view
     * that measures 80x40 give 80x40, so the 120 is not used.
     */
    private static void getViewSize(@NonNull View view, int []arr){
        int w,h;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if(lp == null || lp.width <= 0 || lp.height <= 0){
            if(view.getWidth() <= 0 || view.getHeight() <= 0) {
                view.measure(0,0);
                w = Math.max(view.getMeasuredWidth(), view.getWidth());
                h = Math.max(view.getMeasuredHeight(), view.getHeight());
            }else{
                w = view.getWidth();
                h = view.getHeight();
            }
        }else{
            w = lp.width;
            h = lp.height;
        }
        arr[0] = w;
        arr[1] = h;
    }

    /**
     * Fills both slots from the params' width and height through getCenterAlign(int, boolean). It
     * returns without touching the array for null params or an array shorter than 2. Non-positive
     * sizes such as WRAP_CONTENT give 0.
     */
    public void getCenterAlign(ViewGroup.LayoutParams lp,
                               @Size(value = 2) int[] centerAlign,
                               boolean isAnimView){
        if(lp == null || centerAlign == null || centerAlign.length < 2) return;
        centerAlign[0] = getCenterAlign(lp.width,isAnimView);
        centerAlign[1] = getCenterAlign(lp.height,isAnimView);
        LogUtil.d(TAG, "AnimationPool -> getCenterAlign -> width:%s, height:%s" +
                ", caX:%s, caY:%s",lp.width,lp.height,
                centerAlign[0],centerAlign[1]);
    }

    /**
     * Returns the shared mCenterAlign array, so the next call overwrites these values. With null
     * params it returns whatever the previous call left there.
     */
    @Size(value = 2)
    public int[] getCenterAlign(ViewGroup.LayoutParams lp, boolean isAnimView){
        getCenterAlign(lp,mCenterAlign,isAnimView);
        return mCenterAlign;
    }

    /**
     * The width and height variants read one slot of that shared array; the one-argument forms
     * pass false and so use the quarter divisor.
     */
    public int getCenterAlignOfWidth(ViewGroup.LayoutParams lp, boolean isAnimView){
        return getCenterAlign(lp,isAnimView)[0];
    }
    public int getCenterAlignOfWidth(ViewGroup.LayoutParams lp){
        return getCenterAlignOfWidth(lp,false);
    }

    public int getCenterAlignOfHeight(ViewGroup.LayoutParams lp, boolean isAnimView){
        return getCenterAlign(lp,isAnimView)[1];
    }
    public int getCenterAlignOfHeight(ViewGroup.LayoutParams lp){
        return getCenterAlignOfHeight(lp,false);
    }

    /**
     * Centring offset: half the size for the animation view itself, a quarter of the size for a
     * from/to target view, and 0 for sizes of 0 or less. Example: a size of 100 gives 50 with
     * isAnimView true and 25 with false. Any exception from ObjUtils is printed and 0 is returned.
     */
    public int getCenterAlign(int size, boolean isAnimView){
        int ca = 0;
        try {
            ca = size > 0 ?
                    ObjUtils.parseInt(ObjUtils.parseDouble(size) / (isAnimView ? 2.0 : 4.0)) : 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        LogUtil.d(TAG, "AnimationPool -> getCenterAlign -> size:%s, centerAlign:%s",size,ca);
        return ca;

    }

    /**
     * Bookkeeping for one animation view, stored in mRecycleMap under the view's id. isRecycle
     * marks the entry as taken by obtainRecycle, and isNewRecycle tells doBindHolder that the view
     * still has to be added to the content view.
     */
    static class Recycle {
        private int id;
        private View view;
        private int holderType;
        private boolean isRecycle;
        private boolean isNewRecycle;

        private Recycle() {}

        public int getId() {
            return id;
        }

        public View getView() {
            return view;
        }

        /**
         * The id always follows the view: it is 0 when the view is cleared and the view's current
         * id otherwise. A view's id must therefore be set before setView for the map key to match.
         */
        public void setView(View view) {
            this.view = view;
            id = view == null ? 0 : view.getId();
        }

        public int getHolderType() {
            return holderType;
        }

        public void setHolderType(int holderType) {
            this.holderType = holderType;
        }

        public boolean isRecycle() {
            return isRecycle;
        }

        public void setRecycle(boolean recycle) {
            isRecycle = recycle;
        }

        public boolean isNewRecycle() {
            return isNewRecycle;
        }

        public void setNewRecycle(boolean newRecycle) {
            isNewRecycle = newRecycle;
        }

        /**
         * Called by release once removal has been attempted. It drops the view and resets the id
         * and flags, so obtainRecycle would treat this entry as free but find no view and create a
         * new one.
         */
        public void release(){
            setView(null);
            holderType = 0;
            isRecycle = false;
            isNewRecycle = false;
        }
    }

    //--------------------------------AnimationBuilder--------------------------------//
    public interface OnAnimationBuilder {
        /**
         * Alignment choices returned by onEnableFromAlign and onEnableToAlign. DEFAULT skips
         * alignment, and getViewCenterAlign treats IN_PARENT, whose value combines the HORIZONTAL
         * and VERTICAL bits, as both.
         */
        @IntDef(value = {
                AlignType.DEFAULT,
                AlignType.HORIZONTAL,
                AlignType.VERTICAL,
                AlignType.IN_PARENT
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface AlignType {
            int DEFAULT = 0x0000;
            /** 水平居中 */
            int HORIZONTAL = 0x0001;
            /** 垂直居中 */
            int VERTICAL = 0x0002;
            int IN_PARENT = 0x0003;
        }

        /**
         * Called only when obtainRecycle finds no usable entry. A returned view whose id is 0 or
         * less gets a generated id, which then keys mRecycleMap.
         */
        @NonNull
        View onCreateAnimView(@NonNull Context context,
                              @NonNull AnimationHolder holder,
                              int holderType);
        /**
         * Receives the view's existing params, or new WRAP_CONTENT params when it has none, and
         * may change them before they are applied. startAnim later overwrites the size with the
         * result of getViewSize.
         */
        void onAnimViewLayoutParams(@NonNull AnimationHolder holder,
                                 @NonNull ViewGroup.LayoutParams lp,
                                 int holderType);
        /**
         * Returning a holder continues at once with doBindHolder. Returning null means the
         * implementation must later pass a holder to callback; otherwise that animation never
         * starts and queue mode never moves to the next holder.
         */
        @Nullable
        AnimationHolder onBindHolder(@NonNull AnimationHolder holder,
                                     @NonNull View animView,
                                     @Nullable Object data,
                                     int holderType,
                                     @NonNull Consumer<AnimationHolder> callback);

        /**
         * Consulted during doBindHolder; any value other than DEFAULT shifts the start or end
         * point as computed in getViewCenterAlign.
         */
        @AlignType int onEnableFromAlign(int holderType);

        @AlignType int onEnableToAlign(int holderType);
    }

    /**
     * Runs independent X and Y ValueAnimators over integer positions and writes each frame to a
     * view's x and y. An axis animates only when its value list has at least two entries, so an
     * axis with one value or none stays where the view was placed.
     */
    public static class AnimationXY {

        private ValueAnimator mValueAnimatorX,mValueAnimatorY;

        private int[] valuesX,valuesY;
        private long durationX = 0,durationY = 0;

        private Interpolator interpolatorX,interpolatorY;

        @NonNull
        @Override
        public String toString() {
            return "AnimationXY{" +
                    "mValueAnimatorX=" + mValueAnimatorX +
                    ", mValueAnimatorY=" + mValueAnimatorY +
                    ", valuesX=" + Arrays.toString(valuesX) +
                    ", valuesY=" + Arrays.toString(valuesY) +
                    ", durationX=" + durationX +
                    ", durationY=" + durationY +
                    ", interpolatorX=" + interpolatorX +
                    ", interpolatorY=" + interpolatorY +
                    '}';
        }

        public static AnimationXY create(){
            return new AnimationXY();
        }

        /**
         * The varargs forms store the caller's array itself as the value list; a single value
         * leaves that axis without an animator.
         */
        public AnimationXY updateX(int ...arr){
            valuesX = arr;
            return this;
        }

        public AnimationXY updateY(int ... array){
            valuesY = array;
            return this;
        }

        public AnimationXY updateX(int fx,int tx,int[] paths){
            valuesX = ObjUtils.toNewIntArrays(fx,tx,paths);
            return this;
        }

        public AnimationXY updateY(int fy,int ty,int[] paths){
            valuesY = ObjUtils.toNewIntArrays(fy,ty,paths);
            return this;
        }

        /**
         * Sets both axes from their endpoints only, passing null path arrays to
         * ObjUtils.toNewIntArrays.
         */
        public AnimationXY update(int fromX,int fromY,
                                  int toX,int toY){
            return update(fromX,fromY,
                    toX,toY,
                    null,null);
        }

        public AnimationXY update(int fromX,int fromY,
                                  int toX,int toY,
                                  int[] pathsX,int[] pathsY){
            valuesX = ObjUtils.toNewIntArrays(fromX,toX,pathsX);
            valuesY = ObjUtils.toNewIntArrays(fromY,toY,pathsY);
            return this;
        }

        /**
         * Durations are handed to the animators unchanged; doBindHolder fills an axis only when
         * the holder's duration for it is above 0.
         */
        public void setDuration(long duration){
            setDurationX(duration);
            setDurationY(duration);
        }

        public void setDurationX(long duration){
            durationX = duration;
        }
        public void setDurationY(long duration){
            durationY = duration;
        }

        /**
         * A null interpolator leaves the animator's default in place, because startValues applies
         * only non-null interpolators.
         */
        public void setInterpolator(Interpolator interpolator){
            setInterpolatorX(interpolator);
            setInterpolatorY(interpolator);
        }

        public void setInterpolatorX(Interpolator interpolator){
            interpolatorX = interpolator;
        }

        public void setInterpolatorY(Interpolator interpolator){
            interpolatorY = interpolator;
        }

        /**
         * Builds new animators from the current value lists on each call, replacing earlier ones,
         * then makes the view visible and starts each axis. The same listener goes on both axes,
         * so it sees one start and one end per running axis; AnimationHolder.isAnimStart and
         * isAnimEnd count these.
         */
        public void startValues(View view, Animator.AnimatorListener listener, boolean isTranslate) {
            if(view == null) return;
            if(valuesX != null && valuesX.length > 1)
                mValueAnimatorX = ValueAnimator.ofInt(valuesX);
            if(valuesY != null && valuesY.length > 1)
                mValueAnimatorY = ValueAnimator.ofInt(valuesY);

            LogUtil.d(TAG, "startValues -> from:%s|%s, xArr:%s, yArr:%s",view.getX(),view.getY(),
                    Arrays.toString(valuesX),Arrays.toString(valuesY));

            view.setVisibility(View.VISIBLE);

            if(mValueAnimatorX != null) {
                if (interpolatorX != null) mValueAnimatorX.setInterpolator(interpolatorX);
                mValueAnimatorX.setDuration(durationX);
                // Each frame converts the animated Integer to int and sets the absolute x position
                // within the parent.
                mValueAnimatorX.addUpdateListener(animation ->
                        view.setX(ObjUtils.parseInt(animation.getAnimatedValue())));
                if (listener != null) mValueAnimatorX.addListener(listener);
                mValueAnimatorX.start();
            }

            if(mValueAnimatorY != null) {
                if (interpolatorY != null) mValueAnimatorY.setInterpolator(interpolatorY);
                mValueAnimatorY.setDuration(durationY);
                mValueAnimatorY.addUpdateListener(animation ->
                        view.setY(ObjUtils.parseInt(animation.getAnimatedValue())));
                if (listener != null) mValueAnimatorY.addListener(listener);
                mValueAnimatorY.start();
            }
            // With neither axis to animate, the end is reported at once.
            if(mValueAnimatorX == null && mValueAnimatorY == null && listener != null)
                listener.onAnimationEnd(null);
        }
        /**
         * Same as the three-argument form with no listener.
         */
        public void startValues(View view){
            startValues(view,null,false);
        }

        /**
         * Restarts the existing animators from their first value without rebuilding them; does
         * nothing before startValues has created any.
         */
        public void start(){
            if (mValueAnimatorX != null) {
                mValueAnimatorX.start();
            }

            if (mValueAnimatorY != null) {
                mValueAnimatorY.start();
            }
        }

        /**
         * pause and resume need API 19; doValueAnimator checks the SDK level before calling them.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void pause(){
            if (mValueAnimatorX != null) {
                mValueAnimatorX.pause();
            }

            if (mValueAnimatorY != null) {
                mValueAnimatorY.pause();
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void resume(){
            if (mValueAnimatorX != null) {
                mValueAnimatorX.resume();
            }

            if (mValueAnimatorY != null) {
                mValueAnimatorY.resume();
            }
        }

        /**
         * cancel stops the animators where they are, while stop calls end and jumps them to their
         * last value. Both fire onAnimationEnd on a started animator, and that is how the holder's
         * end listener cleans up.
         */
        public void cancel(){
            if (mValueAnimatorX != null) {
                mValueAnimatorX.cancel();
            }

            if (mValueAnimatorY != null) {
                mValueAnimatorY.cancel();
            }
        }

        public void stop(){
            if (mValueAnimatorX != null) {
                mValueAnimatorX.end();
            }

            if (mValueAnimatorY != null) {
                mValueAnimatorY.end();
            }
        }
    }

    /**
     * Mutable description of one animation: source and target views or fixed points, per-axis
     * durations and interpolators, path points, delays, scale-in time, add/remove view animations,
     * and the AnimationXY that runs it. startAnim replaces the from/to points with view locations
     * whenever views are set, so the integer-point setters matter only for a side without a view.
     */
    public static class AnimationHolder {
        //从WINDOW中，左开始
        public static final int START_OUTSIDE   = Integer.MAX_VALUE;  // 2^31-1
        //从WINDOW中，右结束
        public static final int END_OUTSIDE     = Integer.MIN_VALUE;  // -2^31

        private final long id;

        private final Object data;
        private final int holderType;

        private final OnAnimationBuilder onAnimationBuilder;

        /**
         * Number of started axes minus ended ones; see isAnimStart and isAnimEnd.
         */
        private final AtomicInteger startCount;

        private View fromView, toView;
        private Interpolator xInterpolator, yInterpolator;

        private long xDuration, yDuration;

        private int fromViewX, fromViewY;
        private int [] pathXs,pathYs;
        private int toViewX,toViewY;

        private long fromDelayMillis,toDelayMillis,
                fromScaleMillis,toScaleMillis;

        private boolean isHideFromView;
        /**
         * Visibility given to fromView when poll takes this holder, used only if isHideFromView is
         * set.
         */
        private int hideFromViewVisibility = View.INVISIBLE;
        /**
         * Alpha the animation view takes once it starts showing; AnimationShadowHolder lowers it
         * for shadows.
         */
        private float animViewAlpha = 1.0f;
        private boolean enableTranslate;

        private Animation fromAddAnimation, toRemoveAnimation;

        private AnimationXY animatorXY;

        /**
         * A negative id is replaced by a value derived from Math.random() scaled up to
         * Integer.MAX_VALUE, so the chained constructors that pass -1 get a random id; an id of 0
         * or more is kept. Within this class the id appears only in log output.
         */
        public AnimationHolder(long id, Object data, int holderType, @NonNull OnAnimationBuilder onAnimationBuilder){
            this.id = id < 0 ? ObjUtils.parseInt(Math.random() * Integer.MAX_VALUE) : id;
            this.data = data;
            this.holderType = holderType;
            this.onAnimationBuilder = onAnimationBuilder;

            startCount = new AtomicInteger();
        }
        /**
         * Defaults along the constructor chains: id -1 (random), data null, holderType 0.
         */
        public AnimationHolder(Object data, int holderType, @NonNull OnAnimationBuilder onAnimationBuilder){
            this(-1, data, holderType, onAnimationBuilder);
        }
        public AnimationHolder(int holderType, @NonNull OnAnimationBuilder onAnimationBuilder){
            this(null, holderType, onAnimationBuilder);
        }
        public AnimationHolder(@NonNull OnAnimationBuilder onAnimationBuilder){
            this(0, onAnimationBuilder);
        }

        public AnimationHolder(long id, Object data, @NonNull OnAnimationBuilder onAnimationBuilder) {
            this(id, data, 0, onAnimationBuilder);
        }

        public AnimationHolder(long id, @NonNull OnAnimationBuilder onAnimationBuilder) {
            this(id, null, onAnimationBuilder);
        }

        public AnimationHolder(Object data, @NonNull OnAnimationBuilder onAnimationBuilder) {
            this(-1, data, onAnimationBuilder);
        }

        /**
         * Cancels a running AnimationXY and clears everything set through setters. The id, data,
         * holderType, builder and startCount are kept. poll calls it once the end path has
         * completed, and failures are only printed.
         */
        void release(){
            try {
                if(animatorXY != null) {
                    animatorXY.cancel();
                }

                fromView = null;
                toView = null;

                xInterpolator = null;
                yInterpolator = null;

                fromAddAnimation = null;
                toRemoveAnimation = null;

                animatorXY = null;

                hideFromViewVisibility = View.INVISIBLE;

                xDuration = yDuration = fromViewX = fromViewY = toViewX = toViewY = 0;
                pathXs = pathYs = null;
                animViewAlpha = 1.0f;
                fromDelayMillis = toDelayMillis = fromScaleMillis = toScaleMillis = 0;
                isHideFromView = enableTranslate = false;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public String toString() {
            return "AnimationHolder{" +
                    "id=" + id +
                    ", data=" + data +
                    ", holderType=" + holderType +
                    ", onAnimationBuilder=" + onAnimationBuilder +
                    ", startCount=" + startCount +
                    ", fromView=" + fromView +
                    ", toView=" + toView +
                    ", xInterpolator=" + xInterpolator +
                    ", yInterpolator=" + yInterpolator +
                    ", xDuration=" + xDuration +
                    ", yDuration=" + yDuration +
                    ", fromViewX=" + fromViewX +
                    ", fromViewY=" + fromViewY +
                    ", pathXs=" + Arrays.toString(pathXs) +
                    ", pathYs=" + Arrays.toString(pathYs) +
                    ", toViewX=" + toViewX +
                    ", toViewY=" + toViewY +
                    ", fromDelayMillis=" + fromDelayMillis +
                    ", toDelayMillis=" + toDelayMillis +
                    ", fromScaleMillis=" + fromScaleMillis +
                    ", toScaleMillis=" + toScaleMillis +
                    ", isHideFromView=" + isHideFromView +
                    ", hideFromViewVisibility=" + hideFromViewVisibility +
                    ", animViewAlpha=" + animViewAlpha +
                    ", enableTranslate=" + enableTranslate +
                    ", fromAddAnimation=" + fromAddAnimation +
                    ", toRemoveAnimation=" + toRemoveAnimation +
                    ", animatorXY=" + animatorXY +
                    '}';
        }

        public long getId() {
            return id;
        }

        /*
         *  设置动画目标View
         */

        public void setFromView(View view){
            this.fromView = view;
        }

        public void setToView(View view){
            this.toView = view;
        }

        /**
         * Fixed start point in content-view coordinates, used when no from view is set.
         * START_OUTSIDE or END_OUTSIDE may be passed for either coordinate to start off screen.
         */
        public void setFromView(int x, int y){
            setFromXY(x,y);
        }

        public void setToView(int x, int y){
            setToXY(x,y);
        }

        /**
         * Intermediate points per axis, each handed to ObjUtils.toNewIntArrays together with that
         * axis's endpoints.
         */
        public void setPath(int[] xs,int[] ys){
            pathXs = xs;
            pathYs = ys;
        }

        /**
         * Delay before the view is placed and starts moving; doBindHolder posts the movement with
         * it. The add animation does not wait for it.
         */
        public void setFromDelayMillis(long delayMillis){
            fromDelayMillis = delayMillis;
        }

        public void setToDelayMillis(long delayMillis){
            toDelayMillis = delayMillis;
        }

        /**
         * A value above 0 scales the view from 0 to full size over that many milliseconds as the
         * movement begins.
         */
        public void setFromScaleMillis(long fromScaleMillis) {
            this.fromScaleMillis = fromScaleMillis;
        }

        public void setToScaleMillis(long toScaleMillis) {
            this.toScaleMillis = toScaleMillis;
        }

        public void setXInterpolator(Interpolator interpolator){
            xInterpolator = interpolator;
        }

        public void setYInterpolator(Interpolator interpolator){
            yInterpolator = interpolator;
        }

        public void setXDuration(long xDuration) {
            this.xDuration = xDuration;
        }

        public void setYDuration(long yDuration) {
            this.yDuration = yDuration;
        }

        /**
         * Sets the same duration on both axes. An axis with a duration of 0 or less is left out of
         * the AnimationXY, and with both axes left out, startValues reports the end at once.
         */
        public void setDuration(long duration,boolean enable){
            setXDuration(duration);
            setYDuration(duration);
            this.enableTranslate = enable;
        }

        public boolean isEnableTranslate() {
            return enableTranslate;
        }

        void setFromXY(int x,int y){
            fromViewX = x;
            fromViewY = y;
        }

        void setToXY(int x,int y){
            toViewX = x;
            toViewY = y;
        }

        public void setFromAddAnimation(Animation animation){
            fromAddAnimation = animation;
        }

        /**
         * AnimationUtils.loadAnimation throws Resources.NotFoundException for a missing resource.
         */
        public void setFromAddAnimation(Context context,@AnimRes int animResId){
            setFromAddAnimation(AnimationUtils.loadAnimation(context,animResId));
        }

        /**
         * Fades in from transparent to opaque over dur milliseconds when the view first appears.
         */
        public void setFromAddAlpha(long dur){
            final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(dur);
            setFromAddAnimation(animation);
        }

        public void setToRemoveAnimation(Animation animation){
            toRemoveAnimation = animation;
        }

        public void setToRemoveAnimation(Context context,@AnimRes int animResId){
            setToRemoveAnimation(AnimationUtils.loadAnimation(context,animResId));
        }

        /**
         * Fades out over dur milliseconds after the movement ends. When the fade finishes, the
         * view is hidden and removed.
         */
        public void setToRemoveAlpha(long dur){
            final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(dur);
            setToRemoveAnimation(animation);
        }

        public void clearFromAddAnimation(){
            setFromAddAnimation(null);
        }
        
        public void clearToRemoveAnimation(){
            setToRemoveAnimation(null);
        }

        @Nullable
        public View getFromView() {
            return fromView;
        }

        @Nullable
        public View getToView() {
            return toView;
        }

        public int getFromViewX() {
            return fromViewX;
        }

        public int getFromViewY() {
            return fromViewY;
        }

        /**
         * Writes into the caller's array; doBindHolder passes the shared mTmpXY.
         */
        public void getFromViewXY(@NonNull @Size(value = 2) int []xy) {
            xy[0] = getFromViewX();
            xy[1] = getFromViewY();
        }

        public int getToViewX() {
            return toViewX;
        }

        public int getToViewY() {
            return toViewY;
        }

        public void getToViewXY(@NonNull @Size(value = 2) int []xy) {
            xy[0] = getToViewX();
            xy[1] = getToViewY();
        }

        /**
         * Return the stored arrays, not copies.
         */
        public int[] getPathXs() {
            return pathXs;
        }

        public int[] getPathYs() {
            return pathYs;
        }

        public void setHideFromView(boolean hide){
            isHideFromView = hide;
        }

        public void setHideFromViewVisibility(int visibility){
            hideFromViewVisibility = visibility;
        }

        public long getXDuration() {
            return xDuration;
        }

        public long getYDuration() {
            return yDuration;
        }

        Interpolator getXInterpolator() {
            return xInterpolator;
        }

        Interpolator getYInterpolator() {
            return yInterpolator;
        }

        /**
         * Increments the start count and reports whether it has reached the number of axes with a
         * positive duration. Example: durations of 300 on both axes make the target 2, so the
         * first axis start returns false and the second true. The start listener discards this
         * result.
         */
        boolean isAnimStart(){
            int count = 0;
            if (xDuration > 0) count += 1;
            if (yDuration > 0) count += 1;
            return startCount.incrementAndGet() >= count;
        }

        /**
         * Decrements the count and reports true once no started axis is left. Example: after two
         * starts, the first end leaves 1 (false) and the second 0 (true). When no axis runs,
         * startValues reports an end directly, the count drops from 0 to -1, and this also returns
         * true.
         */
        boolean isAnimEnd(){
            return startCount.decrementAndGet() <= 0;
        }

        OnAnimationBuilder getOnAnimationBuilder() {
            return onAnimationBuilder;
        }

        Object getData() {
            return data;
        }

        int getHolderType() {
            return holderType;
        }

        AnimationXY getAnimatorXY() {
            return animatorXY;
        }

        void setAnimatorXY(AnimationXY animatorXY) {
            this.animatorXY = animatorXY;
        }

        Animation getFromAddAnimation() {
            return fromAddAnimation;
        }

        Animation getToRemoveAnimation() {
            return toRemoveAnimation;
        }

        long getFromDelayMillis() {
            return fromDelayMillis;
        }

        long getToDelayMillis() {
            return toDelayMillis;
        }

        long getFromScaleMillis() {
            return fromScaleMillis;
        }

        long getToScaleMillis() {
            return toScaleMillis;
        }

        public boolean isHideFromView() {
            return isHideFromView;
        }

        public int getHideFromViewVisibility() {
            return hideFromViewVisibility;
        }

        public float getAnimViewAlpha() {
            return animViewAlpha;
        }

        public void setAnimViewAlpha(float animViewAlpha) {
            this.animViewAlpha = animViewAlpha;
        }
    }

    /**
     * 构建影子动画
     */
    public static abstract class AnimationShadowHolder{
        /**
         * One leading holder plus shadowCount followers, in index order. build returns this list,
         * and CreateQueue adds each entry as a separate holder.
         */
        private final List<AnimationHolder> holders = new ArrayList<>();

        /**
         * create runs from this constructor, so onCreateHolder and onShadowIntervalDuration run
         * before a subclass's own field initializers and constructor body.
         */
        public AnimationShadowHolder(int shadowCount, boolean enableAlpha) {
            create(shadowCount, enableAlpha);
        }
        public AnimationShadowHolder(int shadowCount) {
            this(shadowCount,false);
        }

        /**
         * Index 0 is the leading holder and indices 1 to shadowCount are the shadows; each call is
         * expected to return its own holder instance.
         */
        @NonNull
        public abstract AnimationHolder onCreateHolder(int index);

        /**
         * Called for indices 1 to shadowCount only; the values add up into each shadow's
         * from-delay.
         */
        public abstract int onShadowIntervalDuration(int index);

        /**
         * 创建动画影子
         * @param shadowCount 影子个数
         * @param enableAlpha 透明度
         */
        private void create(int shadowCount, boolean enableAlpha){
            // The leader's from-delay and to-delay are read once and become the base for every
            // shadow.
            AnimationHolder holder = onCreateHolder(0);

            int shadowIntervalDur = 0;
            float alpha = 1.0f;
            long initFromDelay = holder.getFromDelayMillis();
            long initToDelay = holder.getToDelayMillis();
            holders.add(holder);
            // Example: a base from-delay of 50, intervals of 100 and shadowCount 2 give shadow
            // from-delays of 150 and 250. With enableAlpha, the shadows get alphas of 1/2 and 1/3
            // while the leader keeps its own. Each shadow's to-delay is overwritten with the
            // leader's.
            for(int i = 1;i <= shadowCount;i++){
                holder = onCreateHolder(i);
                shadowIntervalDur += onShadowIntervalDuration(i);
                holder.setFromDelayMillis(initFromDelay + shadowIntervalDur);
                holder.setToDelayMillis(initToDelay);
                if(enableAlpha) holder.setAnimViewAlpha(alpha / (i + 1));
                holders.add(holder);
            }
        }

        List<AnimationHolder> build(){
            return holders;
        }
    }

    //--------------------------------CreateQueue--------------------------------//
    public static class CreateQueue {
        /**
         * Fluent front for one AnimationBuilder. Each add goes into the shared pending queue, so
         * getCount also counts holders added through other builders.
         */
        private final AnimationBuilder mAnimationBuilder;

        public CreateQueue(AnimationBuilder animationBuilder){
            this.mAnimationBuilder = animationBuilder;
        }

        public CreateQueue addAnimationHolderAll(List<AnimationHolder> builders){
            mAnimationBuilder.addAll(builders);
            return this;
        }

        public CreateQueue addAnimationHolderAll(AnimationHolder ... builders){
            mAnimationBuilder.addAll(builders);
            return this;
        }

        public CreateQueue addAnimationHolder(AnimationHolder builders){
            mAnimationBuilder.add(builders);
            return this;
        }

        /**
         * Adds the leader and then every shadow as separate holders.
         */
        public CreateQueue addAnimationHolder(@NonNull AnimationShadowHolder builder){
            return addAnimationHolderAll(builder.build());
        }

        /**
         * Returns the builder so a start method can be called; adding holders alone starts
         * nothing.
         */
        public AnimationBuilder createQueue(){
            return mAnimationBuilder;
        }

        public int getCount(){
            return mAnimationBuilder.getCount();
        }
    }

    /**
     * Runs the shared pending queue in one window. Start methods poll holders into the running
     * list, and pause, cancel and stop act on running animators. Its state gates re-entry into
     * queue(); state is kept per builder while the lists are shared, so two builders act on each
     * other's running holders.
     */
    public static class AnimationBuilder {
        @NonNull
        private final AnimationPool mPool;
        @NonNull
        private final Window mWindow;

        //0：空闲  1：执行中  2：暂停  3：取消  4：停止
        private int state = 0x0000;


        public AnimationBuilder(@NonNull AnimationPool pool,
                                @NonNull Window window){
            this.mPool = pool;
            this.mWindow = window;
        }

        Context getContext(){
            return mWindow.getContext();
        }

        /**
         * 添加动画任务
         * @param holder 任务
         */
        AnimationBuilder add(AnimationHolder holder){
            // A null holder makes ConcurrentLinkedQueue throw NullPointerException.
            mAnimationBuilderQueue.add(holder);
            return this;
        }
        AnimationBuilder addAll(AnimationHolder ... holder){
            return addAll(Arrays.asList(holder));
        }

        AnimationBuilder addAll(List<AnimationHolder> holder){
            mAnimationBuilderQueue.addAll(holder);
            return this;
        }

        int getCount(){
            return mAnimationBuilderQueue.size();
        }

        /**
         * 开始执行队列（同步）并发执行
         */
        public void startQueueSyncPost() {
            // Posting through the decor view defers the start to its message queue; with no decor
            // view, post runs the task at once.
            post(this::sync);
        }

        /**
         * 开始执行队列（同步）并发执行
         */
        public void startQueueSync() {
            sync();
        }

        /**
         * 开始执行队列
         */
        public void startQueuePost(){
            post(this::queue);
        }

        /**
         * 开始执行队列
         */
        public void startQueue(){
            queue();
        }

        /**
         * 暂停执行队列（API 19+支持）
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void pauseQueue(){
            // Below API 19 the pause path cancels instead, which runs each holder's end path
            // rather than freezing it.
            state = 2;
            doValueAnimator(2);
            LogUtil.d(TAG, "PauseQueue...");
        }

        /**
         * 取消执行队列
         */
        public void cancelQueue(){
            // Cancelling runs each running holder's end path: remove animation, view removal and
            // release. queue()'s completion callback then sees state 3 and starts nothing more.
            // Pending holders stay queued until the next start.
            state = 3;
            doValueAnimator(3);
            LogUtil.d(TAG, "CancelQueue...");
        }

        /**
         * 终止执行（当前已执行的队列将会立即执行结束）
         */
        public void stopQueue(){
            // Ending jumps each animator to its final value and runs the same end path. The clear
            // afterwards drops any holder still listed, for example one waiting on its remove
            // animation.
            state = 4;
            doValueAnimator(4);
            mRunningQueue.clear();
            LogUtil.d(TAG, "StopQueue...");
        }

        public boolean isPause(){
            return state == 2;
        }

        public boolean isCancel(){
            return state == 3;
        }

        public boolean isStop(){
            return state == 4;
        }

        /**
         * Pause and cancel both count as waiting, so the next start resumes or restarts running
         * animators before polling.
         */
        private boolean isWaiting(){
            return isPause() || isCancel();
        }

        /**
         * Runs holders one at a time. The next poll happens only from the completion callback, and
         * state 1 blocks re-entry while a holder runs. When paused or cancelled, the call resumes
         * the first running holder; with none left running it polls the next one.
         */
        private void queue(){
            if (isWaiting()) { //暂停时
                doValueAnimator(0);
                // Resumed: a running holder goes on with the queue when it ends.
                state = mRunningQueue.isEmpty() ? 0 : 1;
            }

            if (state == 1) return;
            state = 1;

            // The callback receives true from the end path. poll returns null on an empty queue;
            // that sets state back to 0 and empties mRecycleMap, and the run stops.
            poll("queue",result -> {
                // A cancelled or stopped queue halts here instead of starting the next holder.
                if(!result || isCancel() || isStop()) return;
                // Resetting to 0 first lets the recursive call pass the re-entry check.
                state = 0;
                queue(); //启动下一个动画
            });
        }

        /**
         * Starts every queued holder at once by recursing until poll returns null. The recursion
         * depth grows with the queue length. When paused or cancelled, the running holders are
         * resumed first.
         */
        private void sync(){
            if (isWaiting()) { //暂停时
                // Type 1 acts on every running holder, whereas queue() uses type 0 and touches
                // only the first.
                doValueAnimator(1);
            }

            state = 1;
            // poll gets no callback here, so a completion only releases its holder, and each
            // recursion starts the next holder without waiting. Example: three queued holders lead
            // to four poll calls, the last returning null.
            AnimationHolder holder = poll("sync",null);
            if (holder == null) return;
            sync();
        }

        /**
         * With no decor view, the runnable runs synchronously and true is returned. Otherwise the
         * result of View.post or postDelayed is returned, and delays of 0 or less post without
         * delay.
         */
        final boolean post(@NonNull Runnable r, long delayMillis){
            View decorView = mWindow.getDecorView();
            if(decorView == null) {
                r.run();
                return true;
            }
            return delayMillis > 0 ? decorView.postDelayed(r,delayMillis) :
                                     decorView.post(r);
        }
        final boolean post(@NonNull Runnable r){
            return post(r,0);
        }

        /**
         * 执行动画
         * @param type  0：仅针对首个运行中的动画执行
         *              其它：针对所有运行中的动画执行
         */
        private void doValueAnimator(int type){
            LogUtil.d(TAG, "doValueAnimator -> type:%s, runningSize:%s",type,mRunningQueue.size());

            // With nothing running, pause, cancel and stop only change the state.
            if(mRunningQueue.size() == 0) return;

            if(type == 0){
                try {
                    doValueAnimator(mRunningQueue.get(0),type);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                // A copy, since ending an animator removes its holder from the running list.
                for (AnimationHolder holder : new ArrayList<>(mRunningQueue)) {
                    doValueAnimator(holder,type);
                }
            }
        }
        private void doValueAnimator(AnimationHolder holder,int type){
            if (holder == null) {
                LogUtil.e(TAG, "doValueAnimator -> holder is null. status:%s",type);
                return;
            }
            // A holder that is still binding or waiting on its from-delay has no AnimationXY yet,
            // and is only logged here.
            doValueAnimator(holder.getAnimatorXY(),type);
        }
        private void doValueAnimator(AnimationXY va, int type){
            if(va == null){
                LogUtil.e(TAG, "doValueAnimator -> AnimationXY is null. status:%s",type);
                return;
            }
            // Cases 0 and 1 choose between resume and start by isWaiting, which reads the current
            // state. Callers therefore run this before moving state away from 2 or 3, as queue()
            // does. start restarts from the first value.
            switch (type){
                case 0:
                case 1:
                    //v(API 19)+
                    //Build.VERSION_CODES.KITKAT
                    if(isWaiting() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        va.resume();
                    }else{
                        va.start();
                    }
                    break;
                case 2:
                    //v(API 19)+
                    //Build.VERSION_CODES.KITKAT
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        va.pause();
                    else va.cancel();
                    break;
                case 3:
                    va.cancel();
                    break;
                case 4:
                    va.stop();
                    break;
            }
            LogUtil.d(TAG, "doValueAnimator -> status:%s, va:%s",type,va);
        }

        /**
         * 执行添加动画队列并轮询
         * @param call Callback
         */
        private AnimationHolder poll(String tag, Consumer<Boolean> call){
            AnimationHolder holder = mAnimationBuilderQueue.poll(); //取出对象
            if(holder == null) {
                // An empty queue returns the state to idle and forgets the recycle entries; views
                // still in the content view are not removed here.
                state = 0x0000;
                LogUtil.d(TAG, "%s finish",tag); //执行完毕
                //处理完Queue后立即自动回收
                mRecycleMap.clear();
                return null;
            }
            // Listed before startAnim, so the holder counts as running while binding and during
            // its start delay.
            mRunningQueue.add(holder);
            //处理 fromView 隐藏
            if(holder.isHideFromView()) {
                // fromView is hidden as soon as the holder is polled, before any delay.
                setVisibility(holder.getFromView(),holder.getHideFromViewVisibility());
            }
            long id = holder.getId();
            //处理动画开始
            startAnim(holder,result -> {
                // Only a true result releases and unlists the holder; every completion in
                // doBindHolder passes true.
                if (result) {
                    holder.release();
                    mRunningQueue.remove(holder);
                    LogUtil.d(TAG, "poll -> startAnim -> %s id:%s",tag,id);
                }
                if(call != null) call.accept(result);
            });
            LogUtil.d(TAG, "poll -> %s id:%s, running...",tag,id);
            return holder;
        }

        /**
         * Prepares one holder. It takes a view from obtainRecycle, converts the from/to view
         * locations to content-view coordinates, writes a concrete size into the view's params,
         * and hands everything to onBindHolder. A null holder, content view or builder returns
         * without invoking call, so in queue mode the queue then stays in state 1.
         */
        void startAnim(AnimationHolder holder, Consumer<Boolean> call){
            if(holder == null){
                LogUtil.d(TAG, "startAnim -> animBean is null");
                return;
            }
            ViewGroup vgContent = mPool.getContentView(mWindow);
            if(vgContent == null){
                LogUtil.d(TAG, "startAnim -> content is null");
                return;
            }
            OnAnimationBuilder onAnimationBuilder = holder.getOnAnimationBuilder();
            if(onAnimationBuilder == null){
                LogUtil.d(TAG, "startAnim -> animationBuilder is null");
                return;
            }

            final Recycle recycle = obtainRecycle(holder);

            final View fromView = holder.getFromView();
            final View toView = holder.getToView();
            final View animView = recycle.getView();
            // obtainRecycle always sets layout params, so these are not null.
            final ViewGroup.LayoutParams lpAnimView = animView.getLayoutParams();

            int xy[] = mTmpXY;
            // The moving view is placed in the content view, so window points are taken relative
            // to where the content view sits in the window (below an action bar, for example).
            int contentXY[] = new int[2];
            vgContent.getLocationInWindow(contentXY);

            // Without a from view, the point set through setFromView(int, int) is kept; the same
            // holds for the to view below.
            if(fromView != null) {
                fromView.getLocationInWindow(xy);
                holder.setFromXY(xy[0] - contentXY[0], xy[1] - contentXY[1]);
            }
            if(toView != null) {
                toView.getLocationInWindow(xy);
                holder.setToXY(xy[0] - contentXY[0], xy[1] - contentXY[1]);
            }

            // The resolved size is written back into the params, so later alignment and off-screen
            // math use pixels instead of WRAP_CONTENT. Example: WRAP_CONTENT params on a view
            // measuring 48x48 become 48x48.
            getViewSize(animView,mTmpViewSize);
            lpAnimView.width = mTmpViewSize[0];
            lpAnimView.height = mTmpViewSize[1];
            animView.setLayoutParams(lpAnimView);

            //实现使用者回调
            Consumer<AnimationHolder> callBindHolder = boundHolder -> doBindHolder(boundHolder, vgContent, recycle, call);
            final AnimationHolder readyHolder = onAnimationBuilder.onBindHolder(holder,recycle.getView(),
                    holder.getData(),holder.getHolderType(),
                    callBindHolder);
            // The synchronous return and a later callback both reach doBindHolder with the same
            // content view, recycle and completion callback.
            if(readyHolder != null) callBindHolder.accept(readyHolder);
        }

        /**
         * 获取所需的动画View（内部自动处理重复调用回收，最终为ListView Item逻辑）
         */
        private Recycle obtainRecycle(AnimationHolder holder){
            // Takes the first mRecycleMap entry not flagged as in use. HashMap iteration order is
            // unspecified, so which free entry wins is arbitrary.
            final OnAnimationBuilder onAnimationBuilder = holder.getOnAnimationBuilder();
            final int type = holder.getHolderType();

            View animView = null;
            Recycle recycle = null;
            for(final Integer key : mRecycleMap.keySet()) {
                final Recycle entry = mRecycleMap.get(key);
                if(entry == null || entry.isRecycle()) continue;
                recycle = entry;
                break;
            }
            // A reused entry keeps its view and is marked not new, so doBindHolder does not add
            // that view to the content view again.
            if(recycle != null){
                animView = recycle.getView();
                recycle.setNewRecycle(false);
            }

            //若animView == null或recycle == null，重新创建动画View
            if(recycle == null || animView == null){
                //若不存在或未被使用
                animView = onAnimationBuilder.onCreateAnimView(getContext(),holder,type);
                int id = animView.getId();
                // Ids of 0 or less, including View.NO_ID (-1), get a generated id, because the id
                // keys mRecycleMap and release looks the view up by it.
                if(id <= 0){
                    id = ViewCompat.generateViewId();
                }
                animView.setId(id);

                // The new entry has no view yet; setView below copies the view and its id into it.
                recycle = new Recycle();
                recycle.setNewRecycle(true);
                LogUtil.d(TAG, "startAnim -> recycle -> id:%s, type:%s",recycle.getId(),type);
                LogUtil.d(TAG, "startAnim -> recycle(new) -> id:%s, type:%s",id,type);
            }

            ViewGroup.LayoutParams lp = animView.getLayoutParams();
            if(lp == null) lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            onAnimationBuilder.onAnimViewLayoutParams(holder,lp,type);
            animView.setLayoutParams(lp);
            recycle.setView(animView);
            // Flagged as in use at once, so the next obtainRecycle call passes over it.
            recycle.setRecycle(true);
            recycle.setHolderType(type);

            return recycle;
        }
        /**
         * 配置添加动画队列
         */
        @SuppressWarnings("UnreachableCode")
        private void doBindHolder(AnimationHolder holder,
                                  ViewGroup vgContent,
                                  Recycle recycle,
                                  Consumer<Boolean> call){
            // Finishes setup after binding. It applies alignment, records the view in mRecycleMap,
            // adds a new view to the content view, starts the optional add animation, resolves
            // off-screen points, fills the AnimationXY, and posts the movement after the
            // from-delay. A null context returns without invoking call.
            Context context = getContext();
            if(context == null) return;

            final OnAnimationBuilder onAnimationBuilder = holder.getOnAnimationBuilder();
            final int type = holder.getHolderType();

            final View fromView = holder.getFromView();
            final View toView = holder.getToView();

            final View animView = recycle.getView();

            ViewGroup.LayoutParams lpAnimView = animView.getLayoutParams();

            //是否对齐【开始】控件
            int fromAlignType = onAnimationBuilder.onEnableFromAlign(type);
            // The point goes through mTmpXY: the holder's point is copied in, getViewCenterAlign
            // shifts it in place, and the result is copied back, so these three calls must stay in
            // this order. Without a from view, the animation view's own size is used with the
            // half-size offset.
            if(fromAlignType != OnAnimationBuilder.AlignType.DEFAULT){
                View view = fromView == null ? animView : fromView;
                holder.getFromViewXY(mTmpXY);
                getViewCenterAlign("FromView",view,fromView == null,fromAlignType);
                holder.setFromXY(mTmpXY[0],mTmpXY[1]);
                LogUtil.d(TAG, "startAnim -> enableFromViewAlign -> type:%s, fXY:%s|%s",type
                        ,holder.getFromViewX(),holder.getFromViewY());
            }

            //是否对齐【结束】控件
            int toAlignType = onAnimationBuilder.onEnableToAlign(type);
            // Same three-step sequence for the end point, with the to view or the animation view.
            if(toAlignType != OnAnimationBuilder.AlignType.DEFAULT){
                View view = toView == null ? animView : toView;
                holder.getToViewXY(mTmpXY);
                getViewCenterAlign("ToView",view,toView == null,toAlignType);
                holder.setToXY(mTmpXY[0],mTmpXY[1]);
                LogUtil.d(TAG, "startAnim -> enableToViewAlign -> type:%s, tXY:%s|%s",type
                        ,holder.getToViewX(),holder.getToViewY());
            }

            LogUtil.d(TAG, "startAnim -> animWH:%s|%s, fvXY:%s|%s, tvXY:%s|%s",
                    lpAnimView.width,lpAnimView.height,
                    holder.getFromViewX(),holder.getFromViewY(),
                    holder.getToViewX(),holder.getToViewY());

            //设置渐隐渐显动画
            Animation addAnim = holder.getFromAddAnimation();

            //添加状态
            recycle.setView(animView);
            // Keyed by view id, so a second entry with the same id replaces the first.
            mRecycleMap.put(recycle.getId(),recycle);

            //新建的回收View添加至Content内
            if(recycle.isNewRecycle()) {
                try {
                    // Removing an existing child first keeps addView from throwing for a view that
                    // already has this parent; any other failure is printed and logged.
                    if(vgContent.indexOfChild(animView) != -1) vgContent.removeView(animView);

                    vgContent.addView(animView, lpAnimView);
                }catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e(TAG, "startAnim -> addView error!, msg:" + e.getMessage());
                }
                LogUtil.d(TAG, "startAnim -> new recycle addView -> id:%s, type:%s, recycleCount:%s",
                        recycle.getId(),type,mRecycleMap.size());
            }

            setVisibility(animView,View.VISIBLE);
            // The view is made visible but kept transparent until the add animation starts, or
            // without one until it starts moving; then it takes the holder alpha, which an
            // AlphaAnimation scales further.
            animView.setAlpha(0.0f);

            if(addAnim != null){
                addAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animView.setAlpha(holder.getAnimViewAlpha());
                    }
                    @Override public void onAnimationEnd(Animation animation) { }
                    @Override public void onAnimationRepeat(Animation animation) { }
                });

                // startAnimation runs the add animation right away, while the movement waits for
                // fromDelayMillis.
                animView.startAnimation(addAnim);
            }

            AnimationXY animXY = holder.getAnimatorXY();
            
            final int aw = lpAnimView.width;
            final int ah = lpAnimView.height;
            // Off-screen sentinels are resolved with the animation view's size, so START_OUTSIDE
            // puts the view's far edge at 0, just outside the left or top side of the content
            // view.
            final int fromX = checkXY(context,holder.getFromViewX(),aw,ah,true);
            final int toX = checkXY(context,holder.getToViewX(),aw,ah,true);
            final int fromY = checkXY(context,holder.getFromViewY(),aw,ah,false);
            final int toY = checkXY(context,holder.getToViewY(),aw,ah,false);

            final long durationX = holder.getXDuration();
            final long durationY = holder.getYDuration();
            final long fromDelayMillis  = holder.getFromDelayMillis();

            LogUtil.d(TAG, "startAnim -> from:%s|%s, to:%s|%s, animViewVis:%s",
                    fromX,fromY,toX,toY,
                    animView.getVisibility() == View.VISIBLE);

            int []pathsX = holder.getPathXs();
            int []pathsY = holder.getPathYs();

            // A holder without an AnimationXY gets a new one. An existing one is refilled, so an
            // axis with a duration of 0 or less keeps any values it already had.
            if (animXY == null) {
                animXY = AnimationXY.create();
            }

            if (durationX > 0) {
                animXY.updateX(fromX,toX,pathsX);
                animXY.setDurationX(durationX);
                animXY.setInterpolatorX(holder.getXInterpolator());
            }
            if(durationY > 0) {
                animXY.updateY(fromY,toY,pathsY);
                animXY.setDurationY(durationY);
                animXY.setInterpolatorY(holder.getYInterpolator());
            }

            // Stored on the holder so pause, cancel and stop reach it through the running list.
            holder.setAnimatorXY(animXY);

            //启动动画
            AnimatorListenerAdapter animAdapter = new AnimatorListenerAdapter() {
                //开始
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Counts the running axes, so the end below waits for the last one.
                    holder.isAnimStart();
                }
                //结束
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if(!holder.isAnimEnd()){
                        return;
                    }

                    //处理移除动画
                    final Animation removeAnim = holder.getToRemoveAnimation();
                    LogUtil.d(TAG, "startAnim -> isEnd, animEnd -> removeAnim -> %s",removeAnim);

                    // A finished view leaves the content view; views are not reused.
                    if(removeAnim == null){
                        setVisibility(animView,View.GONE);
                        // Removal is posted instead of done inside the animator callback, and the
                        // completion callback runs before the view is actually removed.
                        post(() -> vgContent.removeView(animView));
                        call.accept(true);
                        return;
                    }

                    removeAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) { }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setVisibility(animView,View.GONE);
                            post(() -> vgContent.removeView(animView));
                            call.accept(true);
                        }
                        @Override public void onAnimationRepeat(Animation animation) { }
                    });
                    // The remove animation plays at the final position, and the completion
                    // callback waits for it to end.
                    animView.startAnimation(removeAnim);

                }
            };

            // Runs after fromDelayMillis. Reading the AnimationXY again here catches a holder
            // released during the delay; that holder never starts and never completes.
            post(() -> {
                AnimationXY holderAnimXY = holder.getAnimatorXY();
                if(holderAnimXY == null){
                    LogUtil.e(TAG, "startAnim -> holderAnimXY is null. fromDelayMillis:%s",fromDelayMillis);
                    return;
                }
                // The view is placed at the start point first, so an axis without an animator
                // stays at this coordinate.
                animView.setX(fromX);
                animView.setY(fromY);
                if(addAnim == null) animView.setAlpha(holder.getAnimViewAlpha());
                holderAnimXY.startValues(animView,animAdapter,holder.isEnableTranslate());
                final long scaleDur = holder.getFromScaleMillis();
                if(scaleDur > 0) {
                    // The scale-in runs alongside the movement with its own duration.
                    setAnimViewScale(animView,true, scaleDur);
                }
            },fromDelayMillis);
        }

        /**
         * With from true the view grows from 0 to 1, and with false it shrinks from 1 to 0. The
         * two axis animators run independently with no listener, so nothing waits for them.
         */
        final void setAnimViewScale(View view, boolean from, long dur){
            float valueFrom = from ?  0.0f : 1.0f;
            float valueTo = from ? 1.0f : 0.0f;

            ValueAnimator vaAnimScaleX = ValueAnimator.ofFloat(valueFrom,valueTo);
            ValueAnimator vaAnimScaleY = ValueAnimator.ofFloat(valueFrom,valueTo);

            vaAnimScaleX.setDuration(dur);
            vaAnimScaleY.setDuration(dur);

            vaAnimScaleX.addUpdateListener(animation -> view.setScaleX(ObjUtils.parseFloat(animation.getAnimatedValue())));

            vaAnimScaleY.addUpdateListener(animation -> view.setScaleY(ObjUtils.parseFloat(animation.getAnimatedValue())));

            vaAnimScaleX.start();
            vaAnimScaleY.start();
        }

        /**
         * Reads the point from mTmpXY and writes the shifted point back. For the animation view,
         * the point is pulled back by half the view's size so its centre sits on the point; for a
         * real target view, it is pushed forward by a quarter of that view's size. Example:
         * HORIZONTAL on a 100-wide target at x 200 gives 225; on a 60-wide animation view at x 300
         * it gives 270.
         */
        private void getViewCenterAlign(@NonNull String tag,
                                        @Nullable View view,
                                        boolean isAnimView,
                                        @OnAnimationBuilder.AlignType int alignType){
            if(view == null) return;
            Context context = getContext();
            if(context == null) return;

            getViewSize(view,mTmpViewSize);
            int width = mTmpViewSize[0];
            int height = mTmpViewSize[1];
            int x = mTmpXY[0];
            int y = mTmpXY[1];
            int centerAlignX = 0;
            int centerAlignY = 0;

            // As a side effect, the measured view's layout direction is forced to left-to-right
            // from API 17 on.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            // Sentinels are resolved before the shift, using this view's size.
            x = checkXY(context,x,width,height,true);
            y = checkXY(context,y,width,height,false);

            boolean allAlign = alignType == OnAnimationBuilder.AlignType.IN_PARENT;
            if(allAlign || alignType == OnAnimationBuilder.AlignType.HORIZONTAL) {
                centerAlignX = mPool.getCenterAlign(width,isAnimView);
                x = isAnimView ? x - centerAlignX : x + centerAlignX;
            }

            if(allAlign || alignType == OnAnimationBuilder.AlignType.VERTICAL) {
                centerAlignY = mPool.getCenterAlign(height,isAnimView);
                y = isAnimView ? y - centerAlignY : y + centerAlignY;
            }

            mTmpXY[0] = x;
            mTmpXY[1] = y;

            LogUtil.d(TAG, "AnimationPool -> tag:%s -> isAnimView:%s, alignType:%s, wh:%s|%s" +
                    ", centerAlignXY:%s|%s, alignXY:%s|%s", tag,isAnimView,alignType,width,height
                    ,centerAlignX,centerAlignY,mTmpXY[0],mTmpXY[1]);
        }

        /**
         * Maps START_OUTSIDE to minus the view's size and END_OUTSIDE to the screen size reported
         * by SysUtil plus the view's size; other values pass through unchanged. Example: a width
         * of 80 gives -80 for START_OUTSIDE and, on a 1080-pixel-wide screen, 1160 for
         * END_OUTSIDE.
         */
        private int checkXY(Context context, int xy, int width, int height, boolean isX){
            if(xy == AnimationHolder.START_OUTSIDE){
                xy = -(isX ? width : height);
            }else if(xy == AnimationHolder.END_OUTSIDE){
                xy = isX ? SysUtil.getScreenWidth(context) + width : SysUtil.getScreenHeight(context) + height;
            }
            LogUtil.d(TAG, "AnimationPool -> checkXY -> xy:%s, width:%s, height:%s, isX:%s",
                    xy,width,height,isX);
            return xy;
        }

        /**
         * Ignores a null view, so a holder without a from view can still request hiding.
         */
        final void setVisibility(View view, int vis) {
            if(view != null) view.setVisibility(vis);
        }
    }
}
