/*
 * Draws a 100-pixel health bar for one AttackCat. act copies the cat's health into healthWidth on
 * each update, and draw paints the whole bar in white, then covers the lost part in black.
 */
package com.talsavo.thecatapultgame.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.talsavo.thecatapultgame.CatapultGame;

public class HealthBar extends Actor {
    private TextureRegion lifeRegion;
    private AttackCat cat;
    private float healthWidth;

    public HealthBar(AttackCat cat) {
        lifeRegion = new TextureRegion(CatapultGame.atlas.findRegion("lifeImg"));
        healthWidth = 100;
        this.cat = cat;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (cat != null) {
            // Multiplying by 100 and dividing by 100 leaves the health itself, so health 0..100
            // maps to one pixel per point.
            healthWidth = (cat.getHealth() * 100) / 100;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        batch.setColor(Color.WHITE);
        batch.draw(lifeRegion, getX(), getY());
        batch.setColor(Color.BLACK);
        // The black strip starts where health ends and fills the rest of 100 pixels: health 70
        // gives a 30 px strip at x + 70. At full health, or with no cat, its width is 0.
        batch.draw(lifeRegion, getX() + healthWidth, getY(), 100 - healthWidth, 16);
        // Back to white, so the actors drawn after the bar are not tinted black.
        batch.setColor(Color.WHITE);

    }
}
