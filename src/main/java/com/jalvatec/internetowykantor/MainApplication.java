/*
 * Sets up the app's React Native host and, on start, installs the HTTP client factory that React
 * Native's networking module uses for the clients it builds. The host turns developer support on
 * or off from the build type and hands React Native two packages: the main one and the gesture
 * handler's.
 */
package com.jalvatec.internetowykantor;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.shell.MainReactPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Debug builds get React Native's developer support; release builds leave it off.
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.asList(new MainReactPackage(), new RNGestureHandlerPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // React Native's networking module builds its client through this factory.
        OkHttpClientProvider.setOkHttpClientFactory(new CertPinnedHttpClientFactory());
    }
}
