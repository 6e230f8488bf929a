/*
 * Plays a frame-by-frame animation on a View by posting runnables to a shared handler. A caller
 * goes from create() to a FrameRequest (timing, loop count, frame range, then one load overload),
 * then to a FrameBuilder (optional callback, then into), then to a FrameControl (play, pause,
 * stop, release). All three objects share one FrameEntity, which holds the frames, the settings
 * and the index of the next frame to show. Each tick draws one frame into the view and forwards it
 * to the user's CallbackTarget. It then reposts itself until the range ends, the loops run out or
 * the status stops it.
 */
package com.ellevik.ybutils.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ellevik.ybutils.utils.handler.Handler;
import com.ellevik.ybutils.utils.handler.HandlerManage;

/**
 * 逐帧动画工具类
 */
public final class FrameAnimation {
    /**
     * INIT marks the frame drawn by into(), RUNNING a playing frame, and END both a paused control
     * and the final frame; the control also uses -1, outside these values, to mean stopped.
     */
    @IntDef({
            FrameStatus.INIT,
            FrameStatus.RUNNING,
            FrameStatus.END
    })
    public @interface FrameStatus {
        int INIT = 0, RUNNING = 1, END = 2;
    }
    /**
     * onTarget is called for every frame drawn; onComplete is called only when the drawn index is
     * the last one in the frame array, with the same status that frame was drawn with.
     */
    public interface CallbackTarget {
        void onTarget(@NonNull View v, @NonNull Drawable drawable,
                      int frameIndex, int frameLength,
                      @FrameStatus int status);
        void onComplete(@NonNull View v, int frameLength,
                        @FrameStatus int status);
    }
    /**
     * Gives empty implementations, so a caller can override just one of the two methods.
     */
    public static class CallbackTargetAdapter implements CallbackTarget {
        @Override
        public void onTarget(@NonNull View v, @NonNull Drawable drawable,
                             int frameIndex, int frameLength,
                             @FrameStatus int status) {}
        @Override
        public void onComplete(@NonNull View v, int frameLength,
                               @FrameStatus int status) {}
    }
    /**
     * Set by the first create call and kept from then on; later create(handler) calls ignore their
     * argument, so every FrameControl posts to this same handler.
     */
    private static Handler mHandler;
    private FrameAnimation(){}

    public static FrameRequest create() {
        // HandlerManage.create() runs on every call, but its result is used only while mHandler is
        // still null.
        return create(HandlerManage.create());
    }

    public static FrameRequest create(Handler handler) {
        if(mHandler == null)
            mHandler = handler;

        return new FrameRequest(mHandler);
    }


    /**
     * Collects settings into a fresh FrameEntity; each load overload stores frames and returns the
     * FrameBuilder that shares that entity.
     */
    public static final class FrameRequest {
        @NonNull private final FrameBuilder mBuilder;
        @NonNull private final FrameEntity mData;

        FrameRequest(@NonNull Handler handler) {
            mData = new FrameEntity();
            mBuilder = new FrameBuilder(handler,mData);
        }

        /**
         * 设置动画每一帧的时间（毫秒）
         * 推荐使用 timeNormal()
         */
        public FrameRequest time(long delayMillis) {
            mData.setDelayMillis(delayMillis);
            return this;
        }

        /**
         * 推荐使用值，1000 / 40 = 25(毫秒），每秒40帧
         */
        public FrameRequest timeNormal() {
            return time(25);
        }

        /**
         * 设置循环次数
         * @param loop -1 无限循环
         */
        public FrameRequest loop(int loop) {
            // -1 plays forever; any other value is compared with the number of completed passes,
            // so 0 and 1 both give a single pass.
            mData.setLoopCount(loop);
            return this;
        }

        /**
         * 设置第一帧，默认0
         */
        public FrameRequest startFrameIndex(int startIndex) {
            mData.setStartFrameIndex(startIndex);
            return this;
        }

        /**
         * 设置最后一帧，默认-1，即最后一帧
         */
        public FrameRequest endFrameIndex(int endIndex) {
            // -1, or any index at or past the frame count, is read as the last frame during
            // playback.
            mData.setEndFrameIndex(endIndex);
            return this;
        }

        /**
         * 加载Drawable资源id
         * @param isReverse 动画帧是否反序，true=7->0,false=0->7
         */
        public FrameBuilder load(boolean isReverse,
                                 @NonNull @DrawableRes Integer... id) {
            //如果反序
            if(isReverse) Utils.reverse(id);
            //设置资源
            mData.setResIds(id);

            return mBuilder;
        }

