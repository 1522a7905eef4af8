/*
 * Turns a tile-map rectangle into a static health pickup whose collection heals the player by
 * bonusAmount, changes its collision category and clears its tile.
 */
package com.talsavo.thecatapultgame.objects;

import com.badlogic.gdx.maps.MapObject;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class HealthPickup extends MapObjectBody {

    private final float bonusAmount = 30f;        // amount of health the collectible adds to the player's health

    public HealthPickup(LevelScreen level, MapObject mapObject) {
        super(level, mapObject);
        fixture.setUserData(this);
        setCategory((short) 64);
    }

    public void onCollect(AttackCat player){
        // Collection is refused at 100 health or more, or when the tile id is not 3, and the
        // pickup then stays in place.
        if (player.getHealth() < 100f && getCell().getTile().getId() == 3) {
            setCategory((short) 128);
            if (getCell().getTile() != null) {
                getCell().setTile(null);
            }
            player.heal(bonusAmount);
        }
    }

}
