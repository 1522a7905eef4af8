/*
 * Checks PlayerProgress against headless preferences. A fresh player reads 0 coins, level 1 for
 * shield, damage and unlocked level, and sound on. Values set through the setters are already on
 * disk, so a second instance reads them back.
 */
package com.talsavo.thecatapultgame.data;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.talsavo.thecatapultgame.GameHarness;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The saved progress: a new player's defaults and what a restart reads back. */
class PlayerProgressTest extends GameHarness {

    @Test
    void newPlayerStartsAtTheDefaults() {
        PlayerProgress progress = new PlayerProgress();
        assertEquals(0, progress.getCoins());
        assertEquals(1, progress.getShieldLevel());
        assertEquals(1, progress.getDamageLevel());
        assertEquals(1, progress.getUnlockedLevel());
        assertEquals(0, progress.getPurchaseState());
        assertEquals(0, progress.getStones());
        assertTrue(progress.isSoundEnabled());
        assertFalse(progress.isHealthBought());
    }

    @Test
    void progressIsOnDiskForTheNextRun() {
        PlayerProgress progress = new PlayerProgress();
        progress.setCoins(120);
        progress.setCannonballs(2);
        progress.setUnlockedLevel(4);
        progress.setArtFireBought(true);
        progress.setSoundEnabled(false);

        // A separate handle on the same preferences file already sees the coins, so each setter
        // writes through without the test flushing.
        Preferences saved = new HeadlessPreferences("TheCatapultGame", ".prefs-catapult-test");
        assertEquals(120, saved.getInteger("coins"));
        PlayerProgress restarted = new PlayerProgress();
        assertEquals(120, restarted.getCoins());
        assertEquals(2, restarted.getCannonballs());
        assertEquals(4, restarted.getUnlockedLevel());
        assertTrue(restarted.isArtFireBought());
        assertFalse(restarted.isSoundEnabled());
    }
}
