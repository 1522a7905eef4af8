/*
 * Stores the player's coins, upgrade levels, ammunition counts, points, unlocked level, booster
 * purchases and sound setting as keyed values in one libGDX Preferences file named
 * "TheCatapultGame". Each getter reads its key with a default, and each setter goes through
 * putInteger or putBoolean. The test harness clears this same file by name, so every getter then
 * falls back to its default.
 */
package com.talsavo.thecatapultgame.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The player's saved progress. Every value lives in the game's Preferences and each setter flushes
 * at once, so progress survives a restart without a separate save.
 */
public class PlayerProgress {

    /**
     * Built in the field initializer, so Gdx.app must already be set when a PlayerProgress is
     * created; otherwise this line throws a NullPointerException.
     */
    private final Preferences prefs = Gdx.app.getPreferences("TheCatapultGame");

    public int getCoins() {
        return prefs.getInteger("coins", 0);
    }

    public void setCoins(int coins) {
        putInteger("coins", coins);
    }

    public int getShieldLevel() {
        // Upgrade levels start at 1, not 0, so a fresh save already has the first shield level;
        // the damage level below does the same.
        return prefs.getInteger("shieldLevel", 1);
    }

    public void setShieldLevel(int level) {
        putInteger("shieldLevel", level);
    }

    public int getDamageLevel() {
        return prefs.getInteger("damageLevel", 1);
    }

    public void setDamageLevel(int level) {
        putInteger("damageLevel", level);
    }

    public int getStones() {
        return prefs.getInteger("stones", 0);
    }

    public void setStones(int stones) {
        putInteger("stones", stones);
    }

    public int getFireStones() {
        return prefs.getInteger("fireStones", 0);
    }

    public void setFireStones(int fireStones) {
        putInteger("fireStones", fireStones);
    }

    public int getCannonballs() {
        return prefs.getInteger("cannonballs", 0);
    }

    public void setCannonballs(int cannonballs) {
        putInteger("cannonballs", cannonballs);
    }

    public int getPoints() {
        return prefs.getInteger("points", 0);
    }

    public void setPoints(int points) {
        putInteger("points", points);
    }

    /**
     * The highest level the player may open; level 1 is open from the start.
     */
    public int getUnlockedLevel() {
        return prefs.getInteger("unlockedLevel", 1);
    }

    public void setUnlockedLevel(int level) {
        putInteger("unlockedLevel", level);
    }

    /**
     * 0 before any booster is bought, 1 when the health booster came first, 2 for the art fire.
     */
    public int getPurchaseState() {
        // Only the numbers 0, 1 and 2 carry a meaning here; nothing in this class checks the value
        // passed to the setter.
        return prefs.getInteger("purchaseState", 0);
    }

    public void setPurchaseState(int state) {
        putInteger("purchaseState", state);
    }

    public boolean isHealthBought() {
        return prefs.getBoolean("healthBought", false);
    }

    public void setHealthBought(boolean bought) {
        putBoolean("healthBought", bought);
    }

    public boolean isArtFireBought() {
        return prefs.getBoolean("artFireBought", false);
    }

    public void setArtFireBought(boolean bought) {
        putBoolean("artFireBought", bought);
    }

    public boolean isSoundEnabled() {
        // Sound defaults to on, so cleared Preferences play sound until the player turns it off.
        return prefs.getBoolean("soundEnabled", true);
    }

    public void setSoundEnabled(boolean enabled) {
        putBoolean("soundEnabled", enabled);
    }

    /**
     * Every write is flushed on its own, so setting several values flushes once for each one, and
     * a value written just before a crash is kept.
     */
    private void putInteger(String key, int value) {
        prefs.putInteger(key, value);
        prefs.flush();
    }

    private void putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
        prefs.flush();
    }
}
