/*
 * Drives a flying enemy through a small state machine keyed on how far it is to the right of the
 * player. Far off, its Box2D body sleeps; between 1300 and 500 px it glides in; between 500 and
 * 400 px it fires one volley of three fireballs per cycle; closer than that it flies back right.
 * act moves the body and copies its position onto the actor, while draw advances stateTime and
 * picks the animation, so the animation-end checks in act only progress while draw keeps running.
 * applyDamage lowers health, and act turns that into the health bar width, death and removal.
 */
package com.talsavo.thecatapultgame.enemies;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.level.LevelScreen;

/**
 *
 * The DragonEnemy flies towards the AttackCat, throws three fireballs
 * and moves away again when it gets too close.
 *
 *
 */
public class DragonEnemy extends AbstractEnemy {
    /**
     * The single circular Box2D body. Its position in meters times 100 gives the actor's pixel
     * position, and the removed flag ensures it is destroyed only once, when the death animation
     * ends.
     */
    private Body body;
    private final float chaseRange;
    private final int pixelOffset;
    private final float fireRange;
    private final float walkSpeed;
    /**
     * Of these flags, fired blocks a second volley until the FLY animation ends, and goingUp
     * carries the climb-or-sink choice from one frame to the next.
     */
    private boolean active, attacking, fired, paused, goingUp;
    private float startX, startY;
    private LevelScreen screen;
    private World world;
    private AttackCat target;
    private boolean engaged;
    private float healthBarWidth;
    private float health;
    private TextureRegion healthBarRegion;
    private Animation<TextureRegion> walkAnim, attackAnim, stayAnim, flyAnim, dieAnim;
    /**
     * Seconds into the current animation. It is reset to 0 on each state change and advanced only
     * in draw while the screen state is 1.
     */
    private float stateTime;
    public DragonState state;
    private boolean dead, removed;

    public enum DragonState {
        WALKING, ATTACK, DIE, FLY, STAY
    }

    public DragonEnemy(LevelScreen screen, float x, float y) {
        super(screen, x, y);
        chaseRange = 500f;
        pixelOffset = 16;
        fireRange = 32f;
        walkSpeed = 0.7f;

        active = true;
        attacking = false;
        fired = false;
        paused = false;
        goingUp = false;

        startX = x;
        startY = y;
        this.screen = screen;

        world = screen.getWorld();
        target = screen.getPlayer();
        engaged = false;

        healthBarWidth = 32;
        health = 32;
        healthBarRegion = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

        Array<TextureRegion> tempFrames = new Array<TextureRegion>();

        //walking frames
        for (int i = 0; i < 4; i++) {
            tempFrames.add(new TextureRegion(CatapultGame.atlas.findRegion("dragon1Walk" + i)));
        }
        walkAnim = new Animation<>(0.1f, tempFrames);
        tempFrames.clear();

        // set attack frames
        for (int i = 0; i < 5; i++) {
            tempFrames.add(new TextureRegion(CatapultGame.atlas.findRegion("dragon1Attack" + i)));
        }
        attackAnim = new Animation<>(0.1f, tempFrames);
        tempFrames.clear();

        // set stay frames
        for (int i = 0; i < 4; i++) {
            tempFrames.add(new TextureRegion(CatapultGame.atlas.findRegion("gargoleyStay" + i)));
        }
        stayAnim = new Animation<>(0.4f, tempFrames);
        tempFrames.clear();

        // set fly frames
        for (int i = 0; i < 5; i++) {
            tempFrames.add(new TextureRegion(CatapultGame.atlas.findRegion("dragon1Fly" + i)));
        }
        flyAnim = new Animation<>(0.1f, tempFrames);
        tempFrames.clear();

        // set die frames
        for (int i = 0; i < 9; i++) {
            tempFrames.add(new TextureRegion(CatapultGame.atlas.findRegion("die" + i)));
        }
        // Nine frames at 0.03 s give a 0.27 s death animation, after which act destroys the body
        // and removes the actor.
        dieAnim = new Animation<>(0.03f, tempFrames);
        tempFrames.clear();

        state = DragonEnemy.DragonState.WALKING;
        // The actor is placed first, and createBody then puts the body at the same start point
        // divided by 100, converting pixels to meters.
        screen.placeActor(this, startX, startY);

        dead = false;
        removed = false;

        createBody();
    }

