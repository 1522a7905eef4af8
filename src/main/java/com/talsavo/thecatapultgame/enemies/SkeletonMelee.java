/*
 * Spawns a melee skeleton enemy that walks left toward the player, swings at it while in contact,
 * and plays a death animation before it is removed. The constructor builds its walk, attack and
 * death animations from the shared atlas, places the actor, and creates an inactive circular Box2D
 * body at the spawn point. Each act call, while the level state is 1, wakes the body when the
 * player is in range and pushes it left. It then copies the body position back onto the actor and
 * runs the attack and death cycles. Attacks are started from outside through setTarget and
 * setTouchingPlayer, while stateTime, which times every animation, advances only in draw.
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

public class SkeletonMelee extends AbstractEnemy {

    private final int attackDamage = 16;
    /**
     * Full health; also the divisor that scales the 32-pixel health bar in act.
     */
    private final float maxHealth = 22.0f;
    /**
     * Drawn width of the health bar in pixels, 32 at full health.
     */
    private float healthBarWidth;
    private final float walkSpeed = 0.740f; //PHYSICS METERS PER SEC
    private boolean engaged = false;
    /**
     * Set the first time the player comes into range; until then draw renders nothing for this
     * enemy.
     */
    private boolean activated = false;
    private boolean dying;
    private boolean removed;
    private LevelScreen game;
    private AttackCat target;
    private World physicsWorld;
    private Body body;
    public MeleeState state;
    /**
     * Seconds into the current animation; draw advances it and each state change resets it to 0.
     */
    private float stateTime;
    private float spawnX;
    private float spawnY;
    private float health;
    private TextureRegion healthBarImage;
    /**
     * Set through setTouchingPlayer; act reads it after each swing to decide whether another swing
     * follows.
     */
    private boolean canAttack;
    private Animation<TextureRegion> walkAnimation, attackAnimation, dieAnimation;

    public SkeletonMelee(LevelScreen game, float x, float y) {
        super(game, x, y);
        spawnX = x;
        spawnY = y;
        this.game = game;
        this.physicsWorld = game.getWorld();
        this.target = game.getPlayer();

        canAttack = false;
        healthBarWidth = 32.0f;
        health = maxHealth;
        healthBarImage = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

        //SET UP ANIMATIONS
        Array<TextureRegion> tempAnim = new Array<TextureRegion>();

        //WALKING
        for(int i = 0; i < 5; i++) tempAnim.add(new TextureRegion(CatapultGame.atlas.findRegion("skeleton2Walk" + i)));
        // Five frames at 0.10 s give a 0.5 s walk loop; tempAnim is cleared after each build and
        // refilled for the next animation.
        walkAnimation = new Animation<>(0.10f, tempAnim);
        tempAnim.clear();

        //ATTACK
        for(int i = 0; i < 5; i++) tempAnim.add(new TextureRegion(CatapultGame.atlas.findRegion("skeleton2Attack" + i)));
        // The attack also lasts 0.5 s, and act waits for it to finish before the hit lands.
        attackAnimation = new Animation<>(0.10f, tempAnim);
        tempAnim.clear();

        //DIE
        for(int i = 0; i < 9; i++) tempAnim.add(new TextureRegion(CatapultGame.atlas.findRegion("die" + i)));
        // Nine frames at 0.03 s: the death plays for 0.27 s before act destroys the body.
        dieAnimation = new Animation<>(0.03f, tempAnim);
        tempAnim.clear();

        //ADD TO CORRECT GROUP
        state = MeleeState.WALKING;
        game.placeActor(this, spawnX, spawnY);
        this.dying = false;
        removed = false;
        // The body starts inactive; act switches it on when the player comes within range.
        initPhysics();
    }

    public void initPhysics() {
        // Main body definition
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        body = physicsWorld.createBody(bodyDef);

        // Fixture definition
        FixtureDef fixtureDef = new FixtureDef();

        // Upper body
        CircleShape bodyCircle = new CircleShape();
        // A 0.38 m radius is 38 pixels at the 100 pixels-per-meter scale used throughout, which is
        // why the death marker sits 38 pixels below the body center.
        bodyCircle.setRadius(0.38f);
        fixtureDef.filter.categoryBits = 4;
        fixtureDef.filter.maskBits = 787;
        fixtureDef.shape = bodyCircle;
        fixtureDef.density = 1.0f;
        fixtureDef.restitution = 0.1f;
        Fixture fixture = body.createFixture(fixtureDef);
        // Storing the enemy on the fixture lets code that receives this fixture from a contact
        // reach this object.
        fixture.setUserData(this);
        // Box2D copies the shape into the fixture, so the native shape can be freed right away.
        bodyCircle.dispose();

        // Spawn coordinates are in pixels; dividing by 100 converts them to physics meters.
        body.setTransform(spawnX / 100.0f, spawnY / 100.0f, 0);
        body.setActive(false);
    }

    @Override
    public void applyDamage(int damage, boolean ignoreDamage) {
        // Damage counts only when ignoreDamage is false. The bar width is recomputed in act.
        if(!ignoreDamage) health -= damage;
    }

    /**
     * Replaces only the horizontal velocity and keeps any vertical speed; 0.74 m/s shows as 74
     * pixels per second.
     */
    public void walkLeft(Body melee) {
        Vector2 wgPosition = melee.getLinearVelocity();
        wgPosition.x = -walkSpeed;
        melee.setLinearVelocity(wgPosition);
    }

    /**
     * Enters ATTACK and turns on repeat attacks through setTouchingPlayer(true). stateTime resets
     * only if not already attacking, so a call mid-swing doesn't restart the swing.
     */
    @Override
    public void setTarget(AttackCat t) {
        this.target = t;
        engaged = true;
        setTouchingPlayer(true);
        if(state != MeleeState.ATTACK) {
            stateTime = 0.0f;
            state = MeleeState.ATTACK;
        }
    }

    @Override
    public void setTouchingPlayer(boolean touching) {
        canAttack = touching;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Everything is gated on level state 1; in any other state the skeleton freezes, and draw
        // also stops advancing stateTime.
        if (game.getState() == 1 && body != null) {

            if(state == MeleeState.WALKING && target != null) {
                // The test is one-sided in pixels, so it also holds whenever the skeleton is left
                // of the player.
                if (getX() - target.getX() < 1300.0f) { //Activate when near.
                    if (!body.isActive()) body.setActive(true);
                    if (!activated) activated = true;
                    walkLeft(body);
                }
            }
            // Death is checked after movement in the same call, so a lethal hit switches to DIE
            // even mid-walk or mid-swing.
            if(health <= 0.0f) dying = true;
            if(dying && removed == false) { //set to DIE when hp reaches 0.
                if(state != MeleeState.DIE) {
                    stateTime = 0.0f;
                    state = MeleeState.DIE;
                }
                // Keeping the body inactive while dying stops the corpse moving or colliding
                // during the 0.27 s animation.
                body.setActive(false);
                //if flag "dying" and animation complete, destroy object
                if(dieAnimation.isAnimationFinished(stateTime)) {
                    // removed keeps later frames from calling destroyBody again on the freed body.
                    removed = true;
                    // The marker goes 38 pixels below the body center, at the bottom of the
                    // collision circle.
                    TileMarker tileMarker = new TileMarker(body.getPosition().x * 100.0f, body.getPosition().y * 100.0f - 38.0f, game);
                    World world = physicsWorld;
                    world.destroyBody(body);
                    remove();
                }
            }
            else {
                if (!removed) {
                    // Centers the actor on the body, converting meters back to pixels.
                    setPosition(body.getPosition().x * 100.0f - getWidth() / 2, body.getPosition().y * 100.0f - getHeight() / 2);
                    if(state == MeleeState.ATTACK) {
                        // The skeleton holds still while swinging; the hit lands only after the
                        // full 0.5 s attack animation.
                        stopMoving(body);
                        if(attackAnimation.isAnimationFinished(stateTime)) {
                            //HIT THE TARGET UNLESS IT IS ALREADY DEAD
                            if(!target.isDead()) {
                                target.applyImpact(16.0f);
                                if(CatapultGame.soundEnabled) CatapultGame.soundManager.playSound("hitEnemy.ogg"); //play getting hit
                            }
                            // State returns to WALKING before setTarget so setTarget sees a
                            // non-attack state and resets stateTime, starting a fresh 0.5 s swing;
                            // left in ATTACK, the finished animation would trigger a hit on every
                            // frame.
                            state = MeleeState.WALKING;
                            // If contact has ended, the skeleton stays WALKING and moves left
                            // again on the next act call.
                            if(isAttackReady()) {
                                //ATTACK WITH A NEW SEQUENCE
                                setTarget(target);
                            }
                        }
                    }
                }
            }
            // Width scales linearly, e.g. 11 of 22 health gives 16 pixels; skipped once dying,
            // since the bar is no longer drawn.
            if(state != MeleeState.DIE) healthBarWidth = (health * 32.0f) / maxHealth;
        }
    }

    public void stopMoving(Body melee) {
        Vector2 wgPosition = melee.getLinearVelocity();
        wgPosition.x = 0.0f;
        melee.setLinearVelocity(wgPosition);
    }

    public boolean isAttackReady() {
        return canAttack;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch,alpha);
        if(game.getState() == 1) stateTime += Gdx.graphics.getDeltaTime();
        if(activated) {
            if(state == MeleeState.WALKING) batch.draw(walkAnimation.getKeyFrame(stateTime, true), getX() - 66.0f, getY() - 43);
            if(state == MeleeState.ATTACK) batch.draw(attackAnimation.getKeyFrame(stateTime, true), getX() - 66.0f, getY() - 43);
            if(state == MeleeState.DIE) {
                // The death animation does not loop, so it holds its last frame until act removes
                // the actor.
                batch.draw(dieAnimation.getKeyFrame(stateTime, false), getX() - 66.0f, getY() - 43);
            }
            if(state != MeleeState.DIE) batch.draw(healthBarImage, getX() - 15.0f, getY() + 55.0f, healthBarWidth, 4.0f);
        }
    }

    public enum MeleeState {
        WALKING, ATTACK, DIE
    }

}
