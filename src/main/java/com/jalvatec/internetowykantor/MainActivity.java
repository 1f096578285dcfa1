package com.jalvatec.internetowykantor;

import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public class MainActivity extends ReactActivity {

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        // Must equal the name the JavaScript side registers, otherwise nothing renders.
        return "Internetowykantor";
    }

    /**
     * Returns the {@link ReactActivityDelegate}, whose root view is a
     * {@link RNGestureHandlerEnabledRootView}.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // The delegate is overridden only to swap in a different root view.
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                // The gesture handler library needs this root view to receive touch events.
                return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);

        // lock small and normal screens to portrait
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Masking keeps only the size bits of screenLayout; large and xlarge screens keep the
        // default orientation rules.
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // TaskDescription and setTaskDescription exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // task switcher label, icon and colour
            Bitmap icon = BitmapFactory.decodeResource(
                    getResources(),
                    R.mipmap.ic_launcher_white
            );
            // Color.rgb yields an opaque colour with alpha 255.
            setTaskDescription(new ActivityManager.TaskDescription(
                    "FxOffice.example",
                    icon,
                    Color.rgb(104, 165, 25)
            ));
        }
    }

}
