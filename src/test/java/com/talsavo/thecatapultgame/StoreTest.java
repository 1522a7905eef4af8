/*
 * Drives the upgrade store, reached as a CoinWallet from the main menu's play button, through
 * purchases, the level cap, leaving by button or Escape, the booster panel and rewarded video
 * coins. It checks what reaches CatapultGame.progress and the next level. The prices seen here are
 * a shield step from level 1 at 40 and then 80, a fire stone at 20, stones at 10, damage 9 to 10
 * at 360 and a booster at 100, while a video gives 50.
 */
package com.talsavo.thecatapultgame;

import app.panels.BoosterPanel;
import app.panels.MainMenuScreen;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.talsavo.thecatapultgame.level.CoinWallet;
import com.talsavo.thecatapultgame.level.LevelScreen;
import com.talsavo.thecatapultgame.level.StoreScreen;
import com.talsavo.thecatapultgame.ui.ToggleIcon;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The upgrade store, its booster panel and the free coins for a video. */
class StoreTest extends GameHarness {

    /**
     * Seeds the saved coins before the store is built so its counter starts there; the screen
     * after the play click and a short run is cast to CoinWallet.
     */
    private CoinWallet openStore(int coins) {
        CatapultGame.progress.setCoins(coins);
        click(field(screen(), "playButton"));
        run(0.1f);
        return (CoinWallet) screen();
    }

    @Test
    void purchasesLowerTheCoinsAndReachTheLevel() {
        CoinWallet store = openStore(200);
        click(store.shieldUpgrade);
        // 200 − 40 = 160; the shield label then reads level 2 of 10 and shows the next step's
        // price, 80.
        assertEquals(160, store.getCoins());
        assertEquals("2/10", store.shieldLabel.getText().toString());
        assertEquals("80", store.shieldCostLabel.getText().toString());
        click(field(store, "fireStoneButton"));
        assertEquals(140, store.getCoins());
        assertEquals("140", store.coinsLabel.getText().toString());

        // The go button leads to a StoreScreen, and coins and shield level are already in progress
        // by then, so leaving the store is enough to save them.
        click(field(store, "goButton"));
        assertTrue(screen() instanceof StoreScreen);
        assertEquals(140, CatapultGame.progress.getCoins());
        assertEquals(2, CatapultGame.progress.getShieldLevel());
        game.startLevel(1);
        run(2.1f);
        LevelScreen level = (LevelScreen) screen();
        // Only a fire stone was bought, so the new level's player holds one fire stone and no
        // cannonballs or stones.
        assertEquals(1, level.getPlayer().getFireStonesLeft());
        assertEquals(0, level.getPlayer().getCannonballsLeft());
        assertEquals(0, level.getPlayer().getStonesLeft());
    }

    @Test
    void upgradeStopsAtTenAndWhenCoinsRunShort() {
        CatapultGame.progress.setDamageLevel(9);
        CoinWallet store = openStore(400);
        // Damage 9 to 10 costs 360 of 400, leaving 40; at level 10 the button stops taking
        // touches.
        click(store.damageUpgrade);
        assertEquals(40, store.getCoins());
        assertEquals(10, store.damageLevel);
        assertFalse(store.damageUpgrade.isTouchable());
        // The remaining 40 buys shield level 2; the next click, at price 80 with 0 coins, changes
        // neither the coins nor the level.
        click(store.shieldUpgrade);
        assertEquals(0, store.getCoins());
        click(store.shieldUpgrade);
        assertEquals(0, store.getCoins());
        assertEquals(2, store.shieldLevel);

        click(field(store, "menuButton"));
        assertTrue(screen() instanceof MainMenuScreen);
        assertEquals(10, CatapultGame.progress.getDamageLevel());
    }

    @Test
    void escapeLeavesTheStoreWithItsPurchasesSaved() {
        CoinWallet store = openStore(50);
        click(field(store, "stonesButton"));
        // Escape returns to the main menu like the menu button, and the 10-coin stone purchase is
        // already saved.
        store.keyUp(Input.Keys.ESCAPE);
        assertTrue(screen() instanceof MainMenuScreen);
        assertEquals(40, CatapultGame.progress.getCoins());
        assertEquals(1, CatapultGame.progress.getStones());
    }

    @Test
    void boosterIsBoughtForHundredCoinsOnce() {
        CoinWallet store = openStore(150);
        click(field(store, "bookButton"));
        BoosterPanel panel = store.boosterPanel;
        assertTrue(store.panelOpen);
        click(field(panel, "healthButton"));
        assertEquals(50, store.getCoins());
        Actor artFire = field(panel, "artFireButton");
        // A second booster is refused once one is owned: coins stay at 50 and the art-fire flag
        // stays false.
        click(artFire);
        assertEquals(50, store.getCoins());
        assertFalse(panel.artFireBought);
        run(0.1f);
        // After a short run the bought booster's button hides and its icon is highlighted.
        assertFalse(((Actor) field(panel, "healthButton")).isVisible());
        assertTrue(((ToggleIcon) field(panel, "healthIcon")).isHighlighted());

        click(field(panel, "closeButton"));
        assertFalse(store.panelOpen);
        assertTrue(CatapultGame.progress.isHealthBought());
        // Closing the panel leaves health bought with purchase state 1, and a level started
        // afterwards has a special button.
        assertEquals(1, CatapultGame.progress.getPurchaseState());
        assertEquals(50, CatapultGame.progress.getCoins());
        game.startLevel(1);
        run(2.1f);
        assertNotNull(((LevelScreen) screen()).specialButton);
    }

    @Test
    void videoGivesFiftyCoins() {
        CoinWallet store = openStore(10);
        // With the network up, the reward arrives within the short run: 10 + 50 = 60, the request
        // flag clears and the free image shows. A second click pays another 50 with no run
        // between, giving 110.
        click(field(store, "videoButton"));
        run(0.1f);
        assertEquals(60, store.getCoins());
        assertFalse(store.videoRequested);
        assertTrue(((Actor) field(store.videoReward, "freeImage")).isVisible());
        click(field(store, "videoButton"));
        assertEquals(110, store.getCoins());
    }

    @Test
    void videoWithoutNetworkShowsTheErrorPanel() {
        // With networkUp false the video pays nothing, the error panel shows and no request stays
        // pending.
        networkUp = false;
        CoinWallet store = openStore(10);
        click(field(store, "videoButton"));
        run(0.1f);
        assertEquals(10, store.getCoins());
        Actor errorImage = field(field(store, "errorPanel"), "errorImage");
        assertTrue(errorImage.isVisible());
        assertFalse(store.videoRequested);

        click(field(field(store, "errorPanel"), "closeButton"));
        assertFalse(errorImage.isVisible());
        assertFalse(store.panelOpen);

        click(field(store, "videoButton"));
        // A click while offline, followed by onResume and a short run, still leaves the store able
        // to pay: once the network is back, the next click adds 50.
        store.onResume();
        run(0.1f);
        networkUp = true;
        click(field(store, "videoButton"));
        assertEquals(60, store.getCoins());
    }
}
