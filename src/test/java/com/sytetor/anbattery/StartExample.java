package com.sytetor.anbattery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts the app. Launches the launcher activity on a first start, goes
 * through the guide to the login screen, logs in with the demo account and prints the screen it
 * lands on. Run with: mvn -q test -Dtest=StartExample
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() {
        Activity screen = launch(WelcomePageActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen = follow(screen);                                   // 引导页
        screen.findViewById(R.id.guide_enter).performClick();
        screen = follow(screen);                                   // 登录页
        screen.findViewById(R.id.text_expres).performClick();      // 体验账号
        final Activity login = screen;
        waitFor(() -> login.isFinishing());
        screen = follow(login);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
