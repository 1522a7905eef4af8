/*
 * Drives a gargoyle enemy: an actor backed by an inactive Box2D circle that wakes once the player
 * is within 1300 px and then walks left. Within 400 px it plays a single fly animation with an
 * up-and-left impulse, and flies again only after it has drifted more than 400 px ahead of the
 * target. setTarget and setTouchingPlayer start and repeat attacks, and act runs the state
 * machine, applies each hit when an attack animation ends and handles death. draw advances
 * stateTime, so every animation-driven state change depends on rendering. Body units are pixels
 * divided by 100.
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

public class FlyingEnemy extends AbstractEnemy{

    private final int damage = 12;
    /**
     * Horizontal distance in pixels (enemy x minus target x) below which a walking, non-retreated
     * gargoyle takes off.
     */
    private final float targetRange = 400f;
    private final float maxHealth = 22f;
    /**
     * Body units per second, applied as a fixed leftward x velocity.
     */
    private final float walkSpeed = 0.74f;

    /**
     * Set when a fly animation ends and cleared once the gargoyle is beyond targetRange again, so
     * it flies once per approach.
     */
    private boolean retreated = false;
    private boolean engaged = false;
    /**
     * Stays false until the player first comes within 1300 px; draw renders nothing until then.
     */
    private boolean activated = false;

    private float startX;
    private float startY;

    private LevelScreen game;
    private World world;

    private Body body;

    private AttackCat target;

    /**
     * While true, each finished attack chains straight into the next one instead of resting in
     * STAY.
     */
    private boolean hitReady;

    /**
     * Health bar length in pixels: 32 at full health, scaled by health / maxHealth.
     */
    private float healthBarWidth;
    private float health;
    private TextureRegion healthBarImage;

    private Animation<TextureRegion> walkAnimation;
    private Animation<TextureRegion> attackAnimation;
    private Animation<TextureRegion> stayAnimation;
    private Animation<TextureRegion> flyAnimation;
    private Animation<TextureRegion> dieAnimation;

    public FlyingEnemyState state;
    private float stateTime;

    private boolean dead;
    private boolean removed;

    public enum FlyingEnemyState{
        WALKING,
        ATTACK,
        DIE,
        FLY,
        STAY;
    }

    public FlyingEnemy(LevelScreen game, float x, float y) {
        super(game, x, y);

        this.startX = x;
        this.startY = y;

        this.game = game;
        world = game.getWorld();

        target = game.getPlayer();

        hitReady = false;

        healthBarWidth = 32f;
        health = maxHealth;
        healthBarImage = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

        Array<TextureRegion> frames = new Array<TextureRegion>();

        for(int i = 0; i < 4; i++){
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("gargoleyWalk"+i)));
        }

        walkAnimation = new Animation<>(0.1f, frames);

        frames.clear();

        for(int i = 0; i < 5; i++){
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("gargoleyAttack"+i)));
        }

        attackAnimation = new Animation<>(0.1f, frames);

        frames.clear();

        for(int i = 0; i < 4; i++){
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("gargoleyStay"+i)));
        }

        stayAnimation = new Animation<>(0.4f, frames);

        frames.clear();

        for(int i = 0; i < 5; i++){
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("gargoleyFly"+i)));
        }

        flyAnimation = new Animation<>(0.1f, frames);

        frames.clear();

        for(int i = 0; i < 9; i++){
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die"+i)));
        }

        dieAnimation = new Animation<>(0.03f, frames);

        frames.clear();

        state = FlyingEnemyState.WALKING;

        game.placeActor(this, startX, startY);

        dead = false;
        removed = false;

        createBody();
    }

    /**
     * Builds a dynamic circle of radius 0.38 at the spawn point converted to body units. It starts
     * inactive, so it takes no part in the simulation until act activates it.
     */
    public void createBody(){
        BodyDef bdef = new BodyDef();
        bdef.type = BodyDef.BodyType.DynamicBody;

        body = world.createBody(bdef);

        FixtureDef fdef = new FixtureDef();
        CircleShape shape = new CircleShape();
        shape.setRadius(0.38f);

        fdef.filter.categoryBits = 4;
        fdef.filter.maskBits = 787;

        fdef.shape = shape;
        fdef.density = 1;
        fdef.restitution = 0.1f;

        // The fixture's user data is this enemy, so collision code can find it.
        body.createFixture(fdef).setUserData(this);

        shape.dispose();

        body.setTransform(startX / 100f, startY / 100f, 0);

        body.setActive(false);
    }

    @Override
    public void applyDamage(int damage, boolean ignoreDamage) {
        if(!ignoreDamage) {
            health -= damage;
        }
    }

    /**
     * Replaces only the x velocity with -0.74 and keeps y, so gravity and the fly impulse still
     * shape the vertical motion.
     */
    public void moveLeft(Body body){
        Vector2 vec = body.getLinearVelocity();
        vec.x = -1 * walkSpeed;
        body.setLinearVelocity(vec);
    }

    /**
     * Enters ATTACK and sets hitReady, which makes act chain attack after attack until
     * setTouchingPlayer(false) clears it.
     */
    @Override
    public void setTarget(AttackCat target) {
        this.target = target;
        engaged = true;
        setTouchingPlayer(true);

        // Calling this again during an attack leaves stateTime alone, so the running attack
        // animation is not restarted.
        if(state != FlyingEnemyState.ATTACK) {
            stateTime = 0;
            state = FlyingEnemyState.ATTACK;
        }
    }

    @Override
    public void setTouchingPlayer(boolean touching) {
        this.hitReady = touching;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Logic runs only in game state 1; in any other state the gargoyle is frozen.
        if(game.getState() == 1){

            if (body == null) {
                return;
            }

            if ((state == FlyingEnemyState.WALKING) && target != null && getX() - target.getX() < 1300f) {
                if (!body.isActive()) body.setActive(true);
                if (!activated) {
                    activated = true;
                }
                moveLeft(body);
            }

            if (state == FlyingEnemyState.STAY || state == FlyingEnemyState.ATTACK) {
                stop(body);
            }

            // After an unchained attack, STAY begins with stateTime about 0.5 s (5 frames × 0.1
            // s). The 4 × 0.4 s stay animation therefore ends about 1.1 s later.
            if (state == FlyingEnemyState.STAY && stayAnimation.isAnimationFinished(stateTime)){
                stateTime = 0;
                state = FlyingEnemyState.WALKING;
            }

            if(state == FlyingEnemyState.FLY && flyAnimation.isAnimationFinished(stateTime)){
                stateTime = 0;
                state = FlyingEnemyState.WALKING;
                retreated = true;
            }

            //flying code here
            if ((state == FlyingEnemyState.WALKING) && target != null && getX() - target.getX() < targetRange && !retreated) {
                state = FlyingEnemyState.FLY;
                stateTime = 0;
                if (CatapultGame.soundEnabled) {
                    CatapultGame.soundManager.playSound("fly.ogg");
                }
                // The impulse (-2, 1) is applied at the centre of mass, so it adds velocity
                // without spin and wakes the body.
                body.applyLinearImpulse(-2, 1, body.getWorldCenter().x, body.getWorldCenter().y, true);
            }

            if (target != null && getX() - target.getX() > targetRange && retreated) {
                retreated = false;
            }

            if(health <= 0) dead = true;

            // removed ensures the marker is spawned, and the body destroyed, only once. The
            // 9-frame death animation lasts 9 × 0.03 = 0.27 s.
            if(dead && !removed){
                if(state != FlyingEnemyState.DIE){
                    stateTime = 0;
                    state = FlyingEnemyState.DIE;
                }
                body.setActive(false);
                if(dieAnimation.isAnimationFinished(stateTime)) {

                    new TileMarker(body.getPosition().x * 100f, body.getPosition().y * 100f - 38, game);
                    removed = true;
                    world.destroyBody(body);
                    this.remove();

                }
            }else if(!removed) {
                // Centres the actor on the body, converting body units back to pixels.
                setPosition(body.getPosition().x * 100f - getWidth() / 2, body.getPosition().y * 100f - getHeight() / 2);

                if (state == FlyingEnemyState.ATTACK && attackAnimation.isAnimationFinished(stateTime)) {
                    // The hit lands only when the attack animation finishes (0.5 s), not on first
                    // contact.
                    if(!target.isDead()) {
                        target.applyImpact(12f);
                        if (CatapultGame.soundEnabled) {
                            CatapultGame.soundManager.playSound("hitEnemy.ogg");
                        }
                    }
                    state = FlyingEnemyState.STAY;

                    // If contact is still reported, setTarget immediately re-enters ATTACK with
                    // stateTime 0, so STAY is skipped.
                    if(isHitReady()) setTarget(target);
                }
            }

            // Example: health 11 gives 32 × 11 / 22 = 16 px. When health first reaches zero, state
            // has already become DIE above, so no negative width is stored.
            if(state != FlyingEnemyState.DIE) healthBarWidth = (32 * (health))/maxHealth;
        }
    }

    /**
     * Zeroes only the x velocity, so the gargoyle holds its place horizontally but can still fall.
     */
    public void stop(Body body){
        Vector2 vec = body.getLinearVelocity();
        vec.x = 0;
        body.setLinearVelocity(vec);
    }

    public boolean isHitReady() {
        return hitReady;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // stateTime advances by the frame delta here and not in act, and only while the game is in
        // state 1.
        if(game.getState() == 1) stateTime += Gdx.graphics.getDeltaTime();

        if(activated) {

            if (state == FlyingEnemyState.WALKING) {
                // Every sprite uses the same offset from the body-centred actor position. FLY and
                // DIE use non-looping frames, so they hold their last frame.
                batch.draw(walkAnimation.getKeyFrame(stateTime, true), getX() - 66, getY() - 43);
            }
            if (state == FlyingEnemyState.ATTACK) {
                batch.draw(attackAnimation.getKeyFrame(stateTime, true), getX() - 66, getY() - 43);
            }
            if (state == FlyingEnemyState.STAY) {
                batch.draw(stayAnimation.getKeyFrame(stateTime, true), getX() - 66, getY() - 43);
            }
            if (state == FlyingEnemyState.DIE) {
                batch.draw(dieAnimation.getKeyFrame(stateTime, false), getX() - 66, getY() - 43);
            }
            if (state == FlyingEnemyState.FLY) {
                batch.draw(flyAnimation.getKeyFrame(stateTime, false), getX() - 66, getY() - 43);
            }

            if (state != FlyingEnemyState.DIE) {
                // The health bar is drawn above the sprite and hidden during DIE.
                batch.draw(healthBarImage, getX() - 35, getY() + 50, healthBarWidth, 4);
            }
        }
    }
}
