/*
 * Plays level 1 through the harness and checks the whole life of a level: building from its map,
 * driving with the pads, firing, the pause dialog, game over, shield damage, enemies waking,
 * reaching the finish, and coin pickups. Each test starts from cleared Preferences, so progress
 * values are their defaults unless a test sets them first. Private fields such as the stages and
 * panels are read with the harness's reflective field helper.
 */
package com.talsavo.thecatapultgame;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.talsavo.thecatapultgame.enemies.Orc1;
import com.talsavo.thecatapultgame.enemies.WheelCat;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.entities.Rock;
import com.talsavo.thecatapultgame.level.CoinWallet;
import com.talsavo.thecatapultgame.level.HudCounter;
import com.talsavo.thecatapultgame.level.LevelScreen;
import com.talsavo.thecatapultgame.objects.Coin;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Playing a level: building, driving, firing, pausing, dying and finishing. */
class LevelTest extends GameHarness {

    private LevelScreen level;

    /**
     * Waits 2.1 s after startLevel so the level has loaded before the tests read the player or
     * stages; the test keeps the screen in the level field.
     */
    private LevelScreen play(int index) {
        game.startLevel(index);
        run(2.1f);
        level = (LevelScreen) screen();
        return level;
    }

    /**
     * Uses isInstance, so subclasses of type are counted too.
     */
    private static <T> int count(Array<? extends Object> items, Class<T> type) {
        int n = 0;
        for (Object item : items) {
            if (type.isInstance(item)) {
                n++;
            }
        }
        return n;
    }

    @Test
    void levelIsBuiltFromItsMap() {
        play(1);
        Stage main = field(level, "mainStage");
        assertNotNull(level.getPlayer());
        // Level 1's map puts exactly one Orc1 on the main stage and two Coin fixtures in the
        // physics world.
        assertEquals(1, count(main.getActors(), Orc1.class));
        Array<Fixture> fixtures = new Array<>();
        level.getWorld().getFixtures(fixtures);
        Array<Object> userData = new Array<>();
        for (Fixture f : fixtures) {
            userData.add(f.getUserData());
        }
        assertEquals(2, count(userData, Coin.class));
    }

    @Test
    void keysAndLeavingDuringTheLoadingDelayAreHarmless() {
        game.startLevel(1);
        // At 0.5 s the level is still loading; the test only checks that arrow keys and dispose
        // throw nothing before the level is built.
        run(0.5f);
        LevelScreen loading = (LevelScreen) screen();
        loading.keyDown(Input.Keys.LEFT);
        loading.keyDown(Input.Keys.RIGHT);
        loading.dispose();
    }

    @Test
    void padsDriveTheCatapultBothWays() {
        play(1);
        run(1f);
        Group pads = field(level, "moveControls");
        float start = level.getPlayer().getX();
        // Child 1 of the move controls is the right pad and child 0 the left one, in the order
        // MoveControls adds them.
        touch(pads.getChildren().get(1), InputEvent.Type.touchDown);
        run(1.5f);
        touch(pads.getChildren().get(1), InputEvent.Type.touchUp);
        float right = level.getPlayer().getX();
        assertTrue(right > start + 20, start + " -> " + right);

        // The test waits 1 s with no pad held and takes that position as the start of the left
        // drive.
        run(1f);
        float stopped = level.getPlayer().getX();
        touch(pads.getChildren().get(0), InputEvent.Type.touchDown);
        run(2f);
        touch(pads.getChildren().get(0), InputEvent.Type.touchUp);
        assertTrue(level.getPlayer().getX() < stopped - 20, stopped + " -> " + level.getPlayer().getX());
    }

    @Test
    void chargedShotFlies() {
        play(1);
        run(1f);
        Actor attack = field(level, "attackButton");
        // Holds attack for half a second before releasing it; the shot must be on the main stage
        // as one Rock 0.4 s after release.
        touch(attack, InputEvent.Type.touchDown);
        run(0.5f);
        touch(attack, InputEvent.Type.touchUp);
        assertTrue(level.getPlayer().attacking);
        run(0.4f);
        Stage main = field(level, "mainStage");
        assertEquals(1, count(main.getActors(), Rock.class));
    }

