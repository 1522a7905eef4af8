/*
 * Wraps a star particle effect in a stage actor, so the stage's act and draw calls update and
 * render it; startEffect restarts it and dispose releases it.
 */
package com.talsavo.thecatapultgame.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Stars extends Actor {
    private ParticleEffect starEffect;

    public Stars() {
        starEffect = new ParticleEffect();
        starEffect.load(Gdx.files.internal("effects/stars2.paty"), Gdx.files.internal("effects/"));
        // The effect sits at fixed coordinates (400, 50); the actor's own position is never
        // applied to it.
        starEffect.setPosition(400, 50);
    }

    public void startEffect() {
        starEffect.start();
    }

    /**
     * Releases the effect and its textures; the store calls it when it is disposed.
     */
    public void dispose() {
        starEffect.dispose();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        starEffect.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        starEffect.draw(batch);
    }
}
