/*
 * Runs a flying enemy actor whose Box2D body sets its on-screen position. act reads the horizontal
 * and vertical gap to the player and uses it to pick velocities, to fire three GreenFireball
 * projectiles when the gap enters a band, and to step a WALKING → ATTACK → FLY → WALKING cycle.
 * draw advances stateTime and renders the frame for the current state plus a health bar. Box2D
 * positions are in metres and actor positions in pixels, converted by a factor of 100 both ways.
 * When health reaches zero the body is deactivated, the death animation plays, and only then are
 * body and actor removed.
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

public class Dragon extends AbstractEnemy{
    private Body body;
    private float stateTime;

    /**
     * Horizontal gap in pixels at and beyond which the dragon flies toward the player; the firing
     * band runs from 400 up to, but not including, this value.
     */
    private final float chaseRange = 500;
    private final int attackDamage = 16;
    private final float walkSpeed = 22;
    /**
     * Leftward x velocity, in Box2D units per second, applied by moveLeft when closing in.
     */
    private final float flySpeed = 0.8f;

    private boolean active = true;
    private boolean triggered = false;
    /**
     * Raised together with the switch to ATTACK when a volley is fired, and cleared only when the
     * following FLY animation ends, so one entry into the band fires one volley.
     */
    private boolean attacking = false;
    /**
     * Altitude hysteresis flag kept across frames and shared by moveLeft, moveRight and stop.
     */
    private boolean flyingUp = false;

    private float spawnX;
    private float spawnY;

    private LevelScreen level;
    private World world;
    private AttackCat target;
    private boolean visible;

    private float healthBarWidth;
    /**
     * Starting health; act scales the health bar against 22 as full, so the two values must agree.
     */
    private float health = 22;

    private TextureRegion healthBarRegion;

    private Animation<TextureRegion> walkAnimation;
    private Animation<TextureRegion> attackAnimation;
    private Animation<TextureRegion> stayAnimation;
    private Animation<TextureRegion> flyAnimation;
    private Animation<TextureRegion> dieAnimation;

    /**
     * Read by both act and draw every frame, to choose behaviour and animation respectively.
     */
    public DragonState state;

    /**
     * dead marks exhausted health, while removed guards the one-time destroyBody and remove so
     * they don't run again on later frames.
     */
    private boolean dead;
    private boolean removed;


    public Dragon(LevelScreen level, float x, float y) {
        super(level, x, y);
        spawnX = x;
        spawnY = y;
        this.level = level;
        world = level.getWorld();
        this.target = level.getPlayer();
        visible = false;

        healthBarWidth = 32;

        healthBarRegion = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

        // One frames array is refilled for each animation and cleared afterwards, so frames from
        // one sequence don't carry into the next.
        Array<TextureRegion> frames = new Array<TextureRegion>();

        for (int i = 0; i < 4; i++) {  //walking animation
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("dragon2Walk" + i)));
        }
        walkAnimation = new Animation<>(0.1f,frames);
        frames.clear();

        for (int i = 0; i < 5; i++) {  //attacking animation
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("dragon2Attack" + i)));
        }
        // Five 0.1 s frames: a non-looping attack lasts 0.5 s before act switches to FLY.
        attackAnimation = new Animation<>(0.1f,frames);
        frames.clear();

        for (int i = 0; i < 4; i++) {  //stay animation
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("gargoleyStay" + i)));
        }
        stayAnimation = new Animation<>(0.4f,frames);
        frames.clear();

        for (int i = 0; i < 5; i++) {  //fly animation
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("dragon2Fly" + i)));
        }
        // Five 0.1 s frames, 0.5 s per pass; draw also loops these frames for WALKING.
        flyAnimation = new Animation<>(0.1f,frames);
        frames.clear();

        for (int i = 0; i < 9; i++) {  //die animation
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die" + i)));
        }
        // Nine 0.03 s frames, so about 0.27 s passes between death and removal.
        dieAnimation = new Animation<>(0.03f,frames);
        frames.clear();

        state = DragonState.WALKING;
        level.placeActor(this, spawnX,spawnY);

        dead = false;
        removed = false;

        // Runs last because it needs world, spawnX and spawnY, which are set above.
        createBody();

    }

    /**
     * Creates a dynamic circle of radius 0.38 m (38 px at 100 px per metre) whose fixture carries
     * this dragon as user data. It is placed at the spawn point converted to metres, for example
     * spawn (1200, 300) → (12, 3). The body starts inactive and takes no part in the simulation
     * until act activates it.
     */
    public void createBody() {
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(def);
        FixtureDef fixtureDef = new FixtureDef();
        CircleShape circle = new CircleShape();
        circle.setRadius(0.38f);
        fixtureDef.filter.categoryBits = 4;
        fixtureDef.filter.maskBits = 787;
        fixtureDef.shape = circle;
        fixtureDef.density = 1f;
        fixtureDef.restitution = .1f;
        body.createFixture(fixtureDef).setUserData(this);
        // Box2D copies the shape into the fixture, so the shape can be disposed right after
        // createFixture.
        circle.dispose();
        body.setTransform(spawnX / 100, spawnY / 100, 0);
        body.setActive(false);
    }

    @Override
    public void applyDamage(int power, boolean ignoreDamage) {
        // When ignoreDamage is true, health is left unchanged. Health is not clamped and can go
        // below zero, which act treats as death; the health bar width catches up on the next act.
        if (!ignoreDamage) {
            health -= power;
        }
    }

    /**
     * Sets x to -flySpeed and y from the altitude rule. Below 180 px above the player (including
     * being below it) the dragon climbs at 0.6; above 250 px it drifts at 0.03; in between it
     * keeps the previous choice. Example: after climbing, a gap of 200 still gives 0.6 until the
     * gap passes 250.
     */
    public void moveLeft(Body body) {
        Vector2 velocity = body.getLinearVelocity();
        velocity.x = -flySpeed;
        if (getY() - target.getY() < 180f) {
            flyingUp = true;
        }
        if (getY() - target.getY() > 250f) {
            flyingUp = false;
        }
        velocity.y = flyingUp ? .6f : .03f;
        body.setLinearVelocity(velocity);
    }

    /**
     * The attack animation restarts only if the dragon is not already attacking, so repeated calls
     * don't reset it. setTouchingPlayer(true) stores true into visible.
     */
    @Override
    public void setTarget(AttackCat target) {
        this.target=target;
        triggered = true;
        setTouchingPlayer(true);
        if(state != DragonState.ATTACK) {
            stateTime = 0;
            state = DragonState.ATTACK;
        }
    }

    @Override
    public void setTouchingPlayer(boolean touching) {
        this.visible = touching;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Nothing moves or changes state unless the level state is 1. stateTime advances only in
        // draw, so the animation-end checks below depend on draw having run.
        if (level.getState() == 1) {
            // Every branch below dereferences the body.
            if (body == null) {
                return;
            }

            // Gaps are getX() minus the player's x, positive when the dragon is to the right.
            // Under 400 it backs off to the right; from 400 to 500 it fires; from 500 to 1300 it
            // closes in; at 1300 or more it is parked inactive.
            if (target != null && state == DragonState.WALKING) {
                if (!attacking && getX() - target.getX() < 400f) {
                    moveRight(body);
                }

                if (getX() - target.getX() < 1300f && getX() - target.getX() >= chaseRange) {
                    // This is the first point where the body is activated, which happens once the
                    // player comes within 1300 px.
                    if (!body.isActive()) {
                        body.setActive(true);
                    }
                    moveLeft(body);
                }
                else if (getX() - target.getX() >= 1300f) {
                    // An inactive Box2D body neither moves nor collides, so a far-away dragon
                    // stays frozen where it is.
                    body.setActive(false);
                }

                // Example: a gap of 450 with attacking false switches to ATTACK, resets stateTime
                // and spawns the volley; attacking then keeps this from firing again until the
                // post-attack flight ends.
                if (!attacking && getX() - target.getX() < chaseRange && getX() - target.getX() >= 400 ) {
                    attacking = true;
                    stateTime = 0;
                    state = DragonState.ATTACK;
                    // Spawn points are the body position converted back to pixels and shifted left
                    // and up. The three GreenFireball calls differ in their x offset and their
                    // last argument (10, 35, 60).
                    new GreenFireball(level, body.getPosition().x * 100 -25, body.getPosition().y * 100 + 38, 10f);
                    new GreenFireball(level, body.getPosition().x * 100 -45, body.getPosition().y * 100 + 38, 35f);
                    new GreenFireball(level, body.getPosition().x * 100 -25, body.getPosition().y * 100 + 38, 60f);
                }
            }
            // During ATTACK and FLY, horizontal motion is zeroed, but stop still applies the
            // altitude rule, so the dragon can keep rising.
            if (state == DragonState.ATTACK || state == DragonState.FLY) {
                stop(body);
            }

            // ATTACK ends after 0.5 s of drawn time. Resetting stateTime to zero keeps FLY from
            // counting as finished in the same frame, so FLY also runs its full 0.5 s.
            if (state == DragonState.ATTACK && attackAnimation.isAnimationFinished(stateTime)) {
                stateTime = 0;
                state = DragonState.FLY;
            }
            if (state == DragonState.FLY && flyAnimation.isAnimationFinished(stateTime)) {
                attacking = false;
                stateTime = 0;
                state = DragonState.WALKING;
            }
            // Checked after the cycle, so a killing blow overrides any state set above in the same
            // frame.
            if (health <= 0) {
                dead = true;
            }
            if (dead && !removed) {
                // stateTime resets only on entering DIE, so the death animation plays once from
                // its first frame.
                if (state != DragonState.DIE) {
                    stateTime = 0;
                    state = DragonState.DIE;
                }
                body.setActive(false);

                // Body and actor are torn down only after the 0.27 s death animation; removed then
                // blocks a second destroyBody.
                if (dieAnimation.isAnimationFinished(stateTime)) {
                    removed = true;
                    world.destroyBody(body);
                    remove();
                }
            } else if (!removed){
                // The actor follows the body, converted to pixels and shifted by half the actor
                // size so the actor is centred on the body.
                setPosition(body.getPosition().x * 100 - getWidth() / 2, body.getPosition().y * 100 - getHeight() / 2);
            }
            if (state != DragonState.DIE) {
                // Full health maps to 32 px, so 11 health gives 16 px. The width is frozen once
                // dying, because the bar is not drawn in DIE.
                healthBarWidth = 32 * health / 22;
            }
        }
    }

    /**
     * Builds a fresh vector moving right at 3 units per second, far faster than the 0.8 approach
     * speed, and sets y with the same altitude rule as moveLeft.
     */
    public void moveRight(Body body) {
        Vector2 velocity = new Vector2();
        velocity.x = 3;
        if (getY() - target.getY() < 180f) {
            flyingUp = true;
        }
        if (getY() - target.getY() > 250f) {
            flyingUp = false;
        }
        velocity.y = flyingUp ? .6f : .03f;
        body.setLinearVelocity(velocity);
    }

    /**
     * Holds the dragon in place horizontally while still applying the altitude rule to y.
     */
    public void stop(Body body) {
        Vector2 velocity = body.getLinearVelocity();
        velocity.x = 0;
        if (getY() - target.getY() < 180f) {
            flyingUp = true;
        }
        if (getY() - target.getY() > 250f) {
            flyingUp = false;
        }
        velocity.y = flyingUp ? .6f : .03f;
        body.setLinearVelocity(velocity);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Time advances only while the level state is 1, so a paused level freezes both the
        // animations and the act transitions that wait on them.
        if (level.getState() == 1)
            stateTime += Gdx.graphics.getDeltaTime();

        // WALKING is drawn with the looping fly frames, at the same -50/-43 offset as ATTACK and
        // FLY; STAY and DIE use -66.
        if (state == DragonState.WALKING) {
            batch.draw(flyAnimation.getKeyFrame(stateTime, true), getX() - 50, getY() - 43);
        }
        if (state == DragonState.ATTACK) {
            batch.draw(attackAnimation.getKeyFrame(stateTime, false), getX() - 50, getY() - 43);
        }
        if (state == DragonState.STAY) {
            batch.draw(stayAnimation.getKeyFrame(stateTime, true), getX() - 66, getY() - 43);
        }
        if (state == DragonState.DIE) {
            batch.draw(dieAnimation.getKeyFrame(stateTime, false), getX() - 66, getY() - 43);
        }
        if (state == DragonState.FLY) {
            batch.draw(flyAnimation.getKeyFrame(stateTime, false), getX() - 50, getY() - 43);
        }

        // The bar sits 50 px above the actor's y, 4 px tall, with the width computed in act.
        if (state != DragonState.DIE)
            batch.draw(healthBarRegion, getX() - 10, getY() + 50, healthBarWidth, 4);
    }

    /**
     * The current value selects both the behaviour branch in act and the animation in draw.
     */
    public enum DragonState{
        WALKING,
        ATTACK,
        DIE,
        FLY,
        STAY
    }

}
