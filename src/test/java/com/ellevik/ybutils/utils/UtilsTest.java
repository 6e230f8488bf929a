/*
 * Robolectric tests for the Utils helpers, run at xhdpi so the display density is 2 and the dp and
 * px results below are exact. Click timing is driven by idling the main looper for set durations.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevik.ybutils.utils.handler.HandlerManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clickIntervalDelayDropsClicksUntilTheDelayPasses() {
        // The first call runs and a second inside the default window is dropped. After 500 ms a
        // call with a 300 ms window runs and its twin is dropped, and once 300 ms pass a default
        // call runs again, giving counts 1, 2 and 3.
        int[] clicks = {0};
        Utils.CallbackDelayListener listener = () -> clicks[0]++;
        Utils.clickIntervalDelay(listener);
        Utils.clickIntervalDelay(listener);
        assertEquals(1, clicks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Utils.clickIntervalDelay(listener, 300, HandlerManage.create());
        Utils.clickIntervalDelay(listener, 300, HandlerManage.create());
        assertEquals(2, clicks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Utils.clickIntervalDelay(listener);
        assertEquals(3, clicks[0]);
        // Lets the last window run out before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void doubleClickWithinTwoSeconds() {
        List<Boolean> results = new ArrayList<>();
        Utils.doubleClickListener(results::add);
        Utils.doubleClickListener(results::add);
        Utils.doubleClickListener(results::add);
        // A second call within two seconds reports true, and a third reports false because a
        // detected double click starts a new pair.
        assertEquals(Arrays.asList(false, true, false), results);
    }

    @Test
    public void dpAndPxConvertWithTheDensity() {
        // At density 2, 20.5 px is 10.25 dp and the int form turns 31 px into 16, rounding 15.5
        // up. 10.5 dp is 21 px, and a null context returns the input unchanged.
        assertEquals(10.25f, Utils.px2Dp(context, 20.5f), 0.0001f);
        assertEquals(16, Utils.px2Dp(context, 31));
        assertEquals(21f, Utils.dp2Px(context, 10.5f), 0.0001f);
        assertEquals(20, Utils.dp2Px(context, 10));
        assertEquals(7f, Utils.dp2Px(null, 7f), 0);
    }

    @Test
    public void reverseSwapAndCollections() {
        Object[] arr = {1, 2, 3, 4, 5};
        Utils.reverse(arr);
        assertArrayEquals(new Object[]{5, 4, 3, 2, 1}, arr);
        Utils.swap(arr, 0, 1);
        assertArrayEquals(new Object[]{4, 5, 3, 2, 1}, arr);

        // Each object becomes its own map from field name to value as a string, so count 2 reads
        // "2". Input that is not a list gives an empty list.
        List<Map<String, String>> list = Utils.objectToList(Arrays.asList(new Item("a", 1), new Item("b", 2)));
        assertEquals(2, list.size());
        assertNotSame(list.get(0), list.get(1));
        assertEquals("a", list.get(0).get("name"));
        assertEquals("2", list.get(1).get("count"));
        assertEquals(0, Utils.objectToList("not a list").size());

        Map<String, Integer> map = new HashMap<>();
        map.put("x", 1);
        map.put("y", 1);
        map.put("z", 2);
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), Utils.map2Set(map));
    }

    @Test
    public void aspectRatioAndViewSize() {
        // The flag picks the direction for width 200, height 100 and target 400. True gives 400 ×
        // 100 / 200 = 200, and false gives 400 × 200 / 100 = 800.
        assertEquals(200, Utils.calcAspectRatio(200, 100, 400, true));
        assertEquals(800, Utils.calcAspectRatio(200, 100, 400, false));

        int[] size = new int[2];
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(30, 40));
        // Fixed layout params of 30 by 40 are read back as the size. The TextView has no layout
        // params and reports its measured width after the call.
        Utils.getViewSize(view, size);
        assertArrayEquals(new int[]{30, 40}, size);

        TextView text = new TextView(context);
        text.setText("measured");
        Utils.getViewSize(text, size);
        assertEquals(text.getMeasuredWidth(), size[0]);
    }

    /**
     * The field names are the map keys read above, so renaming them changes what objectToList
     * returns.
     */
    @SuppressWarnings("unused")
    static class Item {
        final String name;
        final int count;
        Item(String name, int count) { this.name = name; this.count = count; }
    }
}
