/*
 * Configures an Android window's system bars, layout, padding and background, and can save and put
 * back a window's state. The InitUi builder only records requested settings in nullable or
 * UNSET-marked fields; init() then resolves the Window and applies them in a fixed order, and
 * after init() or initOnShow() every setter throws. WindowSnapshot copies window attributes, bar
 * colors, legacy system UI flags, bar visibility and decor/content padding so that restore() can
 * write them back. The inset-padding helpers keep each view's first-seen padding in a weak map, so
 * repeated inset listeners and clearInsetsListener all work from the same baseline.
 */
package com.ellevik.ybutils.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Space;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.WeakHashMap;

/**
 * 窗口 UI 设置工具。
 */
public class ImmersiveUi {
    /**
     * Marks "not configured" for every int setting here and in the height helpers. Any real value
     * equal to it is treated as unset: the color 0x80000000 (half-alpha black) is exactly
     * Integer.MIN_VALUE, so statusBarColor(0x80000000) applies no color.
     */
    private static final int UNSET = Integer.MIN_VALUE;

    /**
     * Lets content draw under the status bar while LAYOUT_STABLE keeps the reported insets steady.
     */
    private static final int STATUS_BAR_LAYOUT_FLAGS =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /**
     * Navigation-side counterpart; LAYOUT_STABLE also appears in the status set, so the union
     * holds it only once.
     */
    private static final int NAVIGATION_BAR_LAYOUT_FLAGS =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    /**
     * WindowSnapshot records decorFitsSystemWindows as true only when none of these bits are set,
     * and returning to fitted layout clears all of them.
     */
    private static final int SYSTEM_UI_LAYOUT_FLAGS =
            STATUS_BAR_LAYOUT_FLAGS | NAVIGATION_BAR_LAYOUT_FLAGS;

    /**
     * Always cleared together with the layout flags when the window goes back to fitted layout, so
     * leftover immersive state does not survive a reset.
     */
    private static final int SYSTEM_UI_HIDE_FLAGS =
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_IMMERSIVE |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Keys are held weakly, so the recorded padding of a view that is no longer referenced can be
     * dropped. Entries are added by getPaddingState and removed by clearInsetsListener.
     */
    private static final WeakHashMap<View, PaddingState> PADDING_STATES = new WeakHashMap<>();

    private ImmersiveUi() {}

    /**
     * 从 Activity 创建 UI 初始化器。
     */
    @NonNull
    public static InitUi with(@Nullable Activity activity) {
        // The activity's window is read now and stored as sourceWindow, which resolveWindow
        // prefers. A null activity gives a builder with no window, and init() then does nothing.
        return new InitUi(activity, null,
                activity == null ? null : activity.getWindow(), InitUi.SOURCE_ACTIVITY);
    }

    /**
     * 从 Dialog 创建 UI 初始化器。
     *
     * <p>Dialog 可立即 init()，也可调用 initOnShow() 在 show 时等待 Window 创建完成。</p>
     */
    @NonNull
    public static InitUi with(@Nullable Dialog dialog) {
        // No window is stored here: resolveWindow asks the dialog each time, which is what lets
        // initOnShow wait until the window exists.
        return new InitUi(null, dialog, null, InitUi.SOURCE_DIALOG);
    }

    /**
     * 从 Window 创建 UI 初始化器。
     */
    @NonNull
    public static InitUi with(@Nullable Window window) {
        return new InitUi(null, null, window, InitUi.SOURCE_WINDOW);
    }

    /**
     * 从运行时对象创建 UI 初始化器，用于通用自定义 UI 管理类。
     */
    @NonNull
    public static InitUi with(@Nullable Object source) {
        // Picks the typed overload from the runtime class, because a caller holding an
        // Object-typed variable would otherwise always reach this overload at compile time.
        if (source instanceof Activity) {
            return with((Activity) source);
        }
        if (source instanceof Dialog) {
            return with((Dialog) source);
        }
        if (source instanceof Window) {
            return with((Window) source);
        }
        // Unknown types and null get an unsupported builder: init() returns without effect, and
        // initOnShow() throws because the source is not a dialog.
        return new InitUi(null, null, null, InitUi.SOURCE_UNSUPPORTED);
    }

    /**
     * 捕获 Window 当前可安全恢复的状态，供脱离 UI 类的独立功能暂时覆写并稍后还原。
     */
    @NonNull
    public static WindowSnapshot capture(@Nullable Window window) {
        return WindowSnapshot.capture(window);
    }

    /**
     * 还原 {@link #capture(Window)} 捕获的 Window 基础状态。
     */
    public static boolean restore(@Nullable Window window,
                                  @Nullable WindowSnapshot snapshot) {
        // A null snapshot gives false; otherwise the snapshot itself refuses when it is invalid or
        // the window is null.
        return snapshot != null && snapshot.restore(window);
    }

    /**
     * 将 Window 恢复到系统默认 UI 状态。
     */
    public static boolean resetToDefault(@Nullable Window window) {
        // Only bar layout, visibility, contrast and cutout are reset; colors, window flags and
        // padding are left as they are.
        if (window == null) return false;
        resetWindowToDefault(window);
        return true;
    }

    /**
     * 获取 Android 系统内部资源 identifier。
     */
    public static int getSystemIdentifier(@Nullable String name,
                                          @Nullable String defType) {
        // Looks the name up in the platform's "android" package; a null name short-circuits to 0,
        // and Resources.getIdentifier also returns 0 when nothing matches.
        return name == null ? 0 : Resources.getSystem().getIdentifier(name, defType, "android");
    }

