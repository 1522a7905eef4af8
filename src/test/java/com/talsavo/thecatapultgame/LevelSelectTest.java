/*
 * Drives the level select, which is a StoreScreen holding one icon per level in its itemGroup. It
 * checks which icons open a level and that the back button leads to the CoinWallet screen.
 */
package com.talsavo.thecatapultgame;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.talsavo.thecatapultgame.level.CoinWallet;
import com.talsavo.thecatapultgame.level.LevelScreen;
import com.talsavo.thecatapultgame.level.StoreScreen;
import com.talsavo.thecatapultgame.menu.LevelIcon;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The level select: the unlocked icon opens its level, locked ones refuse. */
class LevelSelectTest extends GameHarness {

    @Test
    void unlockedIconOpensItsLevelAndLockedOnesRefuse() {
        // With 3 unlocked, the icons at indexes 0 to 2 are for levels 1 to 3.
        CatapultGame.progress.setUnlockedLevel(3);
        game.showLevelSelect();
        StoreScreen select = (StoreScreen) screen();
        Group icons = field(select, "itemGroup");
        assertEquals(15, icons.getChildren().size);

        // Clicking the icon at index 3 (a locked level) and the one at index 0 must both leave the
        // select screen in place. Only index 2, the highest unlocked level, opens a level.
        click(icons.getChildren().get(3));
        assertSame(select, screen());
        click(icons.getChildren().get(0));
        assertSame(select, screen());
        assertEquals(Touchable.enabled, icons.getChildren().get(2).getTouchable());

        click(icons.getChildren().get(2));
        assertEquals(3, ((LevelIcon) icons.getChildren().get(2)).getLevelNumber());
        assertTrue(screen() instanceof LevelScreen);
        // Opening the level also records it as game.currentLevel.
        assertEquals(3, game.currentLevel);
    }

    @Test
    void backReturnsToTheStore() {
        game.showLevelSelect();
        click(field(screen(), "backButton"));
        assertTrue(screen() instanceof CoinWallet);
    }
}
