/*
 * Drives a ranged enemy actor that is backed by a Box2D circle body. act moves the body and picks
 * a state, and draw advances the shared stateTime and renders the matching animation. The body
 * stays inactive until the player is within 1300 px on x. The mummy then walks left until the gap
 * falls inside [nearRange, farRange), backs right when closer, and fires three fireballs per
 * attack whenever the cooldown has run out, holding in STAY afterwards. When health reaches zero
 * or below, it plays the death animation, leaves a TileMarker and destroys its body; physics units
 * are 100 px each.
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
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class Mummy extends AbstractEnemy {

    /**
     * Created inactive by createBody, switched active by act once the mummy moves or attacks, and
     * destroyed when the death animation ends.
     */
    private Body body;
    /**
     * Seconds into the current animation. Only draw advances it, and act resets it on each state
     * change, so attack and death timing depend on frames drawn while the screen state is 1.
     */
    private float stateTime;
    /**
     * Together with nearRange this bounds the attack band: a gap of 400 px may attack, 500 px
     * walks left, and 300 px backs away.
     */
    private final float farRange = 420;
    private final int projectileDamage = 12;
    private final float maxHealth = 25;
    private final float nearRange = 350;
    /**
     * moveLeft uses this speed, 75 px/s at 100 px per unit, while moveRight uses 1.5 times it,
     * 112.5 px/s.
     */
    private final float walkSpeed = 0.75f;
    private boolean active = false;
    /**
     * True from the start of an attack until its animation ends; while it is set, act skips the
     * range check so the attack is not cut short.
     */
    protected boolean attacking = false;
    /**
     * Stays false until the mummy first moves or attacks; until then draw renders nothing, not
     * even the health bar.
     */
    private boolean visible = false;
    /**
     * Makes each attack fire once, although the third attack frame spans several act calls; it is
     * cleared when STAY restarts the cooldown.
     */
    private boolean shot = false;
    private boolean stopped = false;
    /**
     * Reduced by delta on every act call, and an attack may start only once it is below zero; it
     * starts at 0.7 s and is reset to 0.8 s after each attack.
     */
    private float cooldown = 0.7f;
    private float startX;
    private float startY;
    private LevelScreen screen;
    private World physicsWorld;
    private AttackCat player;
    private boolean spawned;
    private float healthBarWidth;
    private float health;
    private TextureRegion healthBarImg;
    private Animation<TextureRegion> walkAnim;
    private Animation<TextureRegion> attackAnim;
    private Animation<TextureRegion> stayAnim;
    private Animation<TextureRegion> dieAnim;
    public State state;
    private boolean dead;
    private boolean removed;

    public enum State {WALKING, ATTACK, STAY, DIE}

    /**
     * Frame counts and durations fix the animation lengths: attack 4 × 0.2 = 0.8 s and death 9 ×
     * 0.03 = 0.27 s, while walk and stay loop.
     */
    public Mummy(LevelScreen screen, float x, float y) {
        super(screen, x, y);
        this.startX = x;
        this.startY = y;
        this.screen = screen;
        this.physicsWorld = screen.getWorld();
        this.player = screen.getPlayer();
        this.spawned = false;
        this.healthBarWidth = 32f;
        this.health = maxHealth;
        this.healthBarImg = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

        Array<TextureRegion> frames = new Array<>();
        for (int i = 0; i < 7; i++)
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("mummiaWalk" + i)));
        walkAnim = new Animation<>(0.1f, frames);
        frames.clear();

        for (int i = 0; i < 4; i++)
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("mummiaAttack" + i)));
        attackAnim = new Animation<>(0.2f, frames);
        frames.clear();

        for (int i = 0; i < 7; i++)
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("mummiaStay" + i)));
        stayAnim = new Animation<>(0.2f, frames);
        frames.clear();

        for (int i = 0; i < 9; i++)
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die" + i)));
        dieAnim = new Animation<>(0.03f, frames);
        frames.clear();

        state = State.WALKING;
        screen.placeActor(this, startX, startY);
        dead = false;
        removed = false;

            createBody();
    }

    @Override
    public void applyDamage(int damage, boolean ignoreDamage) {
        if (!ignoreDamage) {
            health -= damage;
            healthBarWidth = health * 32 / maxHealth;
            if(healthBarWidth < 5) healthBarWidth = 5;
        }
    }

    @Override
    public void setTarget(AttackCat player) {

    }

    public void stopMoving(Body body) {
        // Only the horizontal velocity is zeroed; the vertical component is written back
        // unchanged.
        Vector2 vel = body.getLinearVelocity();
        vel.x = 0;
        body.setLinearVelocity(vel);
    }

    public void moveRight(Body body) {
        if (!body.isAwake()) body.setAwake(true);
        Vector2 vel = body.getLinearVelocity();
        vel.x = walkSpeed * 1.5f;
        body.setLinearVelocity(vel);
    }

    public void moveLeft(Body body) {
        if (!body.isAwake()) body.setAwake(true);
        Vector2 vel = body.getLinearVelocity();
        vel.x = -walkSpeed;
        body.setLinearVelocity(vel);
    }

    /**
     * The fixture's user data is this enemy, so contacts on the fixture lead back to it. The shape
     * is disposed because Box2D copies it into the fixture. Dividing the pixel start by 100 gives
     * physics units, and the body starts inactive so it is not simulated until act wakes it.
     */
    public void createBody() {
        BodyDef enemyBodyDef = new BodyDef();
        enemyBodyDef.type = BodyDef.BodyType.DynamicBody;
        body = physicsWorld.createBody(enemyBodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(0.38f);
        fixtureDef.filter.categoryBits = 4;
        fixtureDef.filter.maskBits = 787;
        fixtureDef.shape = circleShape;
        fixtureDef.density = 1.0f;
        fixtureDef.restitution = 0.1f;
        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(this);
        circleShape.dispose();
        body.setTransform(startX / 100f, startY / 100f, 0);
        body.setActive(false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Nothing runs until the body exists, nor while the screen state differs from 1.
        if (body == null || screen.getState() != 1) return;

        cooldown = cooldown - delta;

        if (player != null && !attacking) {
            // attack only from between nearRange and farRange, otherwise keep walking
            if (getX() - player.getX() < farRange && getX() - player.getX() >= nearRange) {
                if (cooldown < 0) {
                    body.setActive(true);
                    visible = true;
                    attacking = true;
                    stateTime = 0;
                    state = State.ATTACK;
                }
            } else if (!dead) {
                state = State.WALKING;
            }
        }

        // Beyond 1300 px the mummy stays inactive and invisible. Between farRange and 1300 px it
        // walks left; walking, backing away or attacking makes it visible.
        if (state == State.WALKING && screen.getState() == 1 && player != null && getX() - player.getX() < 1300) {
            if (getX() - player.getX() >= farRange) {
                if (!body.isActive()) body.setActive(true);
                if (!visible) visible = true;
                moveLeft(body);
            }
        }
        // too close to the player: back away until the cooldown allows another attack
        if (state == State.WALKING && screen.getState() == 1 && player != null && getX() - player.getX() < 1300)
            if (getX() - player.getX() < nearRange && !stopped) {
                if (!body.isActive()) body.setActive(true);
                visible = true;
                // Even inside nearRange, an expired cooldown starts an attack instead of backing
                // further.
                if (cooldown < 0) {
                    attacking = true;
                    stateTime = 0;
                    state = State.ATTACK;
                    stopped = false;
                } else
                    moveRight(body);
            }

        if (state == State.ATTACK) {
            // Index 2 is the third of four frames, reached while stateTime is between 0.4 and 0.6
            // s.
            if (attackAnim.getKeyFrameIndex(stateTime) == 2)
                if (!shot) {
                    // Each fireball spawns 16 px right of and 58 px above the body centre, in
                    // pixels; the three differ only in their last argument and each deals
                    // projectileDamage.
                    new BlueFireball(screen, body.getPosition().x * 100f + 16, body.getPosition().y * 100f + 58, -30).setDamage(projectileDamage);
                    new BlueFireball(screen, body.getPosition().x * 100f + 16, body.getPosition().y * 100f + 58, -10).setDamage(projectileDamage);
                    new BlueFireball(screen, body.getPosition().x * 100f + 16, body.getPosition().y * 100f + 58, 10).setDamage(projectileDamage);
                    shot = true;
                }
        }
        if (state == State.ATTACK || state == State.STAY) {
            stopMoving(body);
            // The attack ends after 0.8 s, and clearing attacking lets the range check run again
            // on the next act call.
            if (attackAnim.isAnimationFinished(stateTime)) {
                attacking = false;
                stateTime = 0;
                state = State.STAY;
            }
        }

        // Runs on the act call where STAY begins, so the cooldown restarts at 0.8 s once per
        // attack.
        if (state == State.STAY && shot) {
            shot = false;
            cooldown = 0.8f;
        }

        // Forces the body's angle back to zero each frame, so the round body never turns.
        body.setTransform(body.getPosition().x, body.getPosition().y, 0);

        if (health <= 0)
            dead = true;

        // Death is entered once with stateTime reset, and the body is deactivated so it stops
        // colliding. After 0.27 s a TileMarker is placed 60 px below the body centre, then the
        // body is destroyed and the actor removed; removed stops this from repeating.
        if (dead && !removed) {
            if(state != State.DIE) {
                stateTime = 0;
                state = State.DIE;
            }
            body.setActive(false);
            if (dieAnim.isAnimationFinished(stateTime)) {
                removed = true;
                new TileMarker(body.getPosition().x * 100f, body.getPosition().y * 100f - 60, screen);
                physicsWorld.destroyBody(body);
                remove();
            }
        } else {
            // Centres the actor on the body in pixels; for example, a body at (5.0, 2.0) with a 40
            // × 40 actor gives (480, 180).
            if (!removed)
                setPosition(body.getPosition().x * 100f
                        - getWidth() / 2, body.getPosition().y * 100f
                        - getHeight() / 2);
        }
    }

    @Override
    public void setTouchingPlayer(boolean touching) {

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (screen.getState() == 1)
            stateTime += Gdx.graphics.getDeltaTime();
        if (visible) {
            if (state == State.WALKING) {
                batch.draw(walkAnim.getKeyFrame(stateTime, true), getX() - 60, getY() - 44);
            }
            if (state == State.ATTACK) {
                batch.draw(attackAnim.getKeyFrame(stateTime, false), getX() - 60, getY() - 44);
            }
            if (state == State.STAY) {
                batch.draw(stayAnim.getKeyFrame(stateTime, true), getX() - 60, getY() - 44);
            }
            if (state == State.DIE) {
                batch.draw(dieAnim.getKeyFrame(stateTime, false), getX() - 60, getY() - 44);
            }
            if (state != State.DIE)
                batch.draw(healthBarImg, getX() - 10, getY() + 70, healthBarWidth, 4);
        }
    }
}
