/*
 * Drives a melee enemy whose Box2D circle body walks left once the player is within 1300 px on x.
 * A call to setTarget switches it to ATTACK, and act then holds it still until the attack
 * animation ends. It then hits the player for attackDamage, plays a sound if enabled, and
 * re-enters ATTACK if ready is still set. draw advances stateTime, which act reads to time attacks
 * and death. When health reaches zero or below, it plays the death animation, places a TileMarker,
 * destroys its body and removes itself.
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

public class Orc1 extends AbstractEnemy {

    private Body body;
    private float stateTime;
    /**
     * Passed to player.applyImpact once per finished attack, that is every 0.35 s while contact
     * lasts.
     */
    private final float attackDamage = 16;
    private final float maxHealth = 26;
    private final float walkSpeed = 0.69f;
    private boolean engaged = false;
    private boolean visible = false;
    private float startX;
    private float startY;
    private LevelScreen screen;
    private World physicsWorld;
    private AttackCat player;
    /**
     * Set through setTouchingPlayer; while it is true, each finished attack chains straight into
     * another.
     */
    private boolean ready;
    /**
     * 32 px at full health, recomputed from health by act on every call outside DIE.
     */
    private float healthBarWidth;
    private float health;
    private TextureRegion healthBarImg;
    private Animation<TextureRegion> walkAnim;
    private Animation<TextureRegion> attackAnim;
    private Animation<TextureRegion> dieAnim;
    public State state;
    private boolean dead;
    private boolean removed;

    public enum State {WALKING, ATTACK, DIE}

    /**
     * Attack lasts 7 × 0.05 = 0.35 s and death 9 × 0.03 = 0.27 s; walk loops.
     */
    public Orc1(LevelScreen screen, float x, float y) {
        super(screen, x, y);
        this.startX = x;
        this.startY = y;
        this.screen = screen;
        this.physicsWorld = screen.getWorld();
        this.player = screen.getPlayer();
        this.ready = false;
        this.healthBarWidth = 32f;
        this.health = maxHealth;
        this.healthBarImg = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

        Array<TextureRegion> frames = new Array<>();
        for (int i = 0; i < 7; i++)
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("ork1Walk" + i)));
        walkAnim = new Animation<>(0.1f, frames);
        frames.clear();

        for (int i = 0; i < 7; i++)
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("ork1Attack" + i)));
        attackAnim = new Animation<>(0.05f, frames);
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
        // There is no lower clamp, so health can go negative, and act treats any value at or below
        // zero as death.
        if (!ignoreDamage) health -= damage;
    }

    public void stopMoving(Body body) {
        Vector2 vel = body.getLinearVelocity();
        vel.x = 0;
        body.setLinearVelocity(vel);
    }

    /**
     * At 100 px per physics unit this is 69 px/s.
     */
    public void moveLeft(Body body) {
        Vector2 vel = body.getLinearVelocity();
        vel.x = -walkSpeed;
        body.setLinearVelocity(vel);
    }
    /**
     * Radius 0.34 units, or 34 px, using the same category and mask as Mummy. The fixture carries
     * this enemy as user data, and the body stays inactive until act wakes it.
     */
    public void createBody() {
        BodyDef enemyBodyDef = new BodyDef();
        enemyBodyDef.type = BodyDef.BodyType.DynamicBody;
        body = physicsWorld.createBody(enemyBodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(0.34f);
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
    public void setTarget(AttackCat player) {
        this.player = player;
        engaged = true;
        setTouchingPlayer(true);
        if(state != State.ATTACK) {
            stateTime = 0;
            state = State.ATTACK;
        }
    }

    @Override
    public void setTouchingPlayer(boolean touching) {
        this.ready = touching;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Nothing runs while the screen state differs from 1 or before the body exists.
        if (screen.getState() != 1 || body == null) return;

        // There is no lower distance bound, so the orc keeps walking until setTarget switches it
        // to ATTACK.
        if (state == State.WALKING && screen.getState() == 1 && player != null && getX() - player.getX() < 1300) {
            if (!body.isActive()) body.setActive(true);
            if (!visible) visible = true;
            moveLeft(body);
        }

        if(health <= 0) dead = true;

        if (dead && !removed) {
            if(state != State.DIE) {
                stateTime = 0;
                state = State.DIE;
            }
            // The body is deactivated so the dying orc stops colliding; after 0.27 s a TileMarker
            // goes 34 px below the body centre and the body and actor are removed, with removed
            // preventing a second destroy.
            body.setActive(false);
            if(dieAnim.isAnimationFinished(stateTime)) {
                new TileMarker(body.getPosition().x * 100f, body.getPosition().y * 100f - 34, screen);
                removed = true;
                physicsWorld.destroyBody(body);
                remove();
            }
        }
        else {
            if (!removed) {
                setPosition(body.getPosition().x * 100f
                        - getWidth() / 2, body.getPosition().y * 100f
                        - getHeight() / 2);

                if (state == State.ATTACK) {
                    stopMoving(body);
                    // The swing lands only at the end of the 0.35 s animation, and only if the
                    // player is not already dead.
                    if (attackAnim.isAnimationFinished(stateTime)) {
                        if (!player.isDead()) {
                            player.applyImpact(attackDamage);
                            if (CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("hitEnemy.ogg");
                        }
                        state = State.WALKING;
                        // still in contact with the player: attack again
                        if(isReady()) {
                            setTarget(player);
                        }
                    }
                }
            }
        }
        // For example, 16 health out of 26 gives 16 × 32 / 26 ≈ 19.7 px; the value is left alone
        // in DIE, where the bar is not drawn.
        if (state != State.DIE)
            healthBarWidth = health * 32 / maxHealth;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (screen.getState() == 1)
            stateTime += Gdx.graphics.getDeltaTime();
        if (visible) {
            if (state == State.WALKING) {
                batch.draw(walkAnim.getKeyFrame(stateTime, true), getX() - 64, getY() - 41);
            }
            if (state == State.ATTACK) {
                batch.draw(attackAnim.getKeyFrame(stateTime, true), getX() - 64, getY() - 41);
            }
            if (state == State.DIE) {
                batch.draw(dieAnim.getKeyFrame(stateTime, false), getX() - 64, getY() - 41);
            }
            if(state != State.DIE) batch.draw(healthBarImg, getX() - 10, getY() + 50, healthBarWidth, 4);
        }
    }
}
