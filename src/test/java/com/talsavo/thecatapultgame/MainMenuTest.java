/*
 * Checks the main menu through the game harness: startup lands on it with the atlas and font
 * loaded, the sound choice is written to saved progress and read back when the menu is rebuilt,
 * and both the exit button and the Escape key ask the application to exit.
 */
package com.talsavo.thecatapultgame;

import app.panels.MainMenuScreen;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.talsavo.thecatapultgame.data.PlayerProgress;
import com.talsavo.thecatapultgame.level.CoinWallet;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;

import static org.junit.jupiter.api.Assertions.*;

/** Start, the sound toggle and quitting. */
class MainMenuTest extends GameHarness {

    @Test
    void startShowsTheMainMenuWithLoadedAssets() {
        assertTrue(screen() instanceof MainMenuScreen);
        assertNotNull(CatapultGame.atlas);
        assertNotNull(CatapultGame.font);
        assertTrue(((MainMenuScreen) screen()).soundOnIcon.isVisible());
    }

    @Test
    void soundChoiceIsKeptForTheNextRun() {
        MainMenuScreen menu = (MainMenuScreen) screen();
        // Clicking the visible "on" icon turns sound off, and a freshly built PlayerProgress reads
        // the saved value, so the choice outlives this screen.
        click(menu.soundOnIcon);
        assertFalse(CatapultGame.soundEnabled);
        click(field(menu, "playButton"));
        assertTrue(screen() instanceof CoinWallet);
        assertFalse(new PlayerProgress().isSoundEnabled());

        // Rebuilding the menu must show the off icon and hide the on icon, matching the stored
        // choice.
        game.showMainMenu();
        MainMenuScreen next = (MainMenuScreen) screen();
        assertTrue(next.soundOffIcon.isVisible());
        assertFalse(next.soundOnIcon.isVisible());
    }

    @Test
    void exitButtonAndEscapeQuit() {
        int[] exits = {0};
        Application app = Gdx.app;
        // Gdx.app is swapped for a dynamic proxy that counts exit calls instead of ending the run
        // and forwards every other method to the real application. The finally block restores the
        // original so later tests see it.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                new Class[] {Application.class}, (proxy, method, args) -> {
                    if (method.getName().equals("exit")) {
                        exits[0]++;
                        return null;
                    }
                    return method.invoke(app, args);
                });
        try {
            MainMenuScreen menu = (MainMenuScreen) screen();
            click(field(menu, "exitButton"));
            assertEquals(1, exits[0]);
            // keyUp returns true when it consumes Escape, and the count reaching 2 shows Escape
            // takes the same exit path as the button.
            assertTrue(menu.keyUp(Input.Keys.ESCAPE));
            assertEquals(2, exits[0]);
        } finally {
            Gdx.app = app;
        }
    }
}