        /**
         * 加载Drawable资源id
         * @param id 默认正序(0->7)
         */
        public FrameBuilder load(@NonNull @DrawableRes Integer... id) {
            return load(false,id);
        }

        /**
         * 加载Drawable
         * @param isReverse 动画帧是否反序，true=7->0,false=0->7
         */
        public FrameBuilder load(boolean isReverse,
                                 @NonNull Drawable... res) {
            //如果反序
            if(isReverse) Utils.reverse(res);
            //设置资源
            mData.setRes(res);

            // A Drawable load after an id load keeps both arrays; length and drawing then use the
            // Drawables.
            return mBuilder;
        }

        /**
         * 加载Drawable
         * @param res 默认正序(0->7)
         */
        public FrameBuilder load(@NonNull Drawable... res) {
            return load(false,res);
        }

        /**
         * 加载从startIndex开始共count个Drawable的资源id，格式应为: name1 -> name9
         *
         * @param context 上下文
         * @param name Drawable资源名称
         * @param startIndex 开始帧
         * @param count 帧数
         * @param isReverse 动画帧是否反序，true = 结束帧 -> 开始帧,false = 开始帧 -> 结束帧
         */
        public FrameBuilder load(Context context, String name,
                                 int startIndex,
                                 int count,
                                 boolean isReverse) {
            // A negative count throws NegativeArraySizeException here; zero gives an empty array,
            // which into() rejects unless Drawables were also loaded.
            Integer[] ids = new Integer[count];

            //反序时从最后一帧开始
            startIndex = isReverse ? startIndex + ids.length - 1 : startIndex;
            //按序生成资源名并获取id
            for (int i = 0; i < ids.length; i++) {
                // Example: name "run", startIndex 1, count 3 builds run1, run2, run3; with
                // isReverse, startIndex first becomes 3 and the names are run3, run2, run1.
                ids[i] = ResUtil.getDrawableId(context,
                        name + (isReverse ? startIndex-- : startIndex++));
            }

            // The ids are already in final order, so this forward overload reverses nothing again.
            return load(ids);
        }

        /**
         * 载入默认路径的某个区间，格式应为: name1 -> name9
         * @param name Drawable资源名称，一定要是有序命名如：name1 -> nameX
         */
        public FrameBuilder load(Context context,String name,
                                 int startIndex,
                                 int count) {
            return load(context,name,startIndex,count,false);
        }

        /**
         * 加载从1开始共count个Drawable的资源id，格式应为: name1 -> name9
         * @param context 上下文
         * @param name Drawable资源名称
         * @param count 帧数
         * @param isReverse 动画帧是否反序，true = count -> 1,false = 1 -> count
         */
        public FrameBuilder load(Context context, String name,
                                 int count,
                                 boolean isReverse) {
            // Numbering starts at 1, so count 9 loads name1 to name9.
            return load(context,name,1,count,isReverse);
        }

        /**
         * 载入默认路径全部，格式应为: name1 -> name9
         * @param name Drawable资源名称，一定要是有序命名如：name1 -> nameX
         */
        public FrameBuilder load(Context context,String name,
                                 int count) {
            return load(context,name,count,false);
        }

    }

    /**
     * Holds the same FrameEntity as its FrameRequest and owns the single FrameControl for it, so
     * repeated into calls return that same control.
     */
    public static final class FrameBuilder {
        @NonNull private final FrameEntity mData;
        @NonNull private final FrameControl mControl;

        FrameBuilder(Handler handler,@NonNull FrameEntity data) {
            mData = data;
            mControl = new FrameControl(handler,mData);
        }

        /**
         * 设置回调
         */
        public FrameBuilder setCallbackTarget(CallbackTarget call) {
            mData.setCall(call);
            return this;
        }

        /**
         * 动画控制
         */
        public FrameControl into(@NonNull View v) {
            int resLen = mData.getResLength();
            // Thrown before any view is bound, so nothing is posted when no frames were loaded.
            if(resLen == 0) throw new NullPointerException("Not set resources data.");

            return mControl.into(v);
        }

        public FrameControl intoOfFullScreen(Window window) {
            // Binds the window's android.R.id.content view; unless it is an ImageView, frames
            // become its background.
            return mControl.into(window.findViewById(android.R.id.content));
        }
    }

