package com.jalvatec.internetowykantor;

import android.content.Intent;

import com.facebook.soloader.SoLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the app under Robolectric, its host here, and plays the launcher.
 * Its rule starts the rates stand-in; it starts MainActivity from the launcher intent, adds a small and a large widget
 * through their configure screens, taps the small one to refresh it, and prints what each widget shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Rule
    public final Launcher launcher = new Launcher();

    @Test
    public void start() throws Exception {
        // React Native's JS engine is a native library that the JVM can't load (see README).
        SoLoader.setInTestMode();
        Intent launch = launcher.app.getPackageManager().getLaunchIntentForPackage(launcher.app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("Started " + main.getComponentName().getShortClassName() + " in " + launcher.app);

        int small = Launcher.widgetId(launcher.addSmall(1, R.id.rbWidgetSell));
        int large = Launcher.widgetId(launcher.addLarge(0));
        print(launcher, "Small widget", small, R.id.txt_widget_currency, R.id.txt_widget_rate,
                R.id.txt_widget_direction);
        print(launcher, "Large widget", large, R.id.txt_widget_currency, R.id.txt_widget_rate_buy,
                R.id.txt_widget_rate_sell, R.id.txt_widget_timestamp);

        launcher.server.serve(Launcher.brief("EUR", 4.32, 4.36, 4.34, "USD", 3.97, 4.03, 4.0));
        launcher.tap(small);
        print(launcher, "Small widget after a tap", small, R.id.txt_widget_currency, R.id.txt_widget_rate,
                R.id.txt_widget_direction);
    }

    private static void print(Launcher launcher, String name, int widgetId, int... views) {
        StringBuilder shown = new StringBuilder(name).append(":");
        for (int view : views) {
            shown.append("  ").append(launcher.text(widgetId, view));
        }
        System.out.println(shown);
    }
}
