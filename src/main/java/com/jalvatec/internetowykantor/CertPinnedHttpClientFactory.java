/*
 * Builds the OkHttp client used by React Native's network module. TLS connections to the host
 * taken from BuildConfig.CMS_URL must present one of two pinned SHA-256 key hashes; other hosts
 * are not pinned.
 */
package com.jalvatec.internetowykantor;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ReactCookieJarContainer;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class CertPinnedHttpClientFactory implements OkHttpClientFactory {
    @Override
    public OkHttpClient createNewNetworkModuleClient() {
        // HttpUrl.get throws IllegalArgumentException if CMS_URL is not a valid http or https URL.
        String host = HttpUrl.get(BuildConfig.CMS_URL).host();
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(host, "sha256/lVm/iNgbljWdGrwwdsQikgfoA2HYeMZKOITtniSwfuw=")
                .add(host, "sha256/VNpE98HHg+Xgqe18omUAwRLn2kg0oT7hGk6koC8of+0=")
                .build();

        // A zero timeout means no timeout in OkHttp, so connects, reads and writes never time out.
        return OkHttpClientProvider.enableTls12OnPreLollipop(new OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS)
                .cookieJar(new ReactCookieJarContainer())
                .certificatePinner(certificatePinner))
                .build();
    }
}