    @Test
    void pauseResumesReloadsAndLeaves() {
        play(1);
        // Escape is read on keyUp and moves the level to state 4; a resume returns it to 1.
        level.keyUp(Input.Keys.ESCAPE);
        assertEquals(4, level.getState());
        Group pause = field(level, "pauseDialog");
        run(0.6f);
        Actor reload = field(pause, "reloadButton");
        Stage top = reload.getStage();
        top.getViewport().update(800, 480);
        // Saves a screen point inside the reload button while the dialog is open, so the same spot
        // can be touched after the dialog has gone.
        Vector2 where = top.stageToScreenCoordinates(reload.localToStageCoordinates(new Vector2(10, 10)));
        click(field(pause, "resumeButton"));
        assertEquals(1, level.getState());
        // A second Escape right after resuming must not pause again while the dialog is still
        // closing.
        level.keyUp(Input.Keys.ESCAPE);
        assertEquals(1, level.getState());
        run(0.6f);
        assertNull(pause.getStage());
        // Touching where reload used to be must neither change the screen nor the state once the
        // dialog has left the stage.
        top.touchDown((int) where.x, (int) where.y, 0, 0);
        top.touchUp((int) where.x, (int) where.y, 0, 0);
        assertSame(level, screen());
        assertEquals(1, level.getState());

        // Pausing, resuming and pausing again with only 0.1 s between steps must still end with
        // the dialog on stage.
        level.keyUp(Input.Keys.ESCAPE);
        run(0.1f);
        click(field(pause, "resumeButton"));
        run(0.1f);
        level.keyUp(Input.Keys.ESCAPE);
        run(0.6f);
        assertNotNull(pause.getStage());
        click(field(pause, "resumeButton"));
        assertEquals(1, level.getState());
        run(0.6f);

        level.keyUp(Input.Keys.ESCAPE);
        run(0.6f);
        click(field(pause, "reloadButton"));
        assertTrue(screen() instanceof LevelScreen);
        assertNotSame(level, screen());

        // Starts a fresh level, so the pause dialog is read from the new screen rather than from
        // the old one.
        play(1);
        level.keyUp(Input.Keys.ESCAPE);
        run(0.6f);
        click(field(field(level, "pauseDialog"), "menuButton"));
        assertTrue(screen() instanceof CoinWallet);
    }

    @Test
    void deathShowsTheGameOverPanel() {
        play(1);
        // Damage of 1000 is far beyond the starting 100 health, so the level reaches state 2 and
        // shows the game-over panel.
        level.getPlayer().takeDamage(1000, false);
        run(1f);
        assertEquals(2, level.getState());
        Group gameOver = field(level, "gameOverPanel");
        assertNotNull(gameOver.getStage());
        run(1f);
        click(field(gameOver, "reloadButton"));
        assertTrue(screen() instanceof LevelScreen);
        assertNotSame(level, screen());
    }

    @Test
    void aHitNoStrongerThanTheShieldCostsNothing() {
        // With shield level 10, a hit of 8 leaves health at 100 and a hit of 16 leaves it at 97;
        // changes to the shield rule must keep both results.
        CatapultGame.progress.setShieldLevel(10);
        play(1);
        level.getPlayer().takeDamage(8, false);
        assertEquals(100, level.getPlayer().getHealth());
        level.getPlayer().takeDamage(16, false);
        assertEquals(97, level.getPlayer().getHealth());
    }

    @Test
    void enemyThatStartsCloseIsDrawnOnceItActs() {
        play(1);
        run(0.5f);
        float x = level.getPlayer().getX();
        // Places one WheelCat 300 px and another 460 px to the player's right. The nearer one must
        // be moving after 0.5 s, and the farther one within another second.
        WheelCat backing = new WheelCat(level, x + 300, 200);
        WheelCat throwing = new WheelCat(level, x + 460, 200);
        run(0.5f);
        assertTrue((Boolean) field(backing, "moving"));
        run(1f);
        assertTrue((Boolean) field(throwing, "moving"));
    }

