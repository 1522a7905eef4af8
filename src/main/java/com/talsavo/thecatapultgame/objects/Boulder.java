/*
 * Defines a breakable dynamic stone that sleeps until the player comes within range, shows more
 * cracked frames as health falls, and plays a nine-frame death animation before its body and actor
 * are removed. applyDamage only lowers health. act, which runs only while the level reports state
 * 1, turns health at or below zero into the DIE state and tears the stone down once the animation
 * has run out. draw advances the death clock in state 1.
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

public class Boulder extends AbstractEnemy {

    public LevelScreen level;
    private float startX, startY;
    private World world;
    private AttackCat player;
    private TextureRegion region;
    private Animation<TextureRegion> dieAnim;
    private boolean dead, removed, active = false;
    private float deathTime;

    /**
     * Three stone frames chosen by health in act; the constructor's local list of the same name
     * holds the death frames instead.
     */
    Array<TextureRegion> frames;
    private int frameIndex = 0;

    private Body body;

    public enum BoulderState {WALKING, STAY, DIE}
    public BoulderState state;


    private final float maxHealth = 30f;
    private float health;

    public Boulder(LevelScreen screen, float x, float y) {
        super(screen, x, y);
        startX = x;
        startY = y;
        level = screen;
        world = level.getWorld();
        player = level.getPlayer();
        state = BoulderState.WALKING;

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

        this.frames = new Array<>();
        for (int i = 0; i < 3; i++)
            this.frames.add(new TextureRegion(CatapultGame.atlas.findRegion("stone64" + i)));

        region = this.frames.get(frameIndex);


        level.placeActor(this, startX, startY);
        initBody();
    }

    /**
     * The 0.32 half extents make a 64 pixel square. The centre is shifted 32 px left and 32 px up
     * from the start, so a start of (800, 96) gives (7.68, 1.28).
     */
    public void initBody() {
        BodyDef bdef = new BodyDef();
        bdef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bdef);

        FixtureDef fdef = new FixtureDef();
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.32f, 0.32f);

        if (!active)
            body.setActive(false);

        fdef.filter.categoryBits = 4096;
        fdef.filter.maskBits = 4375;

        fdef.shape = shape;
        fdef.density = 8f;
        fdef.restitution = 0.1f;
        body.createFixture(fdef).setUserData(this);
        shape.dispose();

        body.setTransform((startX - 32f) / 100f, (startY + 32f) / 100f, 0);
    }

    @Override
    public void applyDamage(int damage, boolean ignoreDamage) {
        if (!ignoreDamage) {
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
     * With startX 3000 the body wakes once the player's x is above 1600; a player at or beyond the
     * start also passes the test.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        // Everything here, including waking, runs only in level state 1.
        if (level.getState() == 1) {

            // The first dead act enters DIE and restarts deathTime, which draw has been adding to
            // since creation, so the animation starts on its first frame; the removed flag keeps
            // destroyBody from running twice.
            if (dead && !removed) {
                if (state != BoulderState.DIE) {
                    state = BoulderState.DIE;
                    deathTime = 0;
                }

                // An inactive body takes no part in collisions while the animation plays.
                body.setActive(false);

                if (dieAnim.isAnimationFinished(deathTime)) {
                    removed = true;
                    world.destroyBody(body);
                    remove();
                }

            } else if (!removed) {
                setPosition(body.getPosition().x * 100f - region.getRegionWidth() / 2,
                        body.getPosition().y * 100f - region.getRegionHeight() / 2);
                setRotation(body.getAngle() * 180 / 3.14f);
            }

            // Set after the checks above, so teardown starts on the next act.
            if (health <= 0)
                dead = true;

            // wake the body once the player comes within range
            if (player != null && startX - player.getX() < 1400 && !active) {
                active = true;
                body.setActive(true);
            }

            // show more cracked stone as health drops
            if (health >= 0.022222223f && health < maxHealth && region != frames.get(1))
                region = frames.get(1);

            // This test runs last, so below 20 health the frame ends on index 2 even if the test
            // above switched to 1 first; at full health frame 0 stays.
            if (health < 20f && region != frames.get(2))
                region = frames.get(2);
        }

    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);

        if (level.getState() == 1)
            deathTime += Gdx.graphics.getDeltaTime();

        // Nothing is drawn before waking, and only WALKING and DIE draw anything.
        if (active) {
            if (state == BoulderState.DIE)
                batch.draw(dieAnim.getKeyFrame(deathTime, false), getX() - 50f, getY() - 44f);

            if (state == BoulderState.WALKING)
                batch.draw(region, getX(), getY(), region.getRegionWidth() / 2, region.getRegionHeight() / 2,
                        region.getRegionWidth(), region.getRegionHeight(), 1, 1, getRotation());
        }

    }

}
