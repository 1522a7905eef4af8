package com.talsavo.thecatapultgame.data;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.talsavo.thecatapultgame.GameHarness;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The saved progress: a new player's defaults, the joined names, and what a restart reads back. */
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
    void storeAndLevelNamesShareTheirValues() {
        PlayerProgress progress = new PlayerProgress();
        progress.setShieldLevel(4);
        progress.setDamageLevel(6);
        progress.setVolleys(3);
        progress.setHeavyShots(5);
        progress.setSpinShots(7);
        progress.setUnlockedLevel(9);
        progress.setPurchaseState(2);
        assertEquals(4, progress.getStrength());
        assertEquals(6, progress.getPower());
        assertEquals(3, progress.getStones());
        assertEquals(5, progress.getFireStones());
        assertEquals(7, progress.getCannonballs());
        assertEquals(9, progress.getStageIndex());
        assertEquals(2, progress.getPowerType());
    }

    @Test
    void progressIsOnDiskForTheNextRun() {
        PlayerProgress progress = new PlayerProgress();
        progress.setCoins(120);
        progress.setCannonballs(2);
        progress.setUnlockedLevel(4);
        progress.setArtFireBought(true);
        progress.setSoundEnabled(false);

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
