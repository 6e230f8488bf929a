/*
 * Keeps one weakly held Activity or Service per name in a static concurrent map, filled by
 * addExitStack and emptied by removeExitStack, and uses it to finish activities, stop services, or
 * test whether a recorded component is still alive. Entries whose referent has been collected are
 * dropped lazily by whichever lookup or loop meets them, through a compare-then-remove step so
 * that a newer entry under the same key survives. A full exit finishes and stops everything,
 * reports a DOM result, kills processes by package name and then calls System.exit through the
 * handler. Restart starts a given Activity in a new task and kills its own process. The
 * double-back helper uses a static timestamp to turn two presses within two seconds into a full
 * exit.
 */
package com.ellevik.ybutils.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;

import com.ellevik.ybutils.utils.handler.Handler;
import com.ellevik.ybutils.utils.handler.HandlerManage;
import com.ellevik.ybutils.utils.toast.Build;
import com.ellevik.ybutils.utils.toast.ToastManage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 堆栈管理，可以记录activity、service进行退出或开启操作
 */
@SuppressWarnings({"unused"})
public class StackManage {
    private final Handler mHandler;
    // Keyed by getObjName, so all instances of one class share a single slot and the latest added
    // instance replaces the earlier one; weak references let finished components be garbage
    // collected while still listed.
    private static final Map<String, WeakReference<Object>> mExitAppMap = new ConcurrentHashMap<>();
    // mPackagesName is the name handed to killProcesses; when it is empty, getPackagesName falls
    // back to the context's package.
    private String mPackagesName,mExitHint;
    // Time in ms of the last first back press; static, so every caller of doubleBackPressedExit
    // shares one two-second window.
    private static long firstTime = 0;
    
    // Holder class: INSTANCE is built once, the first time get() touches it, so the handler is
    // created lazily.
    private static final class SingletonHolder{
        private static final StackManage INSTANCE = new StackManage();
    }
    
    private StackManage(){
        mHandler = HandlerManage.create();
    }
    
    public static StackManage get(){
        return SingletonHolder.INSTANCE;
    }
    
    // Overwrites any name set earlier by setPackagesName, and the reverse holds too; the last call
    // wins.
    public StackManage init(Application app){
        mPackagesName = AppUtil.getPackageName(app);
        return this;
    }
    
    // When not null, this hint replaces the text passed to doubleBackPressedExit.
    public StackManage setDoubleBackPressedExitHint(String hint){
        mExitHint = hint;
        return this;
    }
    
    /**
     * 设置包名
     * @param packagesName packages name
     */
    public StackManage setPackagesName(String packagesName){
        mPackagesName = packagesName;
        return this;
    }
    
    // With a null context the stored name is returned as is, even if empty or null; otherwise an
    // empty stored name falls back to the context's package.
    private String getPackagesName(@Nullable Context context){
        if(context == null)return mPackagesName;
        return TextUtils.isEmpty(mPackagesName) ? AppUtil.getPackageName(context) : mPackagesName;
    }
    
    /**
     * 将Activity/Service压入或移出退出栈，多次压入只会记录一次
     * @param obj Object
     * @param isAdd true 压入，false 移出
     */
    private void exitStack(@NonNull Object obj,boolean isAdd){
        // Adding stores a new reference only when the slot is empty, cleared or holding another
        // instance. Removing drops the slot only when it is cleared or holds this same instance,
        // so if instance A1 is added, then A2 of the same class, removing A1 leaves A2 recorded.
        String key = getObjName(obj);
        
        WeakReference<Object> oldObj = mExitAppMap.get(key);
        Object storedObj = oldObj == null ? null : oldObj.get();
        
        if(isAdd){
            if(storedObj != obj){
                mExitAppMap.put(key,new WeakReference<>(obj));
            }
        }else if(oldObj != null && (storedObj == null || storedObj == obj)){
            removeExitReference(key,oldObj);
        }
    }
    
    private void removeExitReference(String key,WeakReference<Object> reference){
        // The lock plus the identity check make the remove conditional: if another call put a
        // fresh reference under the key meanwhile, that reference is kept.
        synchronized(mExitAppMap){
            if(mExitAppMap.get(key) == reference)mExitAppMap.remove(key);
        }
    }
    
