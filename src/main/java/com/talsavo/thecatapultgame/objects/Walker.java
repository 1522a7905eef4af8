/*
 * Defines a small dynamic block enemy that any applyDamage call with ignoreDamage false kills. It
 * stays inactive until the player is in range, follows its physics body while alive, and on death
 * plays a nine-frame animation before destroying its body and removing its actor. Unlike act in
 * Boulder and Platform, its act runs in every level state, while the death clock in draw still
 * advances only in state 1.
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

public class Walker extends AbstractEnemy {

    public LevelScreen level;
    private float startX, startY;
    private World world;
    private AttackCat player;
    private Animation<TextureRegion> dieAnim;
    private TextureRegion walkRegion;
    private boolean dead, removed, active = false;
    private float deathTime;

    private Body body;

    public enum WalkerState {WALKING, STAY, DIE}
    public WalkerState state;


    public Walker(LevelScreen screen, float x, float y) {
        super(screen, x, y);
        startX = x;
        startY = y;
        level = screen;
        world = level.getWorld();
        player = level.getPlayer();
        state = WalkerState.WALKING;
        removed = false;

        Array<TextureRegion> frames = new Array<>();
        for (int i = 0; i < 9; i++) {
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die" + i)));
        }
        dieAnim = new Animation<>(0.03f, frames);
        frames.clear();

        walkRegion = new TextureRegion(CatapultGame.atlas.findRegion("block32"));

        level.placeActor(this, startX, startY);
        initBody();
    }

    /**
     * Half extents of 0.16 give a 32 pixel square. The centre sits 48 px left and 16 px up from
     * the start, so (800, 64) becomes (7.52, 0.80).
     */
    public void initBody() {
        BodyDef bdef = new BodyDef();
        bdef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bdef);

        FixtureDef fdef = new FixtureDef();
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.16f, 0.16f);

        if (!active)
            body.setActive(false);

        // Same category and mask as Boulder.
        fdef.filter.categoryBits = 4096;
        fdef.filter.maskBits = 4375;

        fdef.shape = shape;
        fdef.density = 8f;
        fdef.restitution = 0.1f;
        body.createFixture(fdef).setUserData(this);
        shape.dispose();

        body.setTransform((startX - 32f - 16f) / 100f, (startY + 16f) / 100f, 0);
    }

    @Override
    public void applyDamage(int damage, boolean ignoreDamage) {
        // Damage amount is ignored, and calls with ignoreDamage true change nothing.
        if (!ignoreDamage) {
            dead = true;
        }
    }

    @Override
    public void setTarget(AttackCat player) {

    }

    @Override
    public void setTouchingPlayer(boolean touching) {

    }

    /**
     * Because act is not gated on level state, the body can wake while the level is in any state.
     * With startX 2000 that happens once the player's x is above 600.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (dead && !removed) {
            // Entering DIE resets deathTime, which draw has been adding to since creation, so the
            // animation starts from its first frame.
            if (state != WalkerState.DIE) {
                state = WalkerState.DIE;
                deathTime = 0;
            }

            // Deactivating the body stops it colliding during the animation; removed then guards
            // against a second destroyBody.
            body.setActive(false);

            if (dieAnim.isAnimationFinished(deathTime)) {
                removed = true;
                world.destroyBody(body);
                remove();
            }

        } else if (!removed) {
            // Subtracting half the region size from the body centre gives the actor's lower-left
            // corner, and the angle goes from radians to degrees.
            setPosition(body.getPosition().x * 100f - walkRegion.getRegionWidth() / 2,
                    body.getPosition().y * 100f - walkRegion.getRegionHeight() / 2);
            setRotation(body.getAngle() * 180 / 3.14f);
        }

        // wake the body once the player comes within range
        if (player != null && startX - player.getX() < 1400 && !active) {
            active = true;
            body.setActive(true);
        }

    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);

        // deathTime advances in draw, and only in level state 1. A paused level therefore holds the
        // death animation and delays removal in act.
        if (level.getState() == 1)
            deathTime += Gdx.graphics.getDeltaTime();

        if (active) {
            // Nothing is drawn before waking; the death frame is drawn 50 px left of and 44 px
            // below the actor corner.
            if (state == WalkerState.DIE)
                batch.draw(dieAnim.getKeyFrame(deathTime, false), getX() - 50f, getY() - 44f);

            if (state == WalkerState.WALKING)
                batch.draw(walkRegion, getX(), getY(), walkRegion.getRegionWidth() / 2, walkRegion.getRegionHeight() / 2,
                        walkRegion.getRegionWidth(), walkRegion.getRegionHeight(), 1, 1, getRotation());
        }

    }

}
