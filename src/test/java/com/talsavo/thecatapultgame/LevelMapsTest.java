/*
 * Opens each of the fifteen levels in turn, checks that it builds a player, and gathers the names
 * of all its map layers. It then drives the player into the level and disposes the level before
 * opening the next one. At the end, the combined set of names must contain every listed layer
 * kind.
 */
package com.talsavo.thecatapultgame;

import com.badlogic.gdx.maps.MapLayer;
import com.talsavo.thecatapultgame.level.LevelScreen;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** Every level opens and plays, and every enemy and object kind stands in some level. */
class LevelMapsTest extends GameHarness {

    @Test
    void allFifteenLevelsPlayAndHoldEveryKind() {
        Set<String> layers = new HashSet<>();
        for (int i = 1; i <= 15; i++) {
            game.startLevel(i);
            // Runs 2.1 s so the level has finished loading; getPlayer is only asserted after this
            // wait.
            run(2.1f);
            LevelScreen level = (LevelScreen) screen();
            assertNotNull(level.getPlayer(), "level " + i);
            for (MapLayer layer : level.getTiledMap().getLayers()) {
                layers.add(layer.getName());
            }
            // Moves the chassis and both wheels by the same offset so the vehicle stays in one
            // piece, then plays 4 s so the level's contacts and enemies run without failing.
            moveTo(level.getPlayer(), 9f, "chassis", "frontWheel", "rearWheel");
            run(4f);
            // Each level is freed before the next startLevel, so levels never overlap.
            game.disposeLevel();
        }
        assertTrue(layers.containsAll(List.of("tile layer", "land", "items", "coin", "health",
                "catapults", "trolls", "trolls1", "trolls2", "orks1", "orks2", "ents", "ents1", "zombies",
                "zombies2", "zombies3", "elfs1", "elfs2", "goblins", "goblins1", "mummias", "gargoleys",
                "gargoleys1", "skeletons", "skeletons1", "skeletons2", "dragons1", "dragons2", "golems2",
                "archers1", "blocks", "towerBlocks", "towerBlocksBig", "towerPlates", "towerPlatesBig")), layers.toString());
    }
}
