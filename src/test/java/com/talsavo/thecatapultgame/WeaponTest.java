/*
 * Starts level 1 with 1 stone and 2 cannonballs and checks weapon choice on the HUD. It tests that
 * an empty weapon is refused and that the weapon button cycles only through types with ammo.
 * Firing small rocks throws a three-piece volley that spends the last stone and falls back to the
 * rock, and leaving the level writes the remaining ammo to progress.
 */
package com.talsavo.thecatapultgame;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.entities.RockDebris;
import com.talsavo.thecatapultgame.hud.WeaponButton;
import com.talsavo.thecatapultgame.level.LevelScreen;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Picking weapons by their ammo, the volley landing, and the ammo left going back to the store. */
class WeaponTest extends GameHarness {

    /**
     * A weapon button counts as active when its second child is visible.
     */
    private static boolean active(WeaponButton button) {
        return button.getChildren().get(1).isVisible();
    }

    @Test
    void emptyWeaponsAreRefusedAndTheLastShotFallsBackToTheRock() {
        CatapultGame.progress.setStones(1);
        CatapultGame.progress.setCannonballs(2);
        game.startLevel(1);
        run(2.5f);
        LevelScreen level = (LevelScreen) screen();
        AttackCat player = level.getPlayer();

        // No fire stones were given, so the click keeps weapon type 1 and leaves the fire stone
        // button inactive.
        click(level.fireStoneButton);
        assertEquals(1, player.weaponType);
        assertFalse(active(level.fireStoneButton));

        // Cycling goes to type 2 (small rocks, marked on its button) and then type 4 (cannon),
        // clearing the previous button's mark.
        click(field(level, "weaponButton"));
        assertEquals(2, player.weaponType);
        assertTrue(active(level.smallRocksButton));
        click(field(level, "weaponButton"));
        assertEquals(4, player.weaponType);
        assertTrue(active(level.cannonButton));
        assertFalse(active(level.smallRocksButton));

        click(level.smallRocksButton);
        Actor attack = field(level, "attackButton");
        // Touch down, 0.3 s held, then touch up fires; the volley is collected from the main
        // stage's actors.
        touch(attack, InputEvent.Type.touchDown);
        run(0.3f);
        touch(attack, InputEvent.Type.touchUp);
        run(0.3f);
        Array<RockDebris> volley = new Array<>();
        for (Actor actor : ((Stage) field(level, "mainStage")).getActors()) {
            if (actor instanceof RockDebris) {
                volley.add((RockDebris) actor);
            }
        }
        // One stone yields three RockDebris.
        assertEquals(3, volley.size);
        run(0.2f);
        // Spending the last stone drops the player back to type 1 with the rock button active and
        // the small-rocks label at "0".
        assertEquals(0, player.getStonesLeft());
        assertEquals(1, player.weaponType);
        assertTrue(active((WeaponButton) field(level, "rockButton")));
        assertEquals("0", ((com.badlogic.gdx.scenes.scene2d.ui.Label) field(level, "smallRocksLabel")).getText().toString());

        // After 3 more seconds each piece is expired and no longer on any stage.
        run(3f);
        for (RockDebris rock : volley) {
            assertNull(rock.getStage());
            assertTrue(rock.isExpired());
        }

        // leaveLevel writes the ammo left back to progress: stones 0, cannonballs untouched at 2.
        level.leaveLevel();
        assertEquals(0, CatapultGame.progress.getStones());
        assertEquals(2, CatapultGame.progress.getCannonballs());
    }
}
