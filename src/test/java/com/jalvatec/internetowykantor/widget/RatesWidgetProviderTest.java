/*
 * Covers the small widget's provider and configure screen. A configure intent without a widget id
 * closes the screen at once, and saving stores the picked currency and mode and draws them. A
 * periodic update redraws all small widgets, while a failed update leaves the last rates and the
 * tap in place. Cancel stores nothing, and the restore and delete broadcasts move and clear the
 * stored settings.
 */
package com.jalvatec.internetowykantor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.jalvatec.internetowykantor.Launcher;
import com.jalvatec.internetowykantor.R;
import com.jalvatec.internetowykantor.model.WidgetMode;
import com.jalvatec.internetowykantor.utils.WidgetUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatesWidgetProviderTest {
    @Rule
    public final Launcher launcher = new Launcher();

    @Test
    public void configureScreenWithoutWidgetIdFinishes() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(launcher.app, WidgetPreferencesActivity.class);
        // With no EXTRA_APPWIDGET_ID there is no widget to configure, so the screen must already
        // be finishing after setup.
        assertTrue(Robolectric.buildActivity(WidgetPreferencesActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void addedWidgetShowsPickedCurrencyAndMode() throws Exception {
        WidgetPreferencesActivity screen = launcher.addSmall(1, R.id.rbWidgetSell);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        int id = Launcher.widgetId(screen);
        assertEquals("USD", launcher.text(id, R.id.txt_widget_currency));
        // Row 1 is USD and sell was picked, so the widget shows the sell rate 4.02 from Launcher's
        // default brief, formatted to four decimals.
        assertEquals("4.0200", launcher.text(id, R.id.txt_widget_rate));
        assertEquals("Sprzedaż", launcher.text(id, R.id.txt_widget_direction));
    }

    @Test
    public void updateRedrawsFreshRatesAndAFailedOneKeepsTheWidget() throws Exception {
        int euro = Launcher.widgetId(launcher.addSmall(0, R.id.rbWidgetAvg));
        int dollar = Launcher.widgetId(launcher.addSmall(1, R.id.rbWidgetBuy));

        launcher.server.serve(Launcher.brief("EUR", 4.41, 4.45, 4.43, "USD", 3.88, 3.92, 3.9));
        launcher.update(RatesWidgetProvider.class);
        // Waits on the last widget's new rate, then checks each widget in its own mode: buy 3.88
        // for USD and average 4.43 for EUR.
        Launcher.idleUntil(() -> launcher.text(dollar, R.id.txt_widget_rate).equals("3.8800"));
        assertEquals("3.8800", launcher.text(dollar, R.id.txt_widget_rate));
        assertEquals("4.4300", launcher.text(euro, R.id.txt_widget_rate));
        assertEquals("Średni", launcher.text(euro, R.id.txt_widget_direction));

        launcher.server.stop();
        launcher.update(RatesWidgetProvider.class);
        // A failed update leaves nothing to wait for, so the looper runs for a fixed second before
        // the old rate and the click listener are checked.
        long end = System.currentTimeMillis() + 1000;
        Launcher.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals("4.4300", launcher.text(euro, R.id.txt_widget_rate));
        assertTrue(shadowOf(launcher.widgets).getViewFor(euro).findViewById(R.id.widget_root).hasOnClickListeners());
    }

    @Test
    public void cancelSavesNothing() throws Exception {
        int id = launcher.add(RatesWidgetProvider.class, R.layout.item_widget);
        WidgetPreferencesActivity screen = launcher.configure(WidgetPreferencesActivity.class, id);
        Launcher.tapRow(screen, 0);
        screen.findViewById(R.id.btnCancel).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // An empty string is what the store returns for a widget with nothing saved.
        assertEquals("", WidgetUtils.INSTANCE.getWidgetCurrency(launcher.app, id));
    }

    @Test
    public void restoreMovesSavedSettingsAndDeleteRemovesThem() throws Exception {
        int old = Launcher.widgetId(launcher.addSmall(1, R.id.rbWidgetSell));
        int restored = launcher.add(RatesWidgetProvider.class, R.layout.item_widget);

        // Old and new ids are matched by position, and the broadcast goes to this provider alone.
        launcher.deliver(RatesWidgetProvider.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_RESTORED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OLD_IDS, new int[] {old})
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {restored}));
        assertEquals("USD", WidgetUtils.INSTANCE.getWidgetCurrency(launcher.app, restored));
        assertEquals(WidgetMode.OPTION_WIDGET_SELL, WidgetUtils.INSTANCE.getWidgetMode(launcher.app, restored));
        // The settings are moved, not copied: nothing remains under the old id.
        assertEquals("", WidgetUtils.INSTANCE.getWidgetCurrency(launcher.app, old));

        launcher.deliver(RatesWidgetProvider.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, restored));
        assertEquals("", WidgetUtils.INSTANCE.getWidgetCurrency(launcher.app, restored));
        // Deleting clears both settings, which then read as an empty currency and
        // OPTION_UNDEFINED.
        assertEquals(WidgetMode.OPTION_UNDEFINED, WidgetUtils.INSTANCE.getWidgetMode(launcher.app, restored));
    }
}
