package com.talsavo.thecatapultgame.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Two touch pads side by side that drive the catapult left and right; the LEFT and RIGHT arrow
 * keys do the same. Hidden controls read as not pressed.
 */
public class MoveControls extends Group {

    private final ClickListener leftPad = new ClickListener();
    private final ClickListener rightPad = new ClickListener();

    public MoveControls(float size) {
        Actor left = new Actor();
        left.setBounds(0, 0, size, size);
        left.addListener(leftPad);
        addActor(left);

        Actor right = new Actor();
        right.setBounds(size * 1.5f, 0, size, size);
        right.addListener(rightPad);
        addActor(right);

        setSize(size * 2.5f, size);
    }

    public boolean isLeftPressed() {
        return isVisible() && (leftPad.isPressed() || Gdx.input.isKeyPressed(Input.Keys.LEFT));
    }

    public boolean isRightPressed() {
        return isVisible() && (rightPad.isPressed() || Gdx.input.isKeyPressed(Input.Keys.RIGHT));
    }
}
