/*
 * Drives the large widget through its configure screen and through provider updates, with a local
 * rates server. The first test picks a currency and checks that the row shows a check mark but no
 * mode options. It then saves and checks the buy rate, sell rate and time, and that a periodic
 * update redraws new rates and moves the stored timestamp forward. The second test checks what a
 * failed update shows for a widget never refreshed and for one last refreshed two days ago.
 */
package com.jalvatec.internetowykantor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.jalvatec.internetowykantor.Launcher;
import com.jalvatec.internetowykantor.R;
import com.jalvatec.internetowykantor.utils.WidgetUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
@RunWith(RobolectricTestRunner.class)
public class RatesWidgetProviderLargeTest {
    @Rule
    public final Launcher launcher = new Launcher();

    @Test
    public void addedWidgetShowsBuySellAndTimeAndUpdates() throws Exception {
        int id = launcher.add(RatesWidgetProviderLarge.class, R.layout.item_widget_big);
        WidgetPreferencesLargeActivity screen = launcher.configure(WidgetPreferencesLargeActivity.class, id);
        View row = Launcher.tapRow(screen, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivCheck).getVisibility());
        // The large screen hides the mode options that rows on the small widget's screen offer.
        assertEquals(View.GONE, row.findViewById(R.id.optionsContainer).getVisibility());
        screen.findViewById(R.id.btnSave).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, Launcher.widgetId(screen));
        assertEquals("EUR", launcher.text(id, R.id.txt_widget_currency));
        assertEquals("4.3100", launcher.text(id, R.id.txt_widget_rate_buy));
        assertEquals("4.3500", launcher.text(id, R.id.txt_widget_rate_sell));
        assertTrue(launcher.text(id, R.id.txt_widget_timestamp).matches("\\d\\d:\\d\\d"));

        // Taken before the update, so a timestamp the update writes must be at least this value.
        long updated = System.currentTimeMillis();
        launcher.server.serve(Launcher.brief("EUR", 4.41, 4.45, 4.43));
        launcher.update(RatesWidgetProviderLarge.class);
        // The redraw arrives asynchronously, so the looper is run until the new buy rate appears.
        Launcher.idleUntil(() -> launcher.text(id, R.id.txt_widget_rate_buy).equals("4.4100"));
        assertEquals("4.4100", launcher.text(id, R.id.txt_widget_rate_buy));
        assertEquals("4.4500", launcher.text(id, R.id.txt_widget_rate_sell));
        assertTrue(WidgetUtils.INSTANCE.getWidgetTimestamp(launcher.app, id) >= updated);
    }

    @Test
    public void failedUpdateShowsDashesWhenNeverRefreshedAndTheDateWhenOverADayOld() throws Exception {
        int never = launcher.add(RatesWidgetProviderLarge.class, R.layout.item_widget_big);
        int stale = launcher.add(RatesWidgetProviderLarge.class, R.layout.item_widget_big);
        // Two days back, beyond the one-day age after which the widget shows the date as well as
        // the time.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86_400_000L;
        WidgetUtils.INSTANCE.setWidgetTimestamp(launcher.app, stale, twoDaysAgo);

        launcher.server.stop();
        launcher.update(RatesWidgetProviderLarge.class);
        // Waits on the never-refreshed widget; both widgets are redrawn by the same update
        // broadcast.
        Launcher.idleUntil(() -> launcher.text(never, R.id.txt_widget_timestamp).equals("---"));
        assertEquals("---", launcher.text(never, R.id.txt_widget_timestamp));
        assertEquals(new SimpleDateFormat("dd.MM.yy / HH:mm", Locale.getDefault()).format(new Date(twoDaysAgo)),
                launcher.text(stale, R.id.txt_widget_timestamp));
    }
}