    @Test
    void reachingTheFinishCompletesTheLevelAndUnlocksTheNext() {
        play(1);
        run(0.5f);
        AttackCat player = level.getPlayer();
        // The finish lies at 17.9 m; touching it gives state 3, and Next unlocks level 2 and leads
        // to the CoinWallet screen.
        moveTo(player, 17.9f, "chassis", "frontWheel", "rearWheel");
        run(0.5f);
        assertEquals(3, level.getState());
        Group complete = field(level, "levelCompletePanel");
        assertNotNull(complete.getStage());
        run(1f);
        click(field(complete, "nextButton"));
        assertEquals(2, CatapultGame.progress.getUnlockedLevel());
        assertTrue(screen() instanceof CoinWallet);
    }

    @Test
    void drivingOverACoinCollectsIt() {
        play(1);
        run(0.5f);
        // Starting from 3.2 m and driving right for 2 s, the player picks up one coin, ends past
        // 450 px, and the coin's map cell at (12, 3) is emptied.
        moveTo(level.getPlayer(), 3.2f, "chassis", "frontWheel", "rearWheel");
        Group pads = field(level, "moveControls");
        touch(pads.getChildren().get(1), InputEvent.Type.touchDown);
        run(2f);
        assertEquals(1, ((HudCounter) field(level, "coinCounter")).getScore());
        assertTrue(level.getPlayer().getX() > 450);
        TiledMapTileLayer tiles = (TiledMapTileLayer) level.getTiledMap().getLayers().get("tile layer");
        assertNull(tiles.getCell(12, 3).getTile());
    }

    @Test
    void meleeEnemyKeepsHurtingWhileItTouches() {
        play(1);
        run(0.5f);
        Stage main = field(level, "mainStage");
        for (Actor actor : main.getActors()) {
            if (actor instanceof Orc1) {
                // Putting the orc at 2.1 m makes it touch the player, so the collision listener
                // keeps it attacking.
                moveTo(actor, 2.1f, "body");
            }
        }
        run(4f);
        // After 4 s of contact, more than two hits of 7 must have landed.
        assertTrue(level.getPlayer().getHealth() < 100 - 2 * 7, "health " + level.getPlayer().getHealth());
    }

    @Test
    void killedEnemyDropsACoinThatIsCollected() {
        play(1);
        run(0.5f);
        Stage main = field(level, "mainStage");
        Orc1 orc = null;
        for (Actor actor : main.getActors()) {
            if (actor instanceof Orc1) {
                orc = (Orc1) actor;
            }
        }
        moveTo(orc, 6f, "body");
        run(1f);
        // 30 damage kills this orc, and after 2 s it is gone from the stage.
        orc.applyDamage(30, false);
        run(2f);
        assertNull(orc.getStage());
        TiledMapTileLayer tiles = (TiledMapTileLayer) level.getTiledMap().getLayers().get("tile layer");
        int column = -1, row = -1;
        for (int x = 0; x < tiles.getWidth(); x++) {
            // Scans from row 4 upward for filled cells; the last one found, at the highest column
            // and then the highest row, is taken as the dropped coin's tile.
            for (int y = 4; y < tiles.getHeight(); y++) {
                if (tiles.getCell(x, y) != null && tiles.getCell(x, y).getTile() != null) {
                    column = x;
                    row = y;
                }
            }
        }
        assertTrue(column >= 0);
        // Converts the tile column to metres for moveTo: column*32+16 is the tile's centre,
        // divided by 100. For example, column 20 gives 6.56.
        moveTo(level.getPlayer(), (column * 32 + 16) / 100f, "chassis", "frontWheel", "rearWheel");
        run(0.5f);
        assertEquals(1, ((HudCounter) field(level, "coinCounter")).getScore());
        // Collecting the dropped coin adds one to the counter and clears its tile cell.
        assertNull(tiles.getCell(column, row).getTile());
    }
}
