/*
 * Turns a tile-map rectangle into a static coin body that, when collected, changes its collision
 * category, clears its map tile and adds one coin to the level.
 */
package com.talsavo.thecatapultgame.objects;

import com.badlogic.gdx.maps.MapObject;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class Coin extends MapObjectBody {

    public Coin(LevelScreen level, MapObject mapObject) {
        super(level, mapObject);
        fixture.setUserData(this);
        setCategory((short) 32);
    }

    public void onCollect(AttackCat player){
        // Only a cell holding tile id 2 pays out.
        if (getCell().getTile().getId() == 2) {
            setCategory((short) 128);
            if (getCell().getTile() != null) {
                getCell().setTile(null);
            }
            level.addCoins(1);
        }
    }
}
