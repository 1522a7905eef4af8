package com.talsavo.thecatapultgame.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.talsavo.thecatapultgame.CatapultGame;

/**
 * The shot power meter beside the attack button. A charge grows with the time the button is held,
 * up to 1 after a second, and shows as a rising bar.
 */
public class AimMeter extends Group {

    private static final float BAR_WIDTH = 8f;
    private static final float BAR_HEIGHT = 60f;

    private final Image bar;
    private boolean charging = false;
    private float charge = 0f;

    public AimMeter() {
        bar = new Image(CatapultGame.atlas.findRegion("lifeEnemyImg"));
        bar.setSize(BAR_WIDTH, 0f);
        addActor(bar);
    }

    public void startCharging() {
        charging = true;
        charge = 0f;
    }

    /**
     * Returns the charge built so far and resets the meter; 0 when no charge was started.
     */
    public float release() {
        float value = charging ? charge : 0f;
        charging = false;
        charge = 0f;
        bar.setHeight(0f);
        return value;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (charging) {
            charge = Math.min(1f, charge + delta);
            bar.setHeight(BAR_HEIGHT * charge);
        }
    }
}