    /**
     * Builds a dynamic circle of 0.38 m, which is 38 px at the 100 px per meter scale. Its fixture
     * user data points back at this enemy. The body starts inactive, and act wakes it once the
     * target is within 1300 px.
     */
    public void createBody() {
        BodyDef bdef = new BodyDef();
        bdef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bdef);

        FixtureDef fdef = new FixtureDef();
        CircleShape shape = new CircleShape();
        shape.setRadius(.38f);

        fdef.filter.categoryBits = 4;
        fdef.filter.maskBits = 787;

        fdef.shape = shape;
        fdef.density = 1f;
        fdef.restitution = 0.1f;
        body.createFixture(fdef).setUserData(this);

        shape.dispose();
        body.setTransform(startX/100f, startY/100f, 0f);
        body.setActive(false);
    }

    @Override
    public void applyDamage(int damage, boolean ignoreDamage) {
        if (!ignoreDamage) {
            health -= damage;
        }
    }

    /**
     * Sets a fixed leftward speed of 0.7 m/s while holding the dragon 180 to 250 px above the
     * target. Below 180 px it climbs at 0.6 m/s, and above 250 px it drops to 0.03 m/s. In
     * between, goingUp keeps the last choice, so at 200 px a climbing dragon keeps climbing.
     */
    public void glideLeft(Body body) {
        Vector2 vel = body.getLinearVelocity();
        vel.x = -walkSpeed;

        if (getY() - target.getY() < 180f) {
            goingUp = true;
        }

        if (getY() - target.getY() > 250f) {
            goingUp = false;
        }

        if (goingUp) {
            vel.y = 0.6f;
        } else {
            vel.y = 0.03f;
        }

        body.setLinearVelocity(vel);
    }

    @Override
    public void setTarget(AttackCat target) {
        this.target = target;
        attacking = true;
        setTouchingPlayer(true);
        if (state != DragonState.ATTACK) {
            stateTime = 0f;
            state = DragonState.ATTACK;
        }
    }

    @Override
    public void setTouchingPlayer(boolean touching) {
        this.engaged = touching;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // All behaviour runs only while the screen state is 1; otherwise body and actor stay as
        // they are.
        if ((screen.getState() == 1) && (body != null)) {

            // Below, dx means dragon x minus target x in pixels, so a positive dx puts the dragon
            // to the right of the target.
            if ((target != null) && (state == DragonState.WALKING)) {

                // Once dx drops under 400 px and no volley is pending, the dragon retreats right
                // at 3 m/s.
                if (!fired && (getX() - target.getX() < 400f)) {
                    moveRight(body);
                }

                // Between 500 and 1300 px the body is woken and glides in. Beyond 1300 px the body
                // is made inactive, so a far-off dragon takes no part in the simulation.
                if ((getX() - target.getX() < 1300f) && (getX() - target.getX() >= chaseRange)) {
                    if (!body.isActive()) {
                        body.setActive(true);
                    }

                    glideLeft(body);
                } else if (getX() - target.getX() >= 1300f) {
                    body.setActive(false);
                }

                // Entering the 400 to 500 px band fires one volley. Three fireballs spawn in
                // pixels 38 px above the body center and 25, 35 and 45 px to its left, each with
                // its own last argument of -20, 0 or 20.
                if (!fired && (getX() - target.getX() < chaseRange) && (getX() - target.getX() >= 400f)) {
                    fired = true;
                    stateTime = 0f;
                    state = DragonState.ATTACK;

                    new FireBall(screen, body.getPosition().x * 100f - 25f,
                            body.getPosition().y * 100f + 38f, -20f);
                    new FireBall(screen, body.getPosition().x * 100f - 35f,
                            body.getPosition().y * 100f + 38f, 0f);
                    new FireBall(screen, body.getPosition().x * 100f - 45f,
                            body.getPosition().y * 100f + 38f, 20f);
                }
            }

            // During ATTACK and FLY the dragon stops horizontally but keeps the same
            // height-following rule.
            if ((state == DragonState.ATTACK) || (state == DragonState.FLY)) {
                hover(body);
            }

            // ATTACK lasts 5 frames of 0.1 s, or 0.5 s, and is followed by FLY for another 0.5 s.
            // Then WALKING resumes and fired is cleared, which allows a new volley.
            if (state == DragonState.ATTACK && attackAnim.isAnimationFinished(stateTime)) {
                stateTime = 0f;
                state = DragonState.FLY;
            }

            if (state == DragonState.FLY && flyAnim.isAnimationFinished(stateTime)) {
                fired = false;
                stateTime = 0f;
                state = DragonState.WALKING;
            }

            if (health <= 0 ) {
                dead = true;
            }

            // After removal, act neither repositions the actor nor touches the destroyed body.
            if (dead && !removed) {
                if (state != DragonState.DIE) {
                    stateTime = 0f;
                    state = DragonState.DIE;
                }
                body.setActive(false);

                if (dieAnim.isAnimationFinished(stateTime)) {
                    removed = true;
                    world.destroyBody(body);
                    remove();
                }

            } else if (!removed) {
                // Centers the actor on the body by taking the body position in pixels and
                // subtracting half the actor size.
                setPosition(body.getPosition().x * 100f - (getWidth() / 2f),
                        body.getPosition().y * 100f - (getHeight() / 2f));
            }

            // Full health of 32 maps to a 32 px bar, so the width equals the remaining health; for
            // example, 20 health gives 20 px.
            if (state != DragonState.DIE) {
                healthBarWidth = health * 32 / 32;
            }
        }
    }

    public void moveRight(Body body) {
        Vector2 vel = new Vector2();
        vel.x = 3f;

        if (getY() - target.getY() < 180f) {
            goingUp = true;
        }

        if (getY() - target.getY() > 250f) {
            goingUp = false;
        }

        if (goingUp) {
            vel.y = 0.6f;
        } else {
            vel.y = 0.03f;
        }

        body.setLinearVelocity(vel);
    }

    public void hover(Body body) {
        Vector2 vel = body.getLinearVelocity();
        vel.x = 0f;

        if (getY() - target.getY() < 180f) {
            goingUp = true;
        }

        if (getY() - target.getY() > 250f) {
            goingUp = false;
        }

        if (goingUp) {
            vel.y = 0.6f;
        } else {
            vel.y = 0.03f;
        }

        body.setLinearVelocity(vel);
    }

    @Override
    public void draw(Batch spriteBatch, float alpha) {
        super.draw(spriteBatch, alpha);
        // Timing follows the rendered frame delta rather than the delta passed to act.
        if (screen.getState() == 1)
            stateTime += Gdx.graphics.getDeltaTime();

        if (state == DragonState.WALKING) {
            // WALKING loops the fly frames, while ATTACK, DIE and FLY play without looping and
            // hold their last frame until act changes the state.
            spriteBatch.draw(flyAnim.getKeyFrame(stateTime, true), getX() - 50f, getY() - 43f);
        }

        if (state == DragonState.ATTACK) {
            spriteBatch.draw(attackAnim.getKeyFrame(stateTime, false), getX() - 50f, getY() - 43f);
        }

        if (state == DragonState.STAY) {
            spriteBatch.draw(stayAnim.getKeyFrame(stateTime, true), getX() - 66f, getY() - 43f);
        }

        if (state == DragonState.DIE) {
            spriteBatch.draw(dieAnim.getKeyFrame(stateTime, false), getX() - 66f, getY() - 43f);
        }

        if (state == DragonState.FLY) {
            spriteBatch.draw(flyAnim.getKeyFrame(stateTime, false), getX() - 50f, getY() - 43f);
        }

        if (state != DragonState.DIE) {
            // The 4 px high bar sits above the sprite and is hidden once the dying animation
            // starts.
            spriteBatch.draw(healthBarRegion, getX() - 10f, getY() + 50, healthBarWidth, 4);
        }
    }
}
