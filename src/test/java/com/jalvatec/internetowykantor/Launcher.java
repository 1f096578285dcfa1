package com.jalvatec.internetowykantor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvatec.internetowykantor.service.WidgetProvider;
import com.jalvatec.internetowykantor.service.WidgetService;
import com.jalvatec.internetowykantor.widget.RatesWidgetProvider;
import com.jalvatec.internetowykantor.widget.RatesWidgetProviderLarge;
import com.jalvatec.internetowykantor.widget.WidgetPreferencesActivity;
import com.jalvatec.internetowykantor.widget.WidgetPreferencesLargeActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import rates.RatesServer;

/**
 * Does what a home-screen launcher and Android do around the app's widgets, under Robolectric; as a rule, it runs
 * the rates stand-in around each test, serving EUR and USD.
 */
public final class Launcher extends ExternalResource {
    public final Application app = RuntimeEnvironment.getApplication();
    public final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    public RatesServer server;

    @Override
    protected void before() throws Exception {
        server = RatesServer.start(brief("EUR", 4.31, 4.35, 4.33, "USD", 3.98, 4.02, 4.0));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** A market brief with one *_PLN pair for each code, buy, sell and average rate given in turn. */
    public static String brief(Object... codeBuySellAvg) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < codeBuySellAvg.length; i += 4) {
            json.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"pair\":\"%s_PLN\",\"directExchangeOffers\":{\"buyNow\":%s,\"sellNow\":%s,\"forexNow\":%s}}",
                    codeBuySellAvg[i], codeBuySellAvg[i + 1], codeBuySellAvg[i + 2], codeBuySellAvg[i + 3]));
        }
        return json.append("]").toString();
    }

    /** Runs the main looper, as Android would, until the condition holds or ten seconds pass. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds a new widget id to the provider and shows its initial layout, as when the user drops a widget. */
    public int add(Class<? extends AppWidgetProvider> provider, int initialLayout) {
        return shadowOf(widgets).createWidget(provider, initialLayout);
    }

    /** Opens the widget's configure screen and waits until its currency list has filled. */
    public <T extends Activity> T configure(Class<T> screen, int widgetId) throws InterruptedException {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app, screen))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvCurrencies);
        idleUntil(() -> list.getChildCount() > 0);
        return activity;
    }

    /** Adds a small widget, and on its configure screen picks the row's currency and the mode button, and saves. */
    public WidgetPreferencesActivity addSmall(int row, int modeButton) throws InterruptedException {
        int id = add(RatesWidgetProvider.class, R.layout.item_widget);
        WidgetPreferencesActivity screen = configure(WidgetPreferencesActivity.class, id);
        tapRow(screen, row).findViewById(modeButton).performClick();
        screen.findViewById(R.id.btnSave).performClick();
        return screen;
    }

    /** Adds a large widget, and on its configure screen picks the row's currency and saves. */
    public WidgetPreferencesLargeActivity addLarge(int row) throws InterruptedException {
        int id = add(RatesWidgetProviderLarge.class, R.layout.item_widget_big);
        WidgetPreferencesLargeActivity screen = configure(WidgetPreferencesLargeActivity.class, id);
        tapRow(screen, row);
        screen.findViewById(R.id.btnSave).performClick();
        return screen;
    }

    /** The id of the widget that the configure screen returned. */
    public static int widgetId(Activity screen) {
        return shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    /** Taps the row of the configure screen's currency list, and waits until the list has redrawn. */
    public static View tapRow(Activity screen, int position) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.rvCurrencies);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idleUntil(() -> !list.isLayoutRequested());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the widget, sees the job enqueued for WidgetService, and runs it as Android's job scheduler would. */
    public void tap(int widgetId) throws Exception {
        // JobIntentService keeps the job scheduler of the first app it met; each test's app is a new process.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        jobs.cancelAll();
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget_root).performClick();
        idleUntil(() -> jobs.getPendingJob(0) != null);
        if (!jobs.getPendingJob(0).getService().equals(new ComponentName(app, WidgetService.class))) {
            throw new AssertionError("no job enqueued for WidgetService");
        }
        runJob(shadowOf(WidgetProvider.Companion.createPendingIntent(app, widgetId)).getSavedIntent());
    }

    /** Hands the work to WidgetService's onHandleWork, as JobIntentService does when its job runs. */
    public static void runJob(Intent work) throws Exception {
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.setupService(WidgetService.class), work);
        idleUntil(() -> true);
    }

    /** Sends the periodic update that Android sends to a widget provider for all its widgets. */
    public void update(Class<? extends AppWidgetProvider> provider) throws Exception {
        deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS, widgets.getAppWidgetIds(new ComponentName(app, provider))));
    }

    /**
     * Hands a widget broadcast to that provider alone, as Android does: Robolectric would also hand it to every
     * other receiver whose intent filter matches.
     */
    public void deliver(Class<? extends AppWidgetProvider> provider, Intent broadcast) throws Exception {
        provider.getDeclaredConstructor().newInstance().onReceive(app, broadcast.setComponent(new ComponentName(app, provider)));
    }

    /** The text that the widget shows in the given view. */
    public String text(int widgetId, int viewId) {
        return ((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /** Applies a partial update to the widget's view, as a launcher does; Robolectric ignores it. */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }
}