    // Returns the live object for a key, or null; a cleared reference found here is removed on the
    // way.
    @Nullable
    private Object getExitObject(String key){
        WeakReference<Object> reference = mExitAppMap.get(key);
        if(reference == null)return null;
        Object obj = reference.get();
        if(obj == null)removeExitReference(key,reference);
        return obj;
    }
    
    /**
     * 将Activity压入到退出栈，多次调用只会计算一次。
     * @param activity Activity
     */
    public <T extends Activity> void addExitStack(@NonNull T activity){exitStack(activity,true);}
    
    /**
     * 将Service压入到退出栈，多次调用只会计算一次。
     * @param service Service
     */
    public <T extends Service> void addExitStack(@NonNull T service){exitStack(service,true);}
    
    /**
     * 将Activity移出到退出栈，无论被压入多少次均可移除。
     * @param activity Activity
     */
    public <T extends Activity> void removeExitStack(@NonNull T activity){exitStack(activity,false);}
    
    /**
     * 将Service移出到退出栈，无论被压入多少次均可移除。
     * @param service Service
     */
    public <T extends Service> void removeExitStack(@NonNull T service){exitStack(service,false);}
    
    /**
     * 退出App
     */
    public void exitApp(Context context,int type){
        // A type outside ExitType leaves all three flags false, so the loop only prunes cleared
        // entries.
        boolean isAll = type == ExitType.ALL,
                isActivity = type == ExitType.ACTIVITY,
                isService = type == ExitType.SERVICE;
        // ConcurrentHashMap iteration tolerates the removals made inside this loop without
        // throwing ConcurrentModificationException.
        for(Map.Entry<String, WeakReference<Object>> entryItem : mExitAppMap.entrySet()){
            Object obj = entryItem.getValue().get();
            if(obj == null){
                removeExitReference(entryItem.getKey(),entryItem.getValue());
                continue;
            }
            // Finished activities and stopped services stay in the map until removeExitStack is
            // called or their reference is cleared.
            if((isAll || isActivity) && obj instanceof Activity)((Activity)obj).finish();
            
            if((isAll || isService) && obj instanceof Service)((Service)obj).stopSelf();
        }
        // Only ALL ends the process: the DOM result is reported first, then processes for the
        // resolved package are killed, and System.exit is handed to the handler with 250 as the
        // delay argument.
        if(isAll){
            DOM.getInstance().setResult(DOMConstant.DOM_EXIT_APP);
            //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
            SysUtil.killProcesses(context,getPackagesName(context));//杀死进程
            mHandler.post(() -> System.exit(0),250);
        }
    }
    
    /**
     * 退出App
     */
    public void exitApp(Context context){exitApp(context,ExitType.ALL);}
    
    /**
     * 退出App
     * @param context Context context
     * @param delayMillis 退出的延迟时间
     */
    public void exitApp(Context context,long delayMillis){
        // The lambda captures the application context when one is available, and otherwise the
        // given context, which may be null.
        Context applicationContext = context == null ? null : context.getApplicationContext();
        Context c = applicationContext == null ? context : applicationContext;
        
        // This always ends the process after the delay.
        mHandler.post(() -> exitApp(c,ExitType.ALL),delayMillis);
    }
    
    /**
     * 退出activity所有，service不退出
     */
    public void exitActivityAll(Context context){exitApp(context,ExitType.ACTIVITY);}
    
    /**
     * 退出service所有，activity不退出
     */
    public void exitServiceAll(Context context){exitApp(context,ExitType.SERVICE);}
    
    /**
     * 退出指定obj
     * @param objArr Object[]
     */
    public void exit(@Nullable Object... objArr){
        if(objArr == null)return;
        
        for(Object obj : objArr){
            if(obj == null)continue;
            
            // A String argument is used directly as the key and anything else by its class name; a
            // name with no live entry gives null and nothing happens. Entries are not removed
            // here.
            Object objVal = getExitObject(getObjName(obj));
            if(objVal instanceof Activity)((Activity)objVal).finish();
            
            if(objVal instanceof Service)((Service)objVal).stopSelf();
        }
    }
    
