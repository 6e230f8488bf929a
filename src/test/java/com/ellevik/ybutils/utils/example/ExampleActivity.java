/*
 * Uses a TextView as the whole screen and appends one line for each of several library calls:
 * number and memory shorthand, a formatted timestamp and an MD5 digest. The last line is posted
 * through a Handler, so it appears only after the main looper runs.
 */
package com.ellevik.ybutils.utils.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ellevik.ybutils.utils.DigestUtil;
import com.ellevik.ybutils.utils.ObjUtils;
import com.ellevik.ybutils.utils.handler.Handler;
import com.ellevik.ybutils.utils.handler.HandlerManage;
import com.ellevik.ybutils.utils.time.DateTime;

import java.util.Locale;

/**
 * Example: calls a handful of the library's jobs and shows their results in a TextView.
 */
public class ExampleActivity extends Activity {
    /**
     * Package-private so a test in this package can read what was shown.
     */
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(this);
        setContentView(textView);
        textView.append("Number shorthand of 1234567: " + ObjUtils.toNumberSize(this, 1234567) + "\n");
        textView.append("Memory size of 5242880 bytes: " + ObjUtils.toMemorySize(this, 5242880) + "\n");
        textView.append("Date of timestamp 1700000000: " + DateTime.parse(1700000000L, Locale.US, "yyyy-MM-dd HH:mm:ss") + "\n");
        textView.append("MD5 of \"hello\": " + DigestUtil.toMD5("hello".getBytes()) + "\n");
        Handler handler = HandlerManage.create();
        handler.post(() -> textView.append("Posted through a Handler: done\n"));
    }
}
