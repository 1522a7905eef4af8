/*
 * Drives a ranged enemy backed by a Box2D circle body. Each frame while the level's state is 1, it
 * walks toward the player, backs off, shoots or dies, chosen by how far ahead of the player it
 * stands horizontally. act runs this state machine and copies the body's position to the actor at
 * 100 pixels per meter. draw advances the shared stateTime and picks the animation that matches
 * the state. An attack fires one Arrow when its animation reaches frame 3, then waits out a 0.8 s
 * cooldown. Death plays a short animation, leaves a TileMarker, destroys the body and removes the
 * actor.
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

public class ArcherEnemy
        extends AbstractEnemy {

    /**
     * Using d = getX() - target.getX(): when d is from 420 up to 1300 the archer walks left, when
     * d is under 350 it backs off or attacks, and when d is from 350 up to 420 it attacks as soon
     * as the cooldown runs out.
     */
    private final float chaseRange = 420.0f;
    private final float initialOffset = 10.0f;
    private final float halfSize = 32.0f;
    private final float attackRange = 350.0f;
    private final float walkSpeed = 0.72f;
    protected boolean attacking = false;
    private Body body;
    /**
     * Starts at 0.8, so the first shot comes no sooner than 0.8 s of active level time.
     */
    private float attackCooldown = 0.8f, startX, startY, stateTime, healthBarWidth, health;
    private LevelScreen level;
    private World world;
    private AttackCat target;
    /**
     * hitDone limits each attack to one arrow; started keeps draw from showing anything until the
     * archer first becomes active.
     */
    private boolean hitDone, started = false, initialized, dead, removed, waiting = false;
    private TextureRegion healthBarRegion;
    private Animation<TextureRegion> moonRunAnimation, attackAnimation, stayAnimation, dieAnimation;
    public ArcherState state;

    /**
     * Reads the atlas through CatapultGame.atlas, so it must be built after asset loading; the
     * world and target are taken from the level once, here.
     */
    public ArcherEnemy(LevelScreen level, float startX, float startY) {

        super(level, startX, startY);

        this.startX = startX;
        this.startY = startY;
        this.level = level;
        this.world = this.level.getWorld();
        this.target = this.level.getPlayer();

        initialized = false;
        healthBarWidth = 32.0f;
        health = 32.0f;
        healthBarRegion = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

        Array<TextureRegion> frames = new Array<>();
        for (int i = 0; i < 4; i++) {
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("archer1Walk" + i)));
        }
        moonRunAnimation = new Animation<TextureRegion>(0.15f, frames);
        frames.clear();

        for (int i = 0; i < 4; i++) {
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("archer1Attack" + i)));
        }
        attackAnimation = new Animation<TextureRegion>(0.2f, frames);
        frames.clear();

        for (int i = 0; i < 4; i++) {
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("archer1Stay" + i)));
        }
        stayAnimation = new Animation<TextureRegion>(0.2f, frames);
        frames.clear();

        for (int i = 0; i < 9; i++) {
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die" + i)));
        }
        // Nine frames at 0.03 s finish in 0.27 s, after which act removes the archer.
        dieAnimation = new Animation<TextureRegion>(0.03f, frames);
        frames.clear();


        state = ArcherState.WALKING;
        level.placeActor(this, this.startX, this.startY);
        dead = false;
        removed = false;
        createBody();
    }

    public void createBody() {
        BodyDef bdef = new BodyDef();
        bdef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bdef);
        FixtureDef fdef = new FixtureDef();
        CircleShape shape = new CircleShape();
        // 0.38 m is 38 px at the 100 px per meter scale that setTransform and act use.
        shape.setRadius(0.38f);
        // collision category of this enemy and the categories it collides with
        fdef.filter.categoryBits = 4;
        fdef.filter.maskBits = 787;
        fdef.shape = shape;
        fdef.density = 1.0f;
        fdef.restitution = 0.1f;
        body.createFixture(fdef).setUserData(this);
        // Box2D copies the shape into the fixture, so the shape can be disposed right away.
        shape.dispose();
        body.setTransform(startX / 100.0f, startY / 100.0f, 0.0f);
        // Stays inactive, so it neither falls nor collides, until act first activates it.
        body.setActive(false);
    }

    @Override
    public void applyDamage(int value, boolean ignoreDamage) {
        // With ignoreDamage set, health stays unchanged.
        if (!ignoreDamage) {
            health -= value;
            // Because 32/32 is 1, the bar is exactly as many pixels wide as health is: 32 health
            // gives 32 px, and a hit of 10 leaves 22 px.
            healthBarWidth = health * 32.0f / 32.0f;
        }
    }

    /**
     * Empty: the target is taken from the level in the constructor and never replaced.
     */
    @Override
    public void setTarget(AttackCat target) {
    }

    @Override
    public void setTouchingPlayer(boolean touching) {
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // While the level's state is not 1, nothing changes, not even the cooldown.
        if ((body != null) && (level.getState() == 1)) {
            attackCooldown -= delta;

            if ((target != null) && (!attacking)) {
                // When not attacking: at d = 500 or d = 200 the state becomes WALKING; at d = 380
                // with cooldown at -0.1 an attack starts at once.
                if (((getX() - target.getX()) >= chaseRange) || ((getX() - target.getX()) < attackRange)) {
                    if (!dead) {
                        state = ArcherState.WALKING;
                    }
                } else if (attackCooldown < 0.0f) {
                    body.setActive(true);
                    started = true;
                    attacking = true;
                    stateTime = 0.0f;
                    state = ArcherState.ATTACK;
                }
            }

            // More than 420 px and less than 1300 px ahead of the target: close in by walking
            // left. Drawing starts once this, backing away or attacking has run.
            if ((state == ArcherState.WALKING)
                    && (level.getState() == 1)
                    && (target != null)
                    && (getX() - target.getX() < 1300)
                    && (getX() - target.getX() >= chaseRange)) {
                if (!body.isActive()) {
                    body.setActive(true);
                }
                if (!started) {
                    started = true;
                }
                moveLeft(body);
            }

            // Too close: it attacks if the cooldown has expired, and otherwise backs off to the
            // right. For example, d = 200 with cooldown 0.3 moves it right.
            if ((state == ArcherState.WALKING)
                    && (level.getState() == 1)
                    && (target != null)
                    && (getX() - target.getX() < 1300)
                    && (getX() - target.getX() < attackRange)
                    && !waiting) {
                if (!body.isActive()) {
                    body.setActive(true);
                }
                started = true;
                if (attackCooldown < 0.0f) {
                    attacking = true;
                    stateTime = 0.0f;
                    state = ArcherState.ATTACK;
                    waiting = false;
                } else {
                    moveRight(body);
                }
            }

            // At 0.2 s per frame, frame 3 covers stateTime 0.6 to 0.8; hitDone keeps the frames in
            // that window from firing more than one arrow.
            if ((state == ArcherState.ATTACK)
                    && (attackAnimation.getKeyFrameIndex(stateTime) == 3)
                    && !hitDone) {
                if (CatapultGame.soundEnabled) {
                    CatapultGame.soundManager.playSound("swing.ogg");
                }
                // The arrow starts 5 px left of and 60 px above the body's centre, is aimed at the
                // target's position at this moment, and deals 10 damage.
                new Arrow(level, body.getPosition().x * 100.0f - 5.0f,
                        body.getPosition().y * 100.0f + 60.0f, 0.0f, target.getX(), target.getY()).setDamage(10);
                hitDone = true;
            }

            // Attacking or standing keeps the archer still horizontally. After 0.8 s (4 frames of
            // 0.2 s) it drops to STAY with stateTime reset; STAY holds only while d stays between
            // 350 and 420 and the cooldown has not run out.
            if ((state == ArcherState.ATTACK) || (state == ArcherState.STAY)) {
                stopMoving(body);
                if (attackAnimation.isAnimationFinished(stateTime)) {
                    attacking = false;
                    stateTime = 0.0f;
                    state = ArcherState.STAY;
                }
            }

            // Runs on the first frame in STAY after a shot, which restarts the 0.8 s cooldown.
            if ((state == ArcherState.STAY) && hitDone) {
                hitDone = false;
                attackCooldown = 0.8f;
            }

            if (health <= 0) {
                dead = true;
            }

            // Switches to DIE only once, so stateTime is reset a single time; removed stops the
            // body from being destroyed twice.
            if (dead && !removed) {
                if (state != ArcherState.DIE) {
                    stateTime = 0.0f;
                    state = ArcherState.DIE;
                }
                body.setActive(false);
                if (dieAnimation.isAnimationFinished(stateTime)) {
                    removed = true;
                    // 38 px below the centre is the bottom of the 38 px radius circle.
                    new TileMarker(body.getPosition().x * 100.0f,
                            body.getPosition().y * 100.0f - 38.0f, level);
                    world.destroyBody(body);
                    remove();
                }
            } else if (!removed) {
                // Centres the actor on the body.
                setPosition((body.getPosition().x * 100.0f - getWidth() / 2.0f),
                        body.getPosition().y * 100.0f - getHeight() / 2.0f);
            }
        }
    }

    /**
     * Only the x velocity is replaced, so gravity still acts; 1.08 m/s (108 px/s) backs the archer
     * off faster than it walks in at 0.72 m/s.
     */
    public void moveRight(Body body) {

        if (!body.isAwake()) {
            body.setAwake(true);
        }
        Vector2 velocity = body.getLinearVelocity();
        velocity.x = (float) 1.08;
        body.setLinearVelocity(velocity);

    }

    public void moveLeft(Body body) {

        if (!body.isAwake()) {
            body.setAwake(true);
        }
        Vector2 velocity = body.getLinearVelocity();
        velocity.x = (float) -walkSpeed;
        body.setLinearVelocity(velocity);

    }

    /**
     * Vertical velocity is kept, so a stopped archer still falls.
     */
    public void stopMoving(Body body) {
        Vector2 velocity = body.getLinearVelocity();
        velocity.x = (float) 0;
        body.setLinearVelocity(velocity);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);
        if (level.getState() == 1) {
            // stateTime advances here and not in act, so the animations, the frame-3 arrow and the
            // death timing all depend on draw running each frame.
            stateTime += Gdx.graphics.getDeltaTime();
        }

        // Nothing is drawn until the archer has first walked, backed away or attacked.
        if (started) {

            if (state == ArcherState.WALKING) {
                // Every animation uses the same -58, -46 offset from the actor position.
                batch.draw(moonRunAnimation.getKeyFrame(stateTime, true), getX() - 58, getY() - 46);
            }
            if (state == ArcherState.ATTACK) {
                batch.draw(attackAnimation.getKeyFrame(stateTime, false), getX() - 58, getY() - 46);
            }
            if (state == ArcherState.STAY) {
                batch.draw(stayAnimation.getKeyFrame(stateTime, true), getX() - 58, getY() - 46);
            }
            if (state == ArcherState.DIE) {
                batch.draw(dieAnimation.getKeyFrame(stateTime, false), getX() - 58, getY() - 46);
            }

            if (state != ArcherState.DIE) {
                // The health bar is hidden once dying starts.
                batch.draw(healthBarRegion, getX() - 15, getY() + 55, healthBarWidth, 4);
            }

        }
    }

    /**
     * WALKING and ATTACK are chosen by distance, STAY follows a finished attack, and DIE follows
     * health reaching zero or below.
     */
    public enum ArcherState {

        WALKING, ATTACK, STAY, DIE

    }
}
