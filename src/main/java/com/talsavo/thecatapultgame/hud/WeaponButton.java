package com.talsavo.thecatapultgame.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.talsavo.thecatapultgame.entities.AttackCat;

/**
 * A square weapon button that shows its active image while its weapon is the chosen one. The level
 * decides which one that is.
 */
public class WeaponButton extends Group {

    private final Image normalImage;
    private final Image activeImage;

    public WeaponButton(Image normal, Image active, float size, AttackCat player) {
        normalImage = normal;
        activeImage = active;
        setSize(size, size);
        normalImage.setSize(size, size);
        activeImage.setSize(size, size);
        addActor(normalImage);
        addActor(activeImage);
        setActive(false);
    }

    public void setActive(boolean active) {
        activeImage.setVisible(active);
        normalImage.setVisible(!active);
    }
}
