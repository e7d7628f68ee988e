/*
 * Runs purchases end to end. Natives.buy starts StoreCheckoutActivity for a result. The test
 * builds that activity, which finishes during create, and feeds its result code and intent back to
 * the game, whose answer reaches onBuy as status, code, sku and order id. An unpaid purchase
 * leaves nothing owned and cannot be consumed. StoreBilling.markPaid makes the next buy of that
 * sku succeed, and the sku then stays owned until it is consumed.
 */
package com.cynovia.kakao;

import static com.ralnomex.kittypong.HostRunner.await;
import static com.ralnomex.kittypong.HostRunner.launchGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.billing.StoreBilling;
import com.android.vending.billing.StoreCheckoutActivity;
import com.cynovia.bubble.bubblebird;
import com.ralnomex.kittypong.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import standin.ShadowNatives;

@RunWith(HostRunner.class)
public class PurchaseTest {

    /** Natives.buy, then the host runs the store's checkout and hands its result back. */
    private static String buy(bubblebird game, String sku) {
        int seen = ShadowNatives.callsTo("onBuy").size();
        Natives.buy(sku);
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult checkout = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(StoreCheckoutActivity.class.getName(), checkout.intent.getComponent().getClassName());
        // Creating the activity with the captured intent runs its whole checkout flow, and it
        // finishes before create returns.
        Activity store = Robolectric.buildActivity(StoreCheckoutActivity.class, checkout.intent).create().get();
        assertTrue(store.isFinishing());
        // Delivering the store's result code and intent to the game the way the platform would is
        // what lets the game's answer reach onBuy.
        shadowOf(game).receiveResult(checkout.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        await(() -> ShadowNatives.callsTo("onBuy").size() > seen);
        return ShadowNatives.callsTo("onBuy").get(seen);
    }

    private static String consume(String sku) {
        int seen = ShadowNatives.callsTo("onConsume").size();
        Natives.consume(sku);
        await(() -> ShadowNatives.callsTo("onConsume").size() > seen);
        return ShadowNatives.callsTo("onConsume").get(seen);
    }

    @Test
    public void purchasesEndUnpaidUnlessMarkedPaidAndOnlyOwnedOnesConsume() throws Exception {
        bubblebird game = launchGame();
        assertEquals("1, 1, gem_100, ", buy(game, "gem_100"));
        assertFalse(Natives.hasPurchase("gem_100"));
        // Consuming a sku that is not owned answers 1, 8 instead of success.
        assertEquals("1, 8, gem_100, ", consume("gem_100"));

        StoreBilling.markPaid("gem_200");
        String paid = buy(game, "gem_200");
        assertTrue(paid, paid.startsWith("0, 0, gem_200, ORDER-"));
        assertTrue(Natives.hasPurchase("gem_200"));
        // Consume reports the same order id as the buy, compared after the shared status prefix is
        // removed.
        assertEquals(paid.replace("0, 0, gem_200, ", ""), consume("gem_200").replace("0, 0, gem_200, ", ""));
        assertFalse(Natives.hasPurchase("gem_200"));
    }
}
