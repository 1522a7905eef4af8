/*
 * Defines a long dynamic plank with 200 health that sleeps until the player is in range, then
 * follows physics, and on death plays a nine-frame animation before its body and actor are
 * removed. applyDamage only lowers health. act, which runs only while the level is in state 1,
 * turns health at or below zero into the DIE state, deactivates the body and tears it down once
 * the animation finishes. draw advances the death clock in state 1 and renders the plank rotated
 * with its body.
 */
package com.talsavo.thecatapultgame.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.enemies.AbstractEnemy;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class Platform extends AbstractEnemy {

    public LevelScreen level;
    private float startX, startY;
    private World world;
    private AttackCat player;
    private TextureRegion region;
    private Animation<TextureRegion> dieAnim;
    private boolean dead, removed, active = false;
    private float deathTime;

    private Body body;

    public enum PlatformState {WALKING, STAY, DIE}
    public PlatformState state;


    private final float maxHealth = 200f;
    private float health;


    public Platform(LevelScreen screen, float x, float y) {
        super(screen, x, y);
        startX = x;
        startY = y;
        level = screen;
        world = level.getWorld();
        player = level.getPlayer();
        state = PlatformState.WALKING;
        removed = false;
        health = maxHealth;

        Array<TextureRegion> frames = new Array<>();
        for (int i = 0; i < 9; i++) {
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die" + i)));
        }
        // Nine frames at 0.03 s each mean the animation counts as finished after about 0.27 s of
        // deathTime.
        dieAnim = new Animation<>(0.03f, frames);
        frames.clear();

        this.region = new TextureRegion(CatapultGame.atlas.findRegion("block160"));

        level.placeActor(this, startX, startY);
        initBody();
    }

    /**
     * Half extents 0.8 by 0.16 make a 160 by 32 pixel plank. The centre is offset 96 px right and
     * 16 px up, so a start of (400, 64) gives (4.96, 0.80).
     */
    public void initBody() {
        BodyDef bdef = new BodyDef();
        bdef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bdef);

        FixtureDef fdef = new FixtureDef();
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.8f, 0.16f);

        if (!active)
            body.setActive(false);

        fdef.filter.categoryBits = 4;
        fdef.filter.maskBits = 23;

        fdef.shape = shape;
        fdef.density = 1f;
        fdef.restitution = 0.1f;
        body.createFixture(fdef).setUserData(this);
        shape.dispose();

        body.setTransform((startX + 80f + 16f) / 100f, (startY + 16f) / 100f, 0);
    }

    @Override
    public void applyDamage(int damage, boolean ignoreDamage) {
        if (!ignoreDamage) {
            // Death waits for the next state-1 act with health at or below 0.
            health -= damage;
        }
    }

    @Override
    public void setTarget(AttackCat player) {

    }

    @Override
    public void setTouchingPlayer(boolean touching) {

    }

    /**
     * With startX 2000 the plank wakes once the player's x is above 600.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        // Updates and the wake check run only in level state 1.
        if (level.getState() == 1) {

            // The first dead act restarts deathTime, which draw has been adding to since creation,
            // so the animation begins on its first frame; removed stops destroyBody from being
            // called a second time.
            if (dead && !removed) {
                if (state != PlatformState.DIE) {
                    state = PlatformState.DIE;
                    deathTime = 0;
                }

                // An inactive body takes no part in collisions or simulation while the animation
                // runs.
                body.setActive(false);

                if (dieAnim.isAnimationFinished(deathTime)) {
                    removed = true;
                    world.destroyBody(body);
                    remove();
                }

            } else if (!removed) {
                // Subtracting half the region size turns the body centre into the lower-left
                // corner, and the radian angle becomes degrees.
                setPosition(body.getPosition().x * 100f - region.getRegionWidth() / 2,
                        body.getPosition().y * 100f - region.getRegionHeight() / 2);
                setRotation(body.getAngle() * 180 / 3.14f);
            }

            if (health <= 0)
                dead = true;

            // wake the body once the player comes within range
            if (player != null && startX - player.getX() < 1400 && !active) {
                active = true;
                body.setActive(true);
            }
        }

    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);

        if (level.getState() == 1)
            deathTime += Gdx.graphics.getDeltaTime();

        if (active) {
            // Nothing is drawn before waking; the death frame is drawn 60 px right of and 44 px
            // below the actor corner.
            if (state == PlatformState.DIE)
                batch.draw(dieAnim.getKeyFrame(deathTime, false), getX() + 60f, getY() - 44f);

            if (state == PlatformState.WALKING)
                batch.draw(region, getX(), getY(), region.getRegionWidth() / 2, region.getRegionHeight() / 2,
                        region.getRegionWidth(), region.getRegionHeight(), 1, 1, getRotation());
        }

    }

}
