/*
 * Checks ImmersiveUi, a builder that collects system-bar settings for an activity, dialog or
 * window and applies them on init() or initOnShow(), together with static helpers for snapshots,
 * bar sizes and insets padding. Each test builds settings on a real activity's window and reads
 * the results back from the legacy system UI visibility flags, the window attributes and the
 * WindowInsetsController. Later tests capture and restore a window's state, reset it to defaults
 * and read bar heights from system resources. The last test shows that insets listeners recompute
 * padding from the view's base padding each time, so repeated dispatches do not add up.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveUiTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Window window = activity.getWindow();

    /**
     * Legacy View.SYSTEM_UI_FLAG_ bits currently set on the decor view.
     */
    private int visibility() {
        return window.getDecorView().getSystemUiVisibility();
    }

    /**
     * True when any bar of the given insets type is requested visible by the window's insets
     * controller.
     */
    private boolean visible(int type) {
        return (window.getInsetsController().getRequestedVisibleTypes() & type) != 0;
    }

    @Test
    public void edgeToEdgeWithColoursIconsContrastAndCutout() {
        ImmersiveUi.InitUi ui = ImmersiveUi.with(activity).edgeToEdge().transparentSystemBars()
                .statusBarDarkIcon(true).navigationBarDarkIcon(false)
                .contrastEnforced(false).cutoutShortEdges(true).init();
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertEquals(Color.TRANSPARENT, window.getNavigationBarColor());
        // Edge-to-edge with transparent bars makes the window draw the bar backgrounds and lay out
        // under both bars.
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertTrue((visibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        assertTrue((visibility() & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0);
        // Dark status icons show up both as the legacy light-status-bar flag and as the
        // controller's appearance bit, while navigationBarDarkIcon(false) leaves the
        // light-navigation flag clear.
        assertTrue((visibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertEquals(0, visibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        assertTrue((window.getInsetsController().getSystemBarsAppearance()
                & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0);
        assertFalse(window.isStatusBarContrastEnforced());
        assertFalse(window.isNavigationBarContrastEnforced());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                window.getAttributes().layoutInDisplayCutoutMode);
        assertSame(activity, ui.getContext());
        // The test expects hideStatusBar on this already initialised InitUi to throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, ui::hideStatusBar);
    }

    @Test
    public void presetsShowHideAndFit() {
        ImmersiveUi.with(activity).fullScreen().init();
        // fullScreen hides both bars and lets a swipe show them for a while.
        assertFalse(visible(WindowInsets.Type.statusBars()));
        assertFalse(visible(WindowInsets.Type.navigationBars()));
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
                window.getInsetsController().getSystemBarsBehavior());

        ImmersiveUi.with(activity).transparentBarsNoHide().init();
        assertTrue(visible(WindowInsets.Type.statusBars()));
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());

        ImmersiveUi.with(activity).statusBarColor(Color.RED).navigationBarColor(Color.BLUE).hideNavigationBar().init();
        assertEquals(Color.RED, window.getStatusBarColor());
        assertEquals(Color.BLUE, window.getNavigationBarColor());
        // Colours plus hideNavigationBar add no layout-fullscreen flag, and the status bar stays
        // visible.
        assertEquals(0, visibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        assertTrue(visible(WindowInsets.Type.statusBars()));
        assertFalse(visible(WindowInsets.Type.navigationBars()));

        // The Object overload accepts a Window directly; navigation keeps the blue set by the
        // previous call.
        ImmersiveUi.with((Object) window).immersiveStatusBar().init();
        assertTrue((visibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        assertEquals(0, visibility() & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertEquals(Color.BLUE, window.getNavigationBarColor());

        ImmersiveUi.with(activity).transparentFullScreenBars().init();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // transparentFullScreenBars sets no-limits layout, centre gravity, full width and zero top
        // decor padding.
        assertTrue((attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);
        assertEquals(Gravity.CENTER, attrs.gravity);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, attrs.width);
        assertEquals(0, window.getDecorView().getPaddingTop());
        // A String passed as the target must not make init throw.
        ImmersiveUi.with((Object) "not a window").hideSystemBars().init();
    }

    @Test
    public void dialogWindowsAndInitOnShow() {
        Dialog dialog = new Dialog(activity);
        // The settings are on the dialog's window right after initOnShow, before the dialog is
        // shown, and decorPadding's second value becomes the top padding.
        ImmersiveUi.InitUi ui = ImmersiveUi.with(dialog).statusBarColor(Color.RED).gravity(Gravity.BOTTOM)
                .layout(300, 200).decorPadding(1, 2, 3, 4).backgroundDrawableResource(android.R.color.transparent)
                .initOnShow();
        Window dialogWindow = dialog.getWindow();
        assertSame(dialogWindow, ui.getWindow());
        assertSame(dialog, ui.getDialog());
        assertEquals(Color.RED, dialogWindow.getStatusBarColor());
        assertEquals(Gravity.BOTTOM, dialogWindow.getAttributes().gravity);
        assertEquals(300, dialogWindow.getAttributes().width);
        assertEquals(2, dialogWindow.getDecorView().getPaddingTop());
        // On an activity initOnShow throws IllegalStateException, and a null dialog gives an
        // InitUi with no window.
        assertThrows(IllegalStateException.class, () -> ImmersiveUi.with(activity).initOnShow());
        assertNull(ImmersiveUi.with((Dialog) null).initOnShow().getWindow());
    }

    @Test
    public void captureRestoreAndReset() {
        // The snapshot is taken before the changes, and restore must bring back the colour, flags,
        // zero decor padding, visible status bar and contrast setting.
        ImmersiveUi.WindowSnapshot snapshot = ImmersiveUi.capture(window);
        int color = window.getStatusBarColor();
        int flags = window.getAttributes().flags;
        boolean contrast = window.isStatusBarContrastEnforced();
        ImmersiveUi.with(activity).fullScreen().statusBarColor(Color.RED).contrastEnforced(false)
                .decorPadding(5, 5, 5, 5).init();
        assertTrue(ImmersiveUi.restore(window, snapshot));
        assertEquals(color, window.getStatusBarColor());
        assertEquals(flags, window.getAttributes().flags);
        assertEquals(0, window.getDecorView().getPaddingLeft());
        assertTrue(visible(WindowInsets.Type.statusBars()));
        assertEquals(contrast, window.isStatusBarContrastEnforced());

        ImmersiveUi.with(activity).edgeToEdge().hideSystemBars().cutoutShortEdges(true).init();
        // resetToDefault clears layout-fullscreen, shows navigation again and puts the cutout mode
        // back to 0.
        assertTrue(ImmersiveUi.resetToDefault(window));
        assertEquals(0, visibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        assertTrue(visible(WindowInsets.Type.navigationBars()));
        assertEquals(0, window.getAttributes().layoutInDisplayCutoutMode);
        // A null window, a snapshot captured from null, or a null snapshot each make the call
        // return false.
        assertFalse(ImmersiveUi.resetToDefault(null));
        assertFalse(ImmersiveUi.restore(window, ImmersiveUi.capture(null)));
        assertFalse(ImmersiveUi.restore(window, null));
    }

    @Test
    public void barSizesAndViewOffsets() {
        int status = ImmersiveUi.getStatusBarHeight();
        Resources system = Resources.getSystem();
        // The status-bar height equals the platform's status_bar_height dimension and is positive.
        assertEquals(system.getDimensionPixelSize(system.getIdentifier("status_bar_height", "dimen", "android")), status);
        assertTrue(status > 0);
        assertEquals(ImmersiveUi.getSystemDimen("navigation_bar_height"), ImmersiveUi.getNavigationBarHeight());
        // Unknown resource names give 0 for both the identifier and the dimension.
        assertEquals(0, ImmersiveUi.getSystemIdentifier("no_such_dimen", "dimen"));
        assertEquals(0, ImmersiveUi.getSystemDimen("no_such_dimen"));

        FrameLayout parent = new FrameLayout(activity);
        View margin = new View(activity);
        parent.addView(margin, new FrameLayout.LayoutParams(10, 10));
        // A view with margin layout params gets the status-bar height as its top margin.
        assertTrue(ImmersiveUi.setStatusBarHeightForMargin(margin));
        assertEquals(status, ((ViewGroup.MarginLayoutParams) margin.getLayoutParams()).topMargin);
        View loose = new View(activity);
        // A view with no parent has no layout params, so the margin call sets top padding instead,
        // here 12.
        assertTrue(ImmersiveUi.setStatusBarHeightForMargin(loose, 12));
        assertEquals(12, loose.getPaddingTop());
        assertTrue(ImmersiveUi.setStatusBarHeightForPadding(loose));
        assertEquals(status, loose.getPaddingTop());
        Space space = new Space(activity);
        // On a Space the padding call sets the layout height instead, here 7;
        // setStatusBarHeightForSpace then sets it to the bar height.
        assertTrue(ImmersiveUi.setStatusBarHeightForPadding(space, 7));
        assertEquals(7, space.getLayoutParams().height);
        assertTrue(ImmersiveUi.setStatusBarHeightForSpace(space));
        assertEquals(status, space.getLayoutParams().height);
        assertFalse(ImmersiveUi.setStatusBarHeightForSpace(null));
    }

    @Test
    public void insetsPaddingDoesNotAccumulateAndClears() {
        View view = new View(activity);
        view.setPadding(1, 8, 1, 4);
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 50, 0, 30)).build();
        // Base padding is 8 top and 4 bottom, insets are 50 top and 30 bottom; two dispatches
        // still give 8 + 50 = 58 rather than 108, and the bottom is untouched.
        assertTrue(ImmersiveUi.applyStatusBarPadding(view));
        ViewCompat.dispatchApplyWindowInsets(view, insets);
        ViewCompat.dispatchApplyWindowInsets(view, insets);
        assertEquals(58, view.getPaddingTop());
        assertEquals(4, view.getPaddingBottom());
        // With both bars: top 8 + 50 = 58, bottom 4 + 30 = 34.
        assertTrue(ImmersiveUi.applySystemBarPadding(view, true, true));
        ViewCompat.dispatchApplyWindowInsets(view, insets);
        assertEquals(58, view.getPaddingTop());
        assertEquals(34, view.getPaddingBottom());
        // The navigation-only listener replaces the previous one, so the top falls back to the
        // base 8.
        assertTrue(ImmersiveUi.applyNavigationBarPadding(view));
        ViewCompat.dispatchApplyWindowInsets(view, insets);
        assertEquals(8, view.getPaddingTop());

        // Clearing restores the base padding of 8 and 4 and removes the listener, so a later
        // dispatch leaves the bottom at 4.
        assertTrue(ImmersiveUi.clearInsetsListener(view));
        assertEquals(8, view.getPaddingTop());
        assertEquals(4, view.getPaddingBottom());
        ViewCompat.dispatchApplyWindowInsets(view, insets);
        assertEquals(4, view.getPaddingBottom());
        // A null view makes the call return false.
        assertFalse(ImmersiveUi.applyStatusBarPadding(null));
    }
}