    /**
     * 退出除指定obj外所有
     * @param obj Object
     */
    public void exitKeep(@Nullable Object obj){
        if(obj == null)return;
        for(Map.Entry<String, WeakReference<Object>> entryItem : mExitAppMap.entrySet()){
            String key = entryItem.getKey();
            Object objVal = entryItem.getValue().get();
            if(objVal == null){
                removeExitReference(key,entryItem.getValue());
                continue;
            }
            
            // Only the slot whose key matches the kept object's name is spared, and a cleared
            // entry is pruned before this check is reached.
            if(key.equals(getObjName(obj)))continue;
            
            if(objVal instanceof Activity)((Activity)objVal).finish();
            
            if(objVal instanceof Service)((Service)objVal).stopSelf();
        }
    }
    
    /**
     * 是否存在已经启动的Activity/Service
     * @param type Type
     * @param isKeep false 时跳过与指定对象同名的记录
     * @param objArr 指定对象
     * @return boolean
     */
    private boolean haveExist(int type,boolean isKeep,Object... objArr){
        // With isKeep true, a match only ends the inner scan, so that entry is still tested and
        // the passed objects do not change the result; with isKeep false, a matching entry is
        // skipped. Example: with MainActivity and a Service recorded,
        // isHaveExistActivityOfSkip(mainActivity) skips MainActivity, meets only the Service and
        // returns false.
        if(mExitAppMap.size() == 0)return false;
        for(Map.Entry<String, WeakReference<Object>> entryItem : mExitAppMap.entrySet()){
            String key = entryItem.getKey();
            boolean isBreak = false;
            if(objArr != null)for(Object obj : objArr){
                if(obj != null && key.equals(getObjName(obj))){
                    if(!isKeep)isBreak = true;
                    break;
                }
            }
            if(isBreak)continue;
            
            Object objVal = entryItem.getValue().get();
            if(objVal == null){
                removeExitReference(key,entryItem.getValue());
                continue;
            }
            
            // Returns on the first live entry of a wanted kind; cleared entries before it are
            // pruned, and later ones are left in place.
            if((type == ExitType.ALL || type == ExitType.ACTIVITY) && objVal instanceof Activity)return true;
            
            if((type == ExitType.ALL || type == ExitType.SERVICE) && objVal instanceof Service)return true;
        }
        return false;
    }
    
    /**
     * 是否存在已经启动的Activity
     * @return boolean
     */
    public boolean isHaveExistActivity(Object... keepObjArr){
        return haveExist(ExitType.ACTIVITY,true,keepObjArr);
    }
    
    /**
     * 是否存在已经启动的Activity，除指定对象外
     * @return boolean
     */
    public boolean isHaveExistActivityOfSkip(Object... skipObjArr){
        return haveExist(ExitType.ACTIVITY,false,skipObjArr);
    }
    
    /**
     * 是否存在已经启动的Service
     * @return boolean
     */
    public boolean isHaveExistService(Object... keepObjArr){
        return haveExist(ExitType.SERVICE,true,keepObjArr);
    }
    
    /**
     * 是否存在已经启动的Service，除指定对象外
     * @return boolean
     */
    public boolean isHaveExistServiceOfSkip(Object... skipObjArr){
        return haveExist(ExitType.SERVICE,false,skipObjArr);
    }
    
    /**
     * 是否存在已经启动的Activity/Service
     * @return boolean
     */
    public boolean isHaveExistAll(Object... keepObjArr){
        return haveExist(ExitType.ALL,true,keepObjArr);
    }
    
    /**
     * 是否存在已经启动的Activity或Service，除指定对象以外
     * @return boolean
     */
    public boolean isHaveExistAllOfSkip(Object... skipObjArr){
        return haveExist(ExitType.ALL,false,skipObjArr);
    }
    