    /**
     * Drives playback for one FrameEntity and also acts as the CallbackTarget that draws each
     * frame before passing it to the user's callback. In nextImg, mStatus and isNow decide whether
     * the chain keeps reposting.
     */
    public static final class FrameControl implements CallbackTarget {
        private final Handler mHandler;
        @NonNull private final FrameEntity mData;
        private View mView;
        /**
         * mNextFrameRunnable is one fixed instance, so removeFrameCallbacks can pass the exact
         * object that was posted.
         */
        private final Runnable mPlayRunnable,mNextFrameRunnable = this::nextImg;
        //-1 表示已停止
        private int mStatus = FrameStatus.INIT;
        private int mCurLoopCount = 0;
        /**
         * True after pauseNow or stopNow; nextImg then skips forcing RUNNING, so a pause takes
         * effect at the next tick instead of at the range end.
         */
        private boolean isNow = false;

        FrameControl(Handler handler,@NonNull FrameEntity data) {
            mHandler = handler;
            mData = data;

            // With a single frame there is nothing to cycle, so that frame is drawn once with END
            // and no tick is queued.
            mPlayRunnable = () -> {
                //如果length == 1，没必要进入nextImg()方法
                if(mData.getResLength() == 1) showFrame(0,FrameStatus.END);
                else nextImg();
            };
        }

        @Override
        public void onTarget(@NonNull View v, @NonNull Drawable drawable, int index, int frame,
                             @FrameStatus int status) {
            // An ImageView gets the frame as its content; any other view gets it as its
            // background.
            if(v instanceof ImageView) ((ImageView) v).setImageDrawable(drawable);
            else v.setBackground(drawable);
            v.requestLayout();
            CallbackTarget call;
            if((call = mData.getCall()) != null) call.onTarget(v,drawable,index,frame,status);
        }

        @Override
        public void onComplete(@NonNull View v,int frame, @FrameStatus int status) {
            CallbackTarget call;
            if((call = mData.getCall()) != null) call.onComplete(v,frame,status);
        }

        FrameControl into(@NonNull View v) {
            // Only draws startFrameIndex with INIT; nextIndex is left as it is, so play() begins
            // from the stored next index.
            mView = v;
            //通过Handler显示起始帧
            mHandler.post(() -> showFrame(mData.getStartFrameIndex(),FrameStatus.INIT));
            return this;
        }

        public boolean isPause() {
            return mStatus == FrameStatus.END;
        }

        public boolean isStop() {
            return mStatus == -1;
        }

        public synchronized void play() {
            // Ignored while already playing, so a running chain is not reset.
            if(mStatus == FrameStatus.RUNNING) return;
            mStatus = FrameStatus.RUNNING;
            // A frame still queued from before a pause is dropped for the same reason.
            removeFrameCallbacks();
            mHandler.post(mPlayRunnable);
        }

        public void pause() {
            // Soft pause: nextImg keeps drawing while the index is short of endIndex, and stops
            // posting once it reaches endIndex or wraps.
            mStatus = FrameStatus.END;
            isNow = false;
        }

        public void pauseNow() {
            // The next tick ends the chain without drawing; that tick has already advanced
            // nextIndex by one.
            mStatus = FrameStatus.END;
            isNow = true;
        }

        public void stop() {
            // Removing pending ticks and the view means nothing more is drawn until into binds a
            // view again; frames and settings stay loaded, unlike with release().
            mStatus = -1;
            isNow = false;
            removeFrameCallbacks();
            releaseTarget();
        }

        public void stopNow() {
            mStatus = -1;
            isNow = true;
            removeFrameCallbacks();
            releaseTarget();
        }

        private void nextImg() {
            // A stopped or released control has no view, so a tick that still runs does nothing.
            if(mView == null) return;
            int status = mStatus;

            int frameIndex = mData.getNextIndex();
            int loop = mData.getLoopCount();
            int resLen = mData.getResLength();
            int endIndex = mData.getEndFrameIndex();
            // Example: with 8 frames, an endFrameIndex of -1 or 12 both give endIndex 7.
            if(endIndex < 0 || endIndex >= resLen) endIndex = resLen - 1;
            // A pass ends after endIndex. After the wrap the first frame shown is 0, so
            // startFrameIndex only applies to the frame posted by into(); later loops always
            // restart at index 0.
            boolean isLastIndex = frameIndex > endIndex;
            // Worked example with loop 2: the first wrap makes mCurLoopCount 1 and playback
            // continues from frame 0; the second makes it 2, resets it and sets status -1, which
            // draws endIndex with END and unbinds the view.
            if(isLastIndex) {
                //-1 无限循环
                if(loop != -1 && ++mCurLoopCount >= loop) {
                    mCurLoopCount = 0;
                    status = mStatus = -1;
                }
                //START: frame 0 is shown now, so the next one is 1
                mData.setNextIndex(1);
                frameIndex = 0;
            }
            else {
                //NEXT
                mData.setNextIndex(frameIndex+1);
            }


            //非立即暂停/停止，且当前帧不是最后一帧时继续播放
            if(!isNow && !isLastIndex && frameIndex != endIndex) {
                // Only a frame short of endIndex is forced to RUNNING; at the wrap or at endIndex
                // the status stays as mStatus, so with END the default branch runs and nothing is
                // drawn or posted.
                status = FrameStatus.RUNNING;
            }

            switch (status) {
                case -1:
                    // Shows the range end even when the tick arrived at the wrap, and resets
                    // nextIndex so a later play starts from 0.
                    showFrame(endIndex, FrameStatus.END);
                    mData.setNextIndex(0);
                    isNow = false;
                    releaseTarget();
                    break;
                case FrameStatus.RUNNING:
                    showFrame(frameIndex,FrameStatus.RUNNING);
                    // Queues the next tick on the handler with delayMillis; the chain lives only
                    // through these reposts.
                    mHandler.post(mNextFrameRunnable,mData.getDelayMillis());
                    break;
                // A paused status lands here: nothing is drawn and no tick is posted, so the chain
                // ends.
                default:
                    break;
            }

        }

