package com.ellevik.ybutils.utils.example;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts {@link ExampleActivity} under Robolectric and prints what its TextView shows.
 * Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() {
        // setup drives the activity through create, start and resume.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Runs the message posted in onCreate; without this the posted line would be missing and
        // the assertion would fail.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = activity.textView.getText().toString();
        System.out.println("---- ExampleActivity shows ----\n" + shown + "-------------------------------");
        assertTrue(shown.contains("Posted through a Handler"));
    }
}