    /**
     * 获取 Android 系统内部 dimen 资源值。
     */
    public static int getSystemDimen(@Nullable String name) {
        // Stays 0 when the identifier is 0 or the lookup throws, so callers always get a number
        // rather than an exception.
        int result = 0;
        try {
            int identifier = getSystemIdentifier(name, "dimen");
            if (identifier > 0) {
                result = Resources.getSystem()
                        .getDimensionPixelSize(identifier);
            }
        } catch (Resources.NotFoundException exception) {
            // The exception is only printed, and the method then falls through to return 0.
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * 获取状态栏实际高度，单位 px。
     */
    public static int getStatusBarHeight() {
        // The resource value in pixels, read from system resources rather than from live insets,
        // so it does not change when the bar is hidden.
        return getSystemDimen("status_bar_height");
    }

    /**
     * 获取虚拟导航栏高度，单位 px。没有虚拟导航栏时可能为 0。
     */
    public static int getNavigationBarHeight() {
        // Some devices report a nonzero value here even with gesture navigation, so live insets
        // (applySystemBarPadding) are more exact for layout.
        return getSystemDimen("navigation_bar_height");
    }

    /**
     * 给 View 设置状态栏高度 topMargin。
     *
     * <p>如果 View 不是 MarginLayoutParams，则退化为 padding 方式，避免代码闪退。</p>
     *
     * @param view 目标视图
     */
    public static boolean setStatusBarHeightForMargin(@Nullable View view) {
        // UNSET makes the two-argument overload use the real status bar height.
        return setStatusBarHeightForMargin(view, UNSET);
    }

    /**
     * 给 View 设置自定义高度 topMargin。
     *
     * @param view     目标视图
     * @param height   高度；{@link #UNSET} 表示使用状态栏实际高度。
     */
    public static boolean setStatusBarHeightForMargin(@Nullable View view,
                                                      int height) {
        if (view == null) return false;
        // The sentinel is resolved before the padding fallback, so that path receives a concrete
        // height.
        if (height == UNSET) height = getStatusBarHeight();

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A null LayoutParams also fails this test, so a view with no parent yet falls back to top
        // padding, or to a height if it is a Space.
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return setStatusBarHeightForPadding(view, height);
        }
        ViewGroup.MarginLayoutParams margin =
                (ViewGroup.MarginLayoutParams) params;
        // Only the top margin changes; the other three margins keep their values.
        margin.topMargin = height;
        // Setting the params again is what makes the view lay itself out with the new margin.
        view.setLayoutParams(margin);
        return true;
    }

    /**
     * 给 View 设置状态栏高度 topPadding。
     *
     * <p>如果是 Space 视图，通过 layoutParams.height 设置。</p>
     *
     * @param view 目标视图
     */
    public static boolean setStatusBarHeightForPadding(@Nullable View view) {
        return setStatusBarHeightForPadding(view, UNSET);
    }

    /**
     * 给 View 设置自定义高度 topPadding。
     *
     * @param view     目标视图
     * @param height   高度；{@link #UNSET} 表示使用状态栏实际高度。
     */
    public static boolean setStatusBarHeightForPadding(@Nullable View view,
                                                       int height) {
        if (view == null) return false;
        // A Space is given the height through its layout params instead of top padding.
        if (view instanceof Space) {
            return setStatusBarHeightForSpace((Space) view, height);
        }

        // Keeps left, right and bottom padding and replaces only the top, resolving UNSET to the
        // status bar height.
        view.setPadding(
                view.getPaddingLeft(),
                height == UNSET ? getStatusBarHeight() : height,
                view.getPaddingRight(),
                view.getPaddingBottom()
        );
        return true;
    }

    /**
     * Space 设置状态栏高度。
     */
    public static boolean setStatusBarHeightForSpace(@Nullable Space spaceView) {
        return setStatusBarHeightForSpace(spaceView, UNSET);
    }

    /**
     * Space 设置自定义高度。
     */
    public static boolean setStatusBarHeightForSpace(@Nullable Space spaceView,
                                                     int height) {
        if (spaceView == null) return false;
        if (height == UNSET) height = getStatusBarHeight();

        ViewGroup.LayoutParams params = spaceView.getLayoutParams();
        // A Space with no params yet gets new ones with MATCH_PARENT width, so only the height is
        // chosen here.
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
            );
        } else {
            // Existing params keep their width and type; only the height is overwritten.
            params.height = height;
        }
        spaceView.setLayoutParams(params);
        return true;
    }

    /**
     * 给普通布局应用状态栏高度 padding，避免内容和系统栏重叠。
     */
    public static boolean applyStatusBarPadding(@Nullable View view) {
        return applySystemBarPadding(view, true, false);
    }

    /**
     * 给普通布局应用底部导航栏高度 padding，避免内容和系统栏重叠。
     */
    public static boolean applyNavigationBarPadding(@Nullable View view) {
        return applySystemBarPadding(view, false, true);
    }

    /**
     * 按 WindowInsetsCompat 结果动态应用状态栏/导航栏 padding。
     */
    public static boolean applySystemBarPadding(@Nullable View view,
                                                boolean applyStatusBar,
                                                boolean applyNavigationBar) {
        if (view == null) return false;
        // The baseline is taken on the first call and reused afterwards, so insets never pile up.
        // Example: original top padding 16 and a status bar inset of 63 give 79, and a second call
        // or a new dispatch still gives 79, not 142.
        PaddingState state = getPaddingState(view);

        // Replaces any listener already on the view, including one set by an earlier call with
        // different flags.
        ViewCompat.setOnApplyWindowInsetsListener(
                view,
                (v, insets) -> {
                    Insets bars = insets.getInsets(
                            WindowInsetsCompat.Type.systemBars()
                    );

                    // Left and right always keep the original values; only top and bottom receive
                    // the system bar insets, and only when requested.
                    v.setPadding(
                            state.left,
                            state.top + (applyStatusBar ? bars.top : 0),
                            state.right,
                            state.bottom + (applyNavigationBar ? bars.bottom : 0)
                    );
                    // Insets are returned unconsumed, so child views still receive them.
                    return insets;
                }
        );
        // Asks for a fresh dispatch, so the listener runs even if the view has already received
        // its insets.
        ViewCompat.requestApplyInsets(view);
        return true;
    }

    /**
     * 清除 ImmersiveUi 注册的 insets listener，并还原最初 padding。
     */
    public static boolean clearInsetsListener(@Nullable View view) {
        if (view == null) return false;
        // The listener is removed before the padding is reset, so a later inset dispatch cannot
        // put the inset padding back.
        ViewCompat.setOnApplyWindowInsetsListener(view, null);
        // Removing the entry means a later applySystemBarPadding records the then-current padding
        // as its new baseline.
        PaddingState state = PADDING_STATES.remove(view);
        if (state != null) {
            view.setPadding(
                    state.left,
                    state.top,
                    state.right,
                    state.bottom
            );
        }
        // Dispatches again so the view and its children see the insets without this listener.
        ViewCompat.requestApplyInsets(view);
        return true;
    }

    /**
     * 获取 View 最初的 padding，首次调用时记录。
     */
    @NonNull
    private static PaddingState getPaddingState(@NonNull View view) {
        // Whatever padding the view has at the first call becomes the baseline, including any that
        // other code set before.
        PaddingState state = PADDING_STATES.get(view);
        if (state == null) {
            state = new PaddingState(
                    view.getPaddingLeft(),
                    view.getPaddingTop(),
                    view.getPaddingRight(),
                    view.getPaddingBottom()
            );
            PADDING_STATES.put(view, state);
        }
        return state;
    }

    /**
     * Window 级基础 UI 状态快照。
     */
    public static final class WindowSnapshot {
        /**
         * False only for the snapshot of a null window; restore() then returns false without
         * touching anything.
         */
        private final boolean valid;

        private final int flags;
        private final int softInputMode;
        private final int gravity;
        private final int width;
        private final int height;
        private final int x;
        private final int y;
        private final int windowAnimations;
        /**
         * Holds the default mode on versions below P, where the attribute does not exist.
         */
        private final int layoutInDisplayCutoutMode;
        private final float alpha;
        private final float dimAmount;
        private final float screenBrightness;
        private final float buttonBrightness;

        private final int statusBarColor;
        private final int navigationBarColor;
        private final int systemUiVisibility;
        /**
         * Derived from the legacy flags and not from WindowCompat: true exactly when none of
         * SYSTEM_UI_LAYOUT_FLAGS are set.
         */
        private final boolean decorFitsSystemWindows;
        /**
         * Both visibility fields are true when no root insets are available yet, so a window that
         * is not attached is restored with bars shown.
         */
        private final boolean statusBarsVisible;
        private final boolean navigationBarsVisible;
        /**
         * Recorded as true below Q, where restore() does not write it.
         */
        private final boolean statusBarContrastEnforced;
        private final boolean navigationBarContrastEnforced;

        private final int paddingLeft;
        private final int paddingTop;
        private final int paddingRight;
        private final int paddingBottom;

        /**
         * False when the decor has no content view, so restore() leaves content padding alone.
         */
        private final boolean hasContentPadding;
        private final int contentPaddingLeft;
        private final int contentPaddingTop;
        private final int contentPaddingRight;
        private final int contentPaddingBottom;

        private WindowSnapshot(boolean valid,
                               int flags,
                               int softInputMode,
                               int gravity,
                               int width,
                               int height,
                               int x,
                               int y,
                               int windowAnimations,
                               int layoutInDisplayCutoutMode,
                               float alpha,
                               float dimAmount,
                               float screenBrightness,
                               float buttonBrightness,
                               int statusBarColor,
                               int navigationBarColor,
                               int systemUiVisibility,
                               boolean decorFitsSystemWindows,
                               boolean statusBarsVisible,
                               boolean navigationBarsVisible,
                               boolean statusBarContrastEnforced,
                               boolean navigationBarContrastEnforced,
                               int paddingLeft,
                               int paddingTop,
                               int paddingRight,
                               int paddingBottom,
                               boolean hasContentPadding,
                               int contentPaddingLeft,
                               int contentPaddingTop,
                               int contentPaddingRight,
                               int contentPaddingBottom) {
            this.valid = valid;
            this.flags = flags;
            this.softInputMode = softInputMode;
            this.gravity = gravity;
            this.width = width;
            this.height = height;
            this.x = x;
            this.y = y;
            this.windowAnimations = windowAnimations;
            this.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
            this.alpha = alpha;
            this.dimAmount = dimAmount;
            this.screenBrightness = screenBrightness;
            this.buttonBrightness = buttonBrightness;
            this.statusBarColor = statusBarColor;
            this.navigationBarColor = navigationBarColor;
            this.systemUiVisibility = systemUiVisibility;
            this.decorFitsSystemWindows = decorFitsSystemWindows;
            this.statusBarsVisible = statusBarsVisible;
            this.navigationBarsVisible = navigationBarsVisible;
            this.statusBarContrastEnforced = statusBarContrastEnforced;
            this.navigationBarContrastEnforced = navigationBarContrastEnforced;
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
            this.hasContentPadding = hasContentPadding;
            this.contentPaddingLeft = contentPaddingLeft;
            this.contentPaddingTop = contentPaddingTop;
            this.contentPaddingRight = contentPaddingRight;
            this.contentPaddingBottom = contentPaddingBottom;
        }

        @NonNull
        public static WindowSnapshot capture(@Nullable Window window) {
            if (window == null) {
                // Placeholder values; because valid is false, restore() returns before reading any
                // of them.
                return new WindowSnapshot(
                        false, 0, 0, 0, -1, -1, 0, 0, 0, 0,
                        1f, 0f, -1f, -1f, 0, 0, 0, true, true, true,
                        true, true, 0, 0, 0, 0, false, 0, 0, 0, 0
                );
            }

            View decor = window.getDecorView();
            View content = decor.findViewById(android.R.id.content);
            WindowManager.LayoutParams attrs = window.getAttributes();
            // Read once, stored as is, and also used to derive decorFitsSystemWindows.
            int visibility = decor.getSystemUiVisibility();
            // Null until the decor view is attached, in which case both bars are recorded as
            // visible.
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decor);
            boolean statusVisible =
                    insets == null
                    || insets.isVisible(WindowInsetsCompat.Type.statusBars());
            boolean navigationVisible =
                    insets == null
                    || insets.isVisible(WindowInsetsCompat.Type.navigationBars());
            // The getter is only called on Q and above; older versions record true.
            boolean statusContrast =
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    || window.isStatusBarContrastEnforced();
            boolean navigationContrast =
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    || window.isNavigationBarContrastEnforced();

            return new WindowSnapshot(
                    true,
                    attrs.flags,
                    attrs.softInputMode,
                    attrs.gravity,
                    attrs.width,
                    attrs.height,
                    attrs.x,
                    attrs.y,
                    attrs.windowAnimations,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? attrs.layoutInDisplayCutoutMode
                            : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT,
                    attrs.alpha,
                    attrs.dimAmount,
                    attrs.screenBrightness,
                    attrs.buttonBrightness,
                    window.getStatusBarColor(),
                    window.getNavigationBarColor(),
                    visibility,
                    (visibility & SYSTEM_UI_LAYOUT_FLAGS) == 0,
                    statusVisible,
                    navigationVisible,
                    statusContrast,
                    navigationContrast,
                    decor.getPaddingLeft(),
                    decor.getPaddingTop(),
                    decor.getPaddingRight(),
                    decor.getPaddingBottom(),
                    content != null,
                    content == null ? 0 : content.getPaddingLeft(),
                    content == null ? 0 : content.getPaddingTop(),
                    content == null ? 0 : content.getPaddingRight(),
                    content == null ? 0 : content.getPaddingBottom()
            );
        }

        public boolean isValid() {
            return valid;
        }

        /**
         * Writes back in a set order: window attributes in one setAttributes call, then colors and
         * contrast, then fitting, then the raw system UI flags, padding and bar visibility last.
         */
        public boolean restore(@Nullable Window window) {
            if (!valid || window == null) return false;

            // The window's own params object is edited and then handed back through setAttributes
            // so the changes take effect.
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags = flags;
            attrs.softInputMode = softInputMode;
            attrs.gravity = gravity;
            attrs.width = width;
            attrs.height = height;
            attrs.x = x;
            attrs.y = y;
            attrs.windowAnimations = windowAnimations;
            attrs.alpha = alpha;
            attrs.dimAmount = dimAmount;
            attrs.screenBrightness = screenBrightness;
            attrs.buttonBrightness = buttonBrightness;
            // Only P and above have this attribute, matching how capture() records it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attrs.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
            }
            window.setAttributes(attrs);

            window.setStatusBarColor(statusBarColor);
            window.setNavigationBarColor(navigationBarColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.setStatusBarContrastEnforced(statusBarContrastEnforced);
                window.setNavigationBarContrastEnforced(
                        navigationBarContrastEnforced
                );
            }

            // The saved raw flag word is written after this call, so it has the last word on the
            // legacy layout bits.
            WindowCompat.setDecorFitsSystemWindows(
                    window,
                    decorFitsSystemWindows
            );

            View decor = window.getDecorView();
            // Puts back every legacy bit, including the light-icon flags captured with it.
            decor.setSystemUiVisibility(systemUiVisibility);
            decor.setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    paddingBottom
            );
            if (hasContentPadding) {
                View content = decor.findViewById(android.R.id.content);
                if (content != null) {
                    content.setPadding(
                            contentPaddingLeft,
                            contentPaddingTop,
                            contentPaddingRight,
                            contentPaddingBottom
                    );
                    // Content padding changes need a new layout pass before they show.
                    content.requestLayout();
                }
            }

            // Show or hide is applied per bar type, as recorded, after all the flag and padding
            // writes.
            WindowInsetsControllerCompat controller =
                    new WindowInsetsControllerCompat(window, decor);
            if (statusBarsVisible) {
                controller.show(WindowInsetsCompat.Type.statusBars());
            } else {
                controller.hide(WindowInsetsCompat.Type.statusBars());
            }
            if (navigationBarsVisible) {
                controller.show(WindowInsetsCompat.Type.navigationBars());
            } else {
                controller.hide(WindowInsetsCompat.Type.navigationBars());
            }
            return true;
        }
    }

    /**
     * UI 初始化链式配置。
     *
     * <p>推荐流程：ImmersiveUi.with(source).xx().init()。如果是 Dialog 在调用到初始化前 window 还没准备好，
     * 可使用 ImmersiveUi.with(dialog).xx().initOnShow()。</p>
     */
    public static class InitUi {
        /**
         * The source type decides whether initOnShow() is allowed and whether content padding is
         * applied.
         */
        private static final int SOURCE_UNSUPPORTED = 0;
        private static final int SOURCE_ACTIVITY = 1;
        private static final int SOURCE_DIALOG = 2;
        private static final int SOURCE_WINDOW = 3;

        @Nullable
        private final Activity activity;

        @Nullable
        private final Dialog dialog;

        @Nullable
        private final Window sourceWindow;

        private final int sourceType;

        /**
         * The Boolean settings use null for "leave as is"; only true or false is applied in
         * init().
         */
        @Nullable
        private Boolean fitsSystemWindows;

        @Nullable
        private Boolean cutoutShortEdges;

        @Nullable
        private Boolean statusBarDarkIcon;

        @Nullable
        private Boolean navigationBarDarkIcon;

        @Nullable
        private Boolean statusBarContrastEnforced;

        @Nullable
        private Boolean navigationBarContrastEnforced;

        @Nullable
        private Boolean statusBarEdgeToEdge;

        @Nullable
        private Boolean navigationBarEdgeToEdge;

        /**
         * UNSET leaves the window's current value in place.
         */
        private int statusBarColor = UNSET;
        private int navigationBarColor = UNSET;
        /**
         * Bitmasks of WindowInsetsCompat types. Every setter that adds bits to one mask removes
         * the same bits from the other, so the two never overlap and the last call wins for each
         * bar. Example: hideSystemBars().showStatusBar() hides only the navigation bar and shows
         * the status bar.
         */
        private int hideTypes = 0;
        private int showTypes = 0;
        private int systemBarsBehavior = UNSET;
        /**
         * Only added to the window in init(), never cleared.
         */
        private int windowFlags = 0;
        private int gravity = UNSET;
        private int layoutWidth = UNSET;
        private int layoutHeight = UNSET;
        private int backgroundRes = UNSET;
        private int paddingLeft = UNSET;
        private int paddingTop = UNSET;
        private int paddingRight = UNSET;
        private int paddingBottom = UNSET;
        private int contentPaddingLeft = UNSET;
        private int contentPaddingTop = UNSET;
        private int contentPaddingRight = UNSET;
        private int contentPaddingBottom = UNSET;

        private boolean resetToDefault;
        /**
         * Set by fitsSystemWindows, statusBarEdgeToEdge and navigationBarEdgeToEdge; once set, the
         * color setters stop forcing a fitted layout.
         */
        private boolean layoutExplicitlyConfigured;
        /**
         * Set by init() and initOnShow(); after that every setter throws. init() does not check
         * it, so it can run again, as the show listener does.
         */
        private boolean submitted;

        private InitUi(@Nullable Activity activity,
                       @Nullable Dialog dialog,
                       @Nullable Window sourceWindow,
                       int sourceType) {
            this.activity = activity;
            this.dialog = dialog;
            this.sourceWindow = sourceWindow;
            this.sourceType = sourceType;
        }

        /**
         * 首先把 Window 恢复到系统默认状态，再应用后续链式配置。
         */
        @NonNull
        public InitUi resetToDefault() {
            // The reset always runs first in init(), wherever this call sits in the chain.
            ensureMutable();
            resetToDefault = true;
            return this;
        }

        /**
         * 控制普通内容是否由系统保留安全边距。
         *
         * <p>true 表示恢复系统默认非边到边；false 表示普通内容可延伸到状态栏/导航栏后面。</p>
         */
        @NonNull
        public InitUi fitsSystemWindows(boolean fitsSystemWindows) {
            // Both bars follow the same choice. true also forces both bars visible; false leaves
            // the show and hide masks as they are.
            ensureMutable();
            layoutExplicitlyConfigured = true;
            this.fitsSystemWindows = fitsSystemWindows;
            statusBarEdgeToEdge = !fitsSystemWindows;
            navigationBarEdgeToEdge = !fitsSystemWindows;
            if (fitsSystemWindows) {
                showTypes |= WindowInsetsCompat.Type.systemBars();
                hideTypes &= ~WindowInsetsCompat.Type.systemBars();
            }
            return this;
        }

        /**
         * 顶部延伸到状态栏后面。
         */
        @NonNull
        public InitUi statusBarEdgeToEdge() {
            ensureMutable();
            layoutExplicitlyConfigured = true;
            // Clearing the fit choice makes applyFitsSystemWindows skip its work, while the
            // navigation-side choice from an earlier call stays. Example:
            // fitsSystemWindows(true).statusBarEdgeToEdge() leaves status true and navigation
            // false.
            fitsSystemWindows = null;
            statusBarEdgeToEdge = true;
            return this;
        }

        /**
         * 底部延伸到导航栏后面。
         */
        @NonNull
        public InitUi navigationBarEdgeToEdge() {
            ensureMutable();
            layoutExplicitlyConfigured = true;
            fitsSystemWindows = null;
            navigationBarEdgeToEdge = true;
            return this;
        }

        /**
         * 顶部和底部一起延伸到系统栏后面。
         */
        @NonNull
        public InitUi edgeToEdge() {
            return fitsSystemWindows(false);
        }

        /**
         * 设置状态栏颜色。如果之前没有显式选择布局模式，默认保持系统栏外置。
         */
        @NonNull
        public InitUi statusBarColor(@ColorInt int color) {
            ensureMutable();
            // Only forces a fitted layout when no layout call came before. Either order with
            // edgeToEdge() still ends edge-to-edge, because an earlier layout call blocks this and
            // a later one overwrites these fields.
            keepSystemBarsOutsideContentIfNoLayoutWasChosen();
            statusBarColor = color;
            return this;
        }

        /**
         * 设置导航栏颜色。如果之前没有显式选择布局模式，默认保持系统栏外置。
         */
        @NonNull
        public InitUi navigationBarColor(@ColorInt int color) {
            ensureMutable();
            keepSystemBarsOutsideContentIfNoLayoutWasChosen();
            navigationBarColor = color;
            return this;
        }

        /**
         * 透明状态栏背景。
         */
        @NonNull
        public InitUi transparentStatusBar() {
            // Color.TRANSPARENT is 0, not UNSET, so it is applied and also triggers system bar
            // background preparation.
            return statusBarColor(Color.TRANSPARENT);
        }

        /**
         * 透明导航栏背景。
         */
        @NonNull
        public InitUi transparentNavigationBar() {
            return navigationBarColor(Color.TRANSPARENT);
        }

        /**
         * 透明顶部和底部背景。
         */
        @NonNull
        public InitUi transparentSystemBars() {
            return transparentStatusBar().transparentNavigationBar();
        }

        /**
         * 保持系统栏显示，但顶部和底部背景使用完全透明样式。
         */
        @NonNull
        public InitUi transparentBarsNoHide() {
            // edgeToEdge() comes first so that the color calls after it do not switch back to a
            // fitted layout.
            return edgeToEdge()
                    .transparentSystemBars()
                    .showSystemBars();
        }

        /**
         * 设置状态栏图标是否使用深色。
         */
        @NonNull
        public InitUi statusBarDarkIcon(boolean dark) {
            // true selects the light bar appearance, which shows dark icons, in applyIconColors.
            ensureMutable();
            statusBarDarkIcon = dark;
            return this;
        }

        /**
         * 设置导航栏图标是否使用深色。
         */
        @NonNull
        public InitUi navigationBarDarkIcon(boolean dark) {
            ensureMutable();
            navigationBarDarkIcon = dark;
            return this;
        }

        /**
         * 隐藏状态栏。
         */
        @NonNull
        public InitUi hideStatusBar() {
            // Adding the type to hideTypes also removes it from showTypes, so it overrides an
            // earlier show for the status bar.
            ensureMutable();
            hideTypes |= WindowInsetsCompat.Type.statusBars();
            showTypes &= ~WindowInsetsCompat.Type.statusBars();
            return this;
        }

        /**
         * 隐藏导航栏。
         */
        @NonNull
        public InitUi hideNavigationBar() {
            ensureMutable();
            hideTypes |= WindowInsetsCompat.Type.navigationBars();
            showTypes &= ~WindowInsetsCompat.Type.navigationBars();
            return this;
        }

        /**
         * 隐藏状态栏和导航栏。
         */
        @NonNull
        public InitUi hideSystemBars() {
            ensureMutable();
            hideTypes |= WindowInsetsCompat.Type.systemBars();
            showTypes &= ~WindowInsetsCompat.Type.systemBars();
            return this;
        }

        /**
         * 显示状态栏。
         */
        @NonNull
        public InitUi showStatusBar() {
            ensureMutable();
            showTypes |= WindowInsetsCompat.Type.statusBars();
            hideTypes &= ~WindowInsetsCompat.Type.statusBars();
            return this;
        }

        /**
         * 显示导航栏。
         */
        @NonNull
        public InitUi showNavigationBar() {
            ensureMutable();
            showTypes |= WindowInsetsCompat.Type.navigationBars();
            hideTypes &= ~WindowInsetsCompat.Type.navigationBars();
            return this;
        }

        /**
         * 显示状态栏和导航栏。
         */
        @NonNull
        public InitUi showSystemBars() {
            ensureMutable();
            showTypes |= WindowInsetsCompat.Type.systemBars();
            hideTypes &= ~WindowInsetsCompat.Type.systemBars();
            return this;
        }

        /**
         * 设置系统栏隐藏后的手势交互行为。
         */
        @NonNull
        public InitUi systemBarsBehavior(int behavior) {
            // Applied before show and hide in init(); UNSET leaves the window's behavior
            // unchanged.
            ensureMutable();
            systemBarsBehavior = behavior;
            return this;
        }

        /**
         * Android 9+ 设置刘海/挖孔是否允许内容绘制到短边。
         */
        @NonNull
        public InitUi cutoutShortEdges(boolean enable) {
            // Ignored below Android P by applyCutout; false resets the mode to the default.
            ensureMutable();
            cutoutShortEdges = enable;
            return this;
        }

        /**
         * Android 10+ 设置系统自动 contrast scrim。
         */
        @NonNull
        public InitUi contrastEnforced(boolean enabled) {
            // Sets both bars; per-bar calls later in the chain can still override one of them.
            ensureMutable();
            statusBarContrastEnforced = enabled;
            navigationBarContrastEnforced = enabled;
            return this;
        }

        @NonNull
        public InitUi statusBarContrastEnforced(boolean enabled) {
            ensureMutable();
            statusBarContrastEnforced = enabled;
            return this;
        }

        @NonNull
        public InitUi navigationBarContrastEnforced(boolean enabled) {
            ensureMutable();
            navigationBarContrastEnforced = enabled;
            return this;
        }

        /**
         * 设置 Window 的 decorView padding，单位 px。
         */
        @NonNull
        public InitUi decorPadding(int left, int top, int right, int bottom) {
            // All four sides are set together, and applyDecorPadding checks only the left side to
            // decide whether to apply them.
            ensureMutable();
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
            return this;
        }

        /**
         * Dialog 内容视图 padding。
         */
        private InitUi contentPadding(int left, int top, int right, int bottom) {
            // Stored for any source but applied only to dialog windows, and only when the content
            // view exists.
            ensureMutable();
            contentPaddingLeft = left;
            contentPaddingTop = top;
            contentPaddingRight = right;
            contentPaddingBottom = bottom;
            return this;
        }

        /**
         * 让窗口布局到整个屏幕，且不受屏幕边界限制。
         */
        private InitUi layoutAcrossSystemBars() {
            // Both flags are added in init() and never cleared, not even by resetToDefault.
            ensureMutable();
            windowFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            windowFlags |= WindowManager.LayoutParams
                    .FLAG_LAYOUT_NO_LIMITS;
            return this;
        }

        /**
         * Dialog Window 的 Gravity。
         */
        @NonNull
        public InitUi gravity(int gravity) {
            // Any value other than UNSET is passed to Window.setGravity.
            ensureMutable();
            this.gravity = gravity;
            return this;
        }

        /**
         * Dialog Window 的 layout 宽高。
         */
        @NonNull
        public InitUi layout(int width, int height) {
            // Applied only when both values are set, which this method always does together.
            ensureMutable();
            layoutWidth = width;
            layoutHeight = height;
            return this;
        }

        /**
         * Dialog Window 的背景资源。
         */
        @NonNull
        public InitUi backgroundDrawableResource(@DrawableRes int resId) {
            // Applied before the decor padding in init(), because a new background resets that
            // padding.
            ensureMutable();
            backgroundRes = resId;
            return this;
        }

        /**
         * 沉浸式状态栏：顶部延伸到状态栏后，默认透明背景，图标不做强制浅/深色覆写。
         */
        @NonNull
        public InitUi immersiveStatusBar() {
            // Status-side version of transparentBarsNoHide: the edge-to-edge call comes first so
            // the transparent color does not force a fitted layout, and the navigation bar is left
            // untouched.
            return statusBarEdgeToEdge()
                    .transparentStatusBar()
                    .statusBarContrastEnforced(false)
                    .showStatusBar();
        }

        /**
         * 全面屏清屏模式：隐藏状态栏和导航栏，内容延伸到系统栏后面。
         */
        @NonNull
        public InitUi fullScreen() {
            // This behavior lets a swipe show the hidden bars for a short time without leaving
            // full screen.
            return edgeToEdge()
                    .hideSystemBars()
                    .systemBarsBehavior(
                            WindowInsetsControllerCompat
                                    .BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    );
        }

        /**
         * 一站式透明全面屏：状态栏和导航栏完全 scrim-free 但保持显示；Android Q+ 禁用系统自动
         * contrast scrim，Android P+ 将短边刘海/挖孔区域纳入布局。
         */
        @NonNull
        public InitUi transparentFullScreenBars() {
            // Builds on transparentBarsNoHide, then turns off contrast scrims, uses short-edge
            // cutouts, adds the layout-in-screen and no-limits flags, zeroes decor and content
            // padding, centers the window at MATCH_PARENT size and gives it a transparent
            // background. The content padding part applies only to dialogs.
            return transparentBarsNoHide()
                    .contrastEnforced(false)
                    .cutoutShortEdges(true)
                    .layoutAcrossSystemBars()
                    .decorPadding(0, 0, 0, 0)
                    .contentPadding(0, 0, 0, 0)
                    .gravity(Gravity.CENTER)
                    .layout(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT
                    )
                    .backgroundDrawableResource(
                            android.R.color.transparent
                    );
        }

        @Nullable
        public Activity getActivity() {
            return activity;
        }

        @Nullable
        public Dialog getDialog() {
            return dialog;
        }

        @Nullable
        public Window getWindow() {
            // Resolved on every call, so a dialog's window appears here once the dialog provides
            // one.
            return resolveWindow();
        }

        /**
         * Dialog 专用初始化：如果 window 未准备好，会在 setOnShowListener 中再执行一次 init()。
         */
        @NonNull
        public InitUi initOnShow() {
            // Only dialog sources have a show event to wait for, so every other source type throws
            // here before anything is locked.
            if (sourceType != SOURCE_DIALOG) {
                throw new IllegalStateException(
                        "initOnShow() is only for Dialog sources. "
                        + "Use init() for Activity or Window sources."
                );
            }
            // The configuration is locked even if applying is deferred to the show listener.
            submitted = true;
            // A window that is already available is configured right away, and no listener is
            // installed.
            if (resolveWindow() != null) {
                return init();
            }
            // Reached for with((Dialog) null): the builder is locked and nothing is applied.
            if (dialog == null) {
                return this;
            }
            // Replaces any OnShowListener already set on the dialog. The listener stays, so init()
            // runs again every time the dialog is shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    init();
                }
            });
            return this;
        }

        /**
         * 真正应用系统 UI 配置。
         */
        @NonNull
        public InitUi init() {
            // Locks the builder even when there is no window, so the same chain cannot be changed
            // and retried later.
            submitted = true;
            Window window = resolveWindow();
            if (window == null) {
                return this;
            }

            // Runs first so the settings after it are applied on top of the system defaults.
            if (resetToDefault) {
                resetWindowToDefault(window);
            }

            // Only a requested color sets up drawn bar backgrounds; icon colors and visibility
            // alone do not.
            if (needsSystemBarBackgrounds()) {
                prepareSystemBarBackgrounds(window);
            }

            // Fitting runs before edge-to-edge: fitsSystemWindows(false) adds all layout flags and
            // the per-bar step adds or clears its bar's bits after that.
            applyFitsSystemWindows(window);
            applyEdgeToEdge(window);
            applyColors(window);
            applyWindowFlags(window);
            applyContrast(window);
            applyCutout(window);
            applyContentPadding(window);
            applyLayout(window);
            applyBackground(window);
            // A new window background resets the decor padding to the background's own, so the
            // requested decor padding comes after it.
            applyDecorPadding(window);
            applyIconColors(window);
            // Runs last so show and hide act on the window after all flag and padding changes; the
            // two masks never overlap, so their order does not matter.
            applySystemBarsVisibility(window);
            return this;
        }

        private boolean needsSystemBarBackgrounds() {
            return statusBarColor != UNSET
                   || navigationBarColor != UNSET;
        }

        /**
         * Does not set layoutExplicitlyConfigured and does not touch the show or hide masks, so a
         * later layout call still replaces this default.
         */
        private void keepSystemBarsOutsideContentIfNoLayoutWasChosen() {
            if (layoutExplicitlyConfigured) {
                return;
            }
            fitsSystemWindows = true;
            statusBarEdgeToEdge = false;
            navigationBarEdgeToEdge = false;
        }

        /**
         * Guards every setter, so configuration placed after init() or initOnShow() fails loudly
         * instead of being ignored.
         */
        private void ensureMutable() {
            if (submitted) {
                throw new IllegalStateException(
                        "Configure ImmersiveUi before init() or initOnShow(); "
                        + "final submit methods must stay at the end of the chain."
                );
            }
        }

        @Nullable
        private Window resolveWindow() {
            // Order of preference: an explicit window, then the activity's window, then the
            // dialog's window. For an activity source the activity branch is only reached when its
            // window was null at with() time.
            if (sourceWindow != null) {
                return sourceWindow;
            }
            if (activity != null) {
                return activity.getWindow();
            }
            return dialog == null ? null : dialog.getWindow();
        }

        private void applyFitsSystemWindows(@NonNull Window window) {
            // Null means no fit choice is left, for example after statusBarEdgeToEdge(), and the
            // window keeps its fitting.
            if (fitsSystemWindows == null) return;

            WindowCompat.setDecorFitsSystemWindows(window, fitsSystemWindows);

            View decor = window.getDecorView();
            if (fitsSystemWindows) {
                // Going back to fitted layout also clears the legacy fullscreen and immersive
                // bits, not only the layout bits.
                clearSystemUiFlags(decor, SYSTEM_UI_LAYOUT_FLAGS | SYSTEM_UI_HIDE_FLAGS);
            } else {
                addSystemUiFlags(decor, SYSTEM_UI_LAYOUT_FLAGS);
            }
        }

        private void applyEdgeToEdge(@NonNull Window window) {
            View decor = window.getDecorView();
            // Boolean.TRUE.equals handles null without unboxing, so an unset field takes neither
            // branch.
            if (Boolean.TRUE.equals(statusBarEdgeToEdge)) {
                addSystemUiFlags(decor, STATUS_BAR_LAYOUT_FLAGS);
            } else if (Boolean.FALSE.equals(statusBarEdgeToEdge)) {
                // Only LAYOUT_FULLSCREEN is cleared; LAYOUT_STABLE is shared with the navigation
                // side and may still be needed there.
                clearSystemUiFlags(decor, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            if (Boolean.TRUE.equals(navigationBarEdgeToEdge)) {
                addSystemUiFlags(decor, NAVIGATION_BAR_LAYOUT_FLAGS);
            } else if (Boolean.FALSE.equals(navigationBarEdgeToEdge)) {
                // Likewise leaves LAYOUT_STABLE, which the status side may have set.
                clearSystemUiFlags(decor, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
        }

        private void applyColors(@NonNull Window window) {
            if (statusBarColor != UNSET) {
                window.setStatusBarColor(statusBarColor);
            }
            if (navigationBarColor != UNSET) {
                window.setNavigationBarColor(navigationBarColor);
            }
        }

        private void applyWindowFlags(@NonNull Window window) {
            if (windowFlags != 0) {
                window.addFlags(windowFlags);
            }
        }

        private void applyContrast(@NonNull Window window) {
            // The contrast setters exist only on Q and above, so older versions skip this step
            // entirely.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
            if (statusBarContrastEnforced != null) {
                window.setStatusBarContrastEnforced(statusBarContrastEnforced);
            }
            if (navigationBarContrastEnforced != null) {
                window.setNavigationBarContrastEnforced(
                        navigationBarContrastEnforced
                );
            }
        }

        private void applyCutout(@NonNull Window window) {
            if (cutoutShortEdges == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;

            // The window's params object is edited and then passed back to setAttributes to take
            // effect.
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.layoutInDisplayCutoutMode = cutoutShortEdges
                    ? WindowManager.LayoutParams
                        .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams
                        .LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            window.setAttributes(attrs);
        }

        private void applyDecorPadding(@NonNull Window window) {
            // The left side alone tells whether decorPadding was called, because that method sets
            // all four sides together.
            if (paddingLeft == UNSET) return;
            window.getDecorView().setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    paddingBottom
            );
        }

        private void applyContentPadding(@NonNull Window window) {
            // Skipped for every non-dialog source even when contentPadding was recorded.
            if (contentPaddingLeft == UNSET || sourceType != SOURCE_DIALOG) return;

            View content = window.getDecorView().findViewById(android.R.id.content);
            if (content == null) return;

            content.setPadding(
                    contentPaddingLeft,
                    contentPaddingTop,
                    contentPaddingRight,
                    contentPaddingBottom
            );
            content.requestLayout();
        }

        private void applyLayout(@NonNull Window window) {
            if (gravity != UNSET) {
                window.setGravity(gravity);
            }
            // Width and height are applied only as a pair.
            if (layoutWidth != UNSET && layoutHeight != UNSET) {
                window.setLayout(layoutWidth, layoutHeight);
            }
        }

        private void applyBackground(@NonNull Window window) {
            if (backgroundRes != UNSET) {
                window.setBackgroundDrawableResource(backgroundRes);
            }
        }

        private void applyIconColors(@NonNull Window window) {
            View decor = window.getDecorView();
            // setAppearanceLight*Bars(true) selects dark icons, so the dark flag is passed
            // straight through.
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decor);

            if (statusBarDarkIcon != null) {
                controller.setAppearanceLightStatusBars(statusBarDarkIcon);
                // The legacy light flag is also written directly onto the decor view.
                applyLegacyStatusBarIconColor(decor, statusBarDarkIcon);
            }
            if (navigationBarDarkIcon != null) {
                controller.setAppearanceLightNavigationBars(navigationBarDarkIcon);
                applyLegacyNavigationBarIconColor(decor, navigationBarDarkIcon);
            }
        }

        private void applySystemBarsVisibility(@NonNull Window window) {
            View decor = window.getDecorView();
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decor);
            if (systemBarsBehavior != UNSET) {
                controller.setSystemBarsBehavior(systemBarsBehavior);
            }
            if (showTypes != 0) {
                controller.show(showTypes);
            }
            if (hideTypes != 0) {
                controller.hide(hideTypes);
            }
        }

        private void applyLegacyStatusBarIconColor(@NonNull View decor,
                                                   boolean dark) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M), so older versions are
            // skipped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            int visibility = decor.getSystemUiVisibility();
            // Read-modify-write: only the light-status bit changes and all other flags are kept.
            visibility = dark
                    ? visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : visibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(visibility);
        }

        private void applyLegacyNavigationBarIconColor(@NonNull View decor,
                                                       boolean dark) {
            // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists from API 26 (O).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
            int visibility = decor.getSystemUiVisibility();
            visibility = dark
                    ? visibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    : visibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decor.setSystemUiVisibility(visibility);
        }

        @Nullable
        public Context getContext() {
            // An activity is its own Context; otherwise the dialog's context, and lastly the
            // context of the resolved window.
            if (activity != null) {
                return activity;
            }
            if (dialog != null) {
                return dialog.getContext();
            }
            Window window = resolveWindow();
            return window == null ? null : window.getContext();
        }
    }

    /**
     * Lets the window draw its own bar backgrounds so that setStatusBarColor and
     * setNavigationBarColor have an effect.
     */
    private static void prepareSystemBarBackgrounds(@NonNull Window window) {
        window.addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        );

        // 清除半透明系统栏标志，使系统栏颜色设置生效
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        );
    }

    private static void resetWindowToDefault(@NonNull Window window) {
        View decor = window.getDecorView();

        // Fitting is turned back on both through WindowCompat and by clearing the legacy layout
        // and hide flags.
        WindowCompat.setDecorFitsSystemWindows(window, true);
        clearSystemUiFlags(
                decor,
                SYSTEM_UI_LAYOUT_FLAGS | SYSTEM_UI_HIDE_FLAGS
        );

        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(window, decor);
        controller.show(WindowInsetsCompat.Type.systemBars());

        // Contrast enforcement and cutout mode go back to their defaults only on the versions that
        // have them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setStatusBarContrastEnforced(true);
            window.setNavigationBarContrastEnforced(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            window.setAttributes(attrs);
        }
    }

    /**
     * Read-modify-write on the decor's legacy flags, so only the given bits are added.
     */
    private static void addSystemUiFlags(@NonNull View decor, int flags) {
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
    }

    /**
     * Clears only the given bits and keeps all other flags, including light-icon flags.
     */
    private static void clearSystemUiFlags(@NonNull View decor, int flags) {
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flags);
    }

    /**
     * The padding a view had when applySystemBarPadding first saw it; entries are never changed,
     * only added or removed.
     */
    private static class PaddingState {
        final int left;
        final int top;
        final int right;
        final int bottom;

        PaddingState(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
