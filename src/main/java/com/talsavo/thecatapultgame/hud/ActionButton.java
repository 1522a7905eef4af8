package com.talsavo.thecatapultgame.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A square HUD button that shows its down image while pressed. Touches pass on to the listeners
 * the level adds to it.
 */
public class ActionButton extends Group {

    private final Image upImage;
    private final Image downImage;
    private final ClickListener pressListener = new ClickListener();

    public ActionButton(Image up, Image down, float size) {
        upImage = up;
        downImage = down;
        setSize(size, size);
        upImage.setSize(size, size);
        downImage.setSize(size, size);
        addActor(upImage);
        addActor(downImage);
        downImage.setVisible(false);
        addListener(pressListener);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        downImage.setVisible(pressListener.isPressed());
        upImage.setVisible(!pressListener.isPressed());
    }
}
