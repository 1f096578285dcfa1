/*
 * Exercises the service that redraws widgets when its job runs. It reaches the service both
 * through a real tap on a configured widget and by handing work straight to WidgetService. It
 * checks the redrawn small and large layouts, the toast, the no-data state of a widget whose
 * settings were removed, and the timestamp a large widget shows after a failed fetch.
 */
package com.jalvatec.internetowykantor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.jalvatec.internetowykantor.Launcher;
import com.jalvatec.internetowykantor.R;
import com.jalvatec.internetowykantor.utils.WidgetUtils;
import com.jalvatec.internetowykantor.widget.RatesWidgetProviderLarge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
@RunWith(RobolectricTestRunner.class)
public class WidgetServiceTest {
    @Rule
    public final Launcher launcher = new Launcher();

    /**
     * Builds by hand the work a tap would enqueue: the provider's action, with the widget id under
     * EXTRA_APPWIDGET_IDS.
     */
    private static Intent work(int widgetId) {
        return new Intent(WidgetProvider.Companion.getACTION()).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetId);
    }

    @Test
    public void tapRedrawsSmallAndBigWidget() throws Exception {
        int small = Launcher.widgetId(launcher.addSmall(1, R.id.rbWidgetAvg));
        int big = Launcher.widgetId(launcher.addLarge(0));
        // New rates are served only after both widgets are configured, so the values checked below
        // can only come from the tap's refresh.
        launcher.server.serve(Launcher.brief("EUR", 4.41, 4.45, 4.43, "USD", 3.88, 3.92, 3.9));

        launcher.tap(small);
        assertEquals("USD", launcher.text(small, R.id.txt_widget_currency));
        assertEquals("3.9000", launcher.text(small, R.id.txt_widget_rate));
        assertEquals("Średni", launcher.text(small, R.id.txt_widget_direction));
        assertEquals("Zaktualizowano kursy", ShadowToast.getTextOfLatestToast());

        // Zeroing the stored timestamp first means the later check for a value above zero proves
        // that the tap wrote a new one.
        WidgetUtils.INSTANCE.setWidgetTimestamp(launcher.app, big, 0);
        launcher.tap(big);
        assertEquals("EUR", launcher.text(big, R.id.txt_widget_currency));
        assertEquals("4.4100", launcher.text(big, R.id.txt_widget_rate_buy));
        assertEquals("4.4500", launcher.text(big, R.id.txt_widget_rate_sell));
        assertTrue(launcher.text(big, R.id.txt_widget_timestamp).matches("\\d\\d:\\d\\d"));
        assertTrue(WidgetUtils.INSTANCE.getWidgetTimestamp(launcher.app, big) > 0);
    }

    @Test
    public void widgetWithoutCurrencyShowsNoDataAndLosesItsTap() throws Exception {
        int id = Launcher.widgetId(launcher.addSmall(0, R.id.rbWidgetBuy));
        // Removing the widget's stored settings leaves it with no currency, the case the job must
        // handle.
        WidgetUtils.INSTANCE.removeWidget(launcher.app, id);

        Launcher.runJob(work(id));
        assertEquals("Brak danych", launcher.text(id, R.id.txt_widget_direction));
        assertEquals("", launcher.text(id, R.id.txt_widget_rate));
        // With no currency the redraw leaves the root without a click listener, so the widget can
        // no longer be tapped to refresh.
        assertFalse(shadowOf(launcher.widgets).getViewFor(id).findViewById(R.id.widget_root).hasOnClickListeners());
    }

    @Test
    public void failedFetchShowsDashesWhenNeverRefreshedAndTheDateWhenOverADayOld() throws Exception {
        int never = launcher.add(RatesWidgetProviderLarge.class, R.layout.item_widget_big);
        int stale = launcher.add(RatesWidgetProviderLarge.class, R.layout.item_widget_big);
        // 2 × 86,400,000 ms is two days, past the one-day age after which the full date replaces
        // the bare time.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86_400_000L;
        WidgetUtils.INSTANCE.setWidgetTimestamp(launcher.app, stale, twoDaysAgo);
        // Stopping the server makes both fetches fail, so only the stored timestamps decide what
        // is shown.
        launcher.server.stop();

        Launcher.runJob(work(never));
        Launcher.runJob(work(stale));
        assertEquals("---", launcher.text(never, R.id.txt_widget_timestamp));
        assertEquals(new SimpleDateFormat("dd.MM.yy / HH:mm", Locale.getDefault()).format(new Date(twoDaysAgo)),
                launcher.text(stale, R.id.txt_widget_timestamp));
    }
}
