/*
 * Checks RatesApi against a local HTTPS server that is fed a market brief. The blocking fetch must
 * keep only the pairs quoted against PLN, each reduced to its currency code. The callback form
 * must deliver either that list or an error, and always on the main thread.
 */
package com.jalvatec.internetowykantor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.jalvatec.internetowykantor.Launcher;
import com.jalvatec.internetowykantor.model.Currency;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class RatesApiTest {
    /**
     * EUR_USD has no PLN leg and must be dropped; USD_PLN's null sellNow must come out as 0f in
     * PLN_PAIRS; the *Old fields are extra and play no part in the result.
     */
    private static final String BRIEF = "[{\"pair\":\"EUR_PLN\",\"directExchangeOffers\":{\"buyNow\":4.31,\"buyOld\":4.3,"
            + "\"sellNow\":4.35,\"sellOld\":4.34,\"forexNow\":4.33,\"forexOld\":4.32}},"
            + "{\"pair\":\"EUR_USD\",\"directExchangeOffers\":{\"buyNow\":1.08,\"sellNow\":1.09,\"forexNow\":1.085}},"
            + "{\"pair\":\"USD_PLN\",\"directExchangeOffers\":{\"buyNow\":3.98,\"sellNow\":null,\"forexNow\":4.0}}]";
    private static final List<Currency> PLN_PAIRS = Arrays.asList(
            new Currency("EUR", 4.31f, 4.35f, 4.33f), new Currency("USD", 3.98f, 0f, 4.0f));

    @Rule
    public final Launcher launcher = new Launcher();

    @Before
    public void serveBrief() {
        launcher.server.serve(BRIEF);
    }

    @Test
    public void fetchRatesKeepsPlnPairs() {
        assertEquals(PLN_PAIRS, RatesApi.INSTANCE.fetchRates());
    }

    @Test
    public void callbackFormAnswersOnMainThreadOrCallsOnError() throws Exception {
        assertEquals(PLN_PAIRS, fetchAsync().get(0));

        // A single object where a JSON list is expected makes parsing fail, and that failure must
        // reach onError.
        launcher.server.serve("{\"pair\":\"EUR_PLN\"}");
        assertTrue(fetchAsync().get(1) instanceof Throwable);

        // With the server stopped the connection fails, so onError must run and onResponse must
        // not.
        launcher.server.stop();
        List<Object> down = fetchAsync();
        assertNull(down.get(0));
        assertTrue(down.get(1) instanceof Throwable);
    }

    /** Returns [list handed to onResponse, error handed to onError]; each callback checks it runs on the main thread. */
    private static List<Object> fetchAsync() throws InterruptedException {
        AtomicReference<Object> response = new AtomicReference<>();
        AtomicReference<Object> error = new AtomicReference<>();
        RatesApi.INSTANCE.fetchRates(list -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            response.set(list);
            return Unit.INSTANCE;
        }, e -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            error.set(e);
            return Unit.INSTANCE;
        });
        // Both callbacks run on the main looper, so the looper is driven until one of them fires,
        // or until idleUntil's ten seconds run out.
        Launcher.idleUntil(() -> response.get() != null || error.get() != null);
        // A null slot means that callback never ran; this is how the stopped-server case shows
        // that onResponse was skipped.
        return Arrays.asList(response.get(), error.get());
    }
}