    /**
     * 重启应用
     * @param context Context
     * @param reStartActivityClass 跳转到哪个Activity
     */
    public void reStartApp(@NonNull Context context, @NonNull Class<?> reStartActivityClass){
        // The result is reported and the Activity is started before the process kills itself;
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        DOM.getInstance().setResult(DOMConstant.DOM_RESTART_APP);
        Intent intent = new Intent(context,reStartActivityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * 重启应用
     * @param context Context
     * @param reStartActivityClass 跳转到哪个Activity
     * @param delayMillis 重启的延迟时间
     */
    public void reStartApp(@NonNull Context context, @NonNull Class<?> reStartActivityClass,long delayMillis){
        // The call is just deferred on the handler by delayMillis.
        mHandler.post(() -> reStartApp(context,reStartActivityClass),delayMillis);
    }

    // A press more than 2000 ms after the recorded time is a first press: the time is stored,
    // callback gets false, and if it returns true the hint toast is shown. A press within 2000 ms
    // is a second press: callback gets true, and if it returns true the app exits. Example:
    // firstTime 0, a press at 10000 gives a gap of 10000, so a toast and firstTime 10000; a press
    // at 11500 gives 1500, so exit.
    public void doubleBackPressedExit(Context context,@NonNull String doubleHint,Build build, Function<Boolean,Boolean> callback){
        if(context == null)return;
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 2000) {
            // Stored before the callback runs, so the window starts even when the callback returns
            // false and no toast appears.
            firstTime = secondTime;
            
            boolean isExit = true;//退出逻辑开关
            if(callback != null)isExit = callback.apply(false);
            if(isExit){//退出逻辑
                doubleHint = mExitHint == null ? doubleHint : mExitHint;
                ToastManage.get().showToast(context,doubleHint,build);
                DOM.getInstance().setResult(DOMConstant.DOM_DOUBLE_BACK_EXIT_START);
            }
        } else {
            boolean isExit = true;//退出逻辑开关
            if(callback != null)isExit = callback.apply(true);
            if(isExit){//退出逻辑
                DOM.getInstance().setResult(DOMConstant.DOM_DOUBLE_BACK_EXIT_END);
                exitApp(context);//退出App
            }
        }
    }

    public void doubleBackPressedExit(Context context,@NonNull String doubleHint, Function<Boolean,Boolean> callback){
        doubleBackPressedExit(context,doubleHint,ToastManage.get().getBuild(),callback);
    }

    public void doubleBackPressedExit(Context context,@NonNull String doubleHint){
        doubleBackPressedExit(context,doubleHint,(Function<Boolean,Boolean>)null);
    }
    
    public void doubleBackPressedExit(Context context,Function<Boolean,Boolean> callback){
        if(context == null)return;
        String appName = AppUtil.getAppName(context);
        // The hint comes from a string resource formatted with the app name.
        doubleBackPressedExit(context,context.getString(R.string.stringDoubleBackText,appName),callback);
    }
    
    public void doubleBackPressedExit(Context context){
        // A callback that always returns true lets both the toast and the exit happen.
        doubleBackPressedExit(context, ret -> true);
    }

    public void backPressedHome(@NonNull Context context){
        DOM.getInstance().setResult(DOMConstant.DOM_BACK_PRESSED_HOME);
        // Sends the user to the launcher; the app's tasks are left running. The new-task flag lets
        // a context that is not an Activity start it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    /**
     * 判断前台栈是否是自己的包名
     * @return true 表示应用跑在后台
     */
    public boolean isGotoHome(@NonNull Context context) {
        // Returns true when the top task's activity is from another package; the test uses
        // contains, so a top package that includes our package name as a substring counts as ours.
        // An empty or null task list, or a null task or top activity, gives false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() != 0) {
            ActivityManager.RunningTaskInfo info = list.get(0);
            if (info == null)return false;
            ComponentName cn = info.topActivity;
            if (cn == null)return false;
            return !cn.getPackageName().contains(AppUtil.getPackageName(context));
        } else {
            return false;
        }
    }

    // Strings act as their own keys; any other object maps to its class name, so a Class object
    // gives "java.lang.Class" and not the class it names. Pass the instance or its name string.
    @Nullable
    private String getObjName(Object obj){
        if(obj == null)return null;
        if(obj instanceof String)return obj.toString();
        return obj.getClass().getName();
    }
    
    // With SOURCE retention the @IntDef check is only a lint hint; exitApp and haveExist accept
    // any int.
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ExitType.ALL,ExitType.ACTIVITY,ExitType.SERVICE})
    public @interface ExitType{
        int ALL = 0;
        int ACTIVITY = 1;
        int SERVICE = 2;
    }
}