        private void showFrame(int index,
                               @FrameStatus int status) {
            if(mView == null || index < 0) return;
            Drawable res;
            Drawable[] resList = mData.getRes();
            Integer[] idList = mData.getResIds();
            // Drawables take priority when both were loaded; ids are bounds-checked and resolved
            // with ResUtil.getDrawable on every draw.
            if(resList != null && resList.length != 0) res = resList[index];
            else {
                if(idList == null || idList.length <= 0 || index >= idList.length) return;
                res = ResUtil.getDrawable(mView.getContext(),idList[index]);
            }
            if(res == null) return;

            int frame = mData.getResLength();
            onTarget(mView,res,index,frame,status);
            // onComplete follows the last array index, not endIndex: with 8 frames it fires when
            // index 7 is drawn, whatever the range.
            if(index >= frame-1) onComplete(mView,frame,status);
        }

        /**
         * Also clears frames, callback and nextIndex in the shared entity, so a later
         * FrameBuilder.into() throws and showFrame returns early.
         */
        public void release() {
            mStatus = -1;
            isNow = false;
            removeFrameCallbacks();
            releaseTarget();
            mData.release();
        }

        private void removeFrameCallbacks() {
            // Removes this control's queued play and next-frame runnables.
            mHandler.removeCallbacks(mPlayRunnable);
            mHandler.removeCallbacks(mNextFrameRunnable);
        }

        private void releaseTarget() {
            mView = null;
        }
    }

    /**
     * Shared state for one animation: frames given as Drawables or as ids, the playback settings,
     * and nextIndex, the cursor that nextImg reads and advances.
     */
    private static final class FrameEntity {
        private Drawable[] res;
        private Integer[] resIds;
        private int nextIndex = 0;
        /**
         * -1 means loop forever, so without loop() playback never ends on its own.
         */
        private int loopCount = -1;
        private long delayMillis = 250;
        private int startFrameIndex = 0;
        /**
         * -1 stands for the last frame.
         */
        private int endFrameIndex = -1;
        private CallbackTarget mCall;

        /**
         * Counts the Drawables if there are any, else the ids, else returns 0, which into()
         * rejects.
         */
        int getResLength() {
            if(res != null && res.length > 0) return res.length;
            if(resIds != null && resIds.length > 0) return resIds.length;
            return 0;
        }
        Drawable[] getRes() {return res;}
        void setRes(Drawable[] res) {this.res = res;}
        Integer[] getResIds() {return resIds;}
        void setResIds(Integer[] resIds) {this.resIds = resIds;}
        int getNextIndex() {return nextIndex;}
        void setNextIndex(int nextIndex) {this.nextIndex = nextIndex;}
        int getLoopCount() {return loopCount;}
        void setLoopCount(int loopCount) {this.loopCount = loopCount;}
        long getDelayMillis() {return delayMillis;}
        void setDelayMillis(long delayMillis) {this.delayMillis = delayMillis;}
        int getStartFrameIndex() {return startFrameIndex;}
        void setStartFrameIndex(int startFrameIndex) {this.startFrameIndex = startFrameIndex;}
        int getEndFrameIndex() {return endFrameIndex;}
        void setEndFrameIndex(int endFrameIndex) {this.endFrameIndex = endFrameIndex;}
        CallbackTarget getCall() {return mCall;}
        void setCall(CallbackTarget call) {this.mCall = call;}
        /**
         * Delay, loop count and range survive; only the frames, callback and cursor are cleared.
         */
        void release() {
            res = null;
            resIds = null;
            mCall = null;
            nextIndex = 0;
        }
    }
}
