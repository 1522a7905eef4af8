/*
 * Drives a ranged enemy that tries to keep its distance from the player between 310 and 430 px and
 * fires a green fireball from the same place. Each game tick, act checks the horizontal distance:
 * beyond 430 px (but within 1300 px) it walks left, closer than 310 px it backs off to the right,
 * and inside the band it attacks once a 0.8 s cooldown has run out. Attacks pass through ATTACK,
 * then STAY, which restarts the cooldown. Death plays a short animation, leaves a TileMarker and
 * destroys the body. draw advances stateTime, so animation-driven transitions depend on rendering.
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

public class WalkingEnemy extends AbstractEnemy{

    private final float targetRange = 430f;
    private final int damage = 12;
    private final float maxHealth = 30f;
    /**
     * Inner edge of the preferred band. Closer than this, the enemy retreats or attacks.
     */
    private final float attackRange = 310f;
    private final float speedScale = 1f;

    protected boolean attacking = false;
    private boolean visible = false;
    /**
     * Guards the fireball spawn so each attack fires only once. It is cleared when STAY is
     * reached.
     */
    private boolean hasFired = false;

    private boolean stopped = false;

    /**
     * Cooldown in seconds, counted down by delta every game tick. An attack can start only after
     * it drops below zero.
     */
    private float attackTimer = 0.8f;

    private float startX;
    private float startY;

    private LevelScreen game;
    private World world;

    private Body body;

    private AttackCat player;

    private boolean engaged;

    private float healthBarWidth;
    private float health;
    private TextureRegion healthBarImage;

    private Animation<TextureRegion> walkAnimation;
    private Animation<TextureRegion> attackAnimation;
    private Animation<TextureRegion> stayAnimation;
    private Animation<TextureRegion> dieAnimation;

    public WalkingEnemyState state;
    private float stateTime;

    private boolean dead;
    private boolean removed;

    public enum WalkingEnemyState {
        WALKING,
        ATTACK,
        STAY,
        DIE
    }

    public WalkingEnemy(LevelScreen game, float x, float y) {
        super(game, x, y);

        this.startX = x;
        this.startY = y;

        this.game = game;
        world = game.getWorld();

        player = game.getPlayer();

        engaged = false;

        healthBarWidth = 32f;
        health = maxHealth;
        healthBarImage = new TextureRegion(CatapultGame.atlas.findRegion("lifeEnemyImg"));

        Array<TextureRegion> frames = new Array<TextureRegion>();

        for(int i = 0; i < 5; i++){
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("ent1Walk"+i)));
        }

        walkAnimation = new Animation<>(0.1f, frames);

        frames.clear();

        for(int i = 0; i < 5; i++){
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("ent1Attack"+i)));
        }

        attackAnimation = new Animation<>(0.15f, frames);

        frames.clear();

        for(int i = 0; i < 4; i++){
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("ent1Stay"+i)));
        }

        stayAnimation = new Animation<>(0.2f, frames);

        frames.clear();

        for(int i = 0; i < 9; i++){
            frames.add(new TextureRegion(CatapultGame.atlas.findRegion("die"+i)));
        }

        dieAnimation = new Animation<>(0.03f, frames);

        frames.clear();

        state = WalkingEnemyState.WALKING;

        game.placeActor(this, startX, startY);

        dead = false;
        removed = false;

        createBody();
    }

    /**
     * Same setup as the other enemy types, with a 0.42 radius. The body starts inactive and is
     * activated by act once the player is close enough.
     */
    public void createBody(){
        BodyDef bdef = new BodyDef();
        bdef.type = BodyDef.BodyType.DynamicBody;

        body = world.createBody(bdef);

        FixtureDef fdef = new FixtureDef();
        CircleShape shape = new CircleShape();
        shape.setRadius(0.42f);

        fdef.filter.categoryBits = 4;
        fdef.filter.maskBits = 787;

        fdef.shape = shape;
        fdef.density = 1;
        fdef.restitution = 0.1f;

        body.createFixture(fdef).setUserData(this);

        shape.dispose();

        body.setTransform(startX / 100f, startY / 100f, 0);

        body.setActive(false);
    }

    @Override
    public void applyDamage(int damage, boolean ignoreDamage) {
        if(!ignoreDamage) {
            health -= damage;

            // The bar is resized at once. Example: health 15 gives 32 × 15 / 30 = 16 px.
            healthBarWidth = (32 * health) / maxHealth;
        }
    }

    @Override
    public void setTarget(AttackCat target) {

    }

    @Override
    public void setTouchingPlayer(boolean touching) {

    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if(body == null) return;

        if(game.getState() != 1) return;

        attackTimer -= delta;

        if(player != null) {

            if (!attacking) {
                // Outside the 310–430 px band the state is forced to WALKING. Inside the band with
                // the timer still running, nothing is set, so a STAY keeps repeating and a walking
                // body keeps its current velocity.
                if (getX() - player.getX() >= targetRange || getX() - player.getX() < attackRange) {
                    if (!dead) {
                        state = WalkingEnemyState.WALKING;
                    }
                } else if (attackTimer < 0) {
                    body.setActive(true);
                    visible = true;
                    attacking = true;
                    stateTime = 0;
                    state = WalkingEnemyState.ATTACK;
                }
            }
        }

        // Approach branch: between 430 and 1300 px ahead of the player, it wakes the body, shows
        // the sprite and walks left.
        if(state == WalkingEnemyState.WALKING && game.getState() == 1 && player != null && getX() - player.getX() < 1300f && getX() - player.getX() >= targetRange) {
            if(!body.isActive()) body.setActive(true);
            if(!visible) visible = true;
            moveLeft(body);
        }

        // Retreat branch: closer than 310 px it backs away at 1.5 units/s, or attacks from there
        // if the cooldown has expired.
        if(state == WalkingEnemyState.WALKING && game.getState() == 1 && player != null && getX() - player.getX() < 1300f && getX() - player.getX() < attackRange && !stopped) {
            if(!body.isActive()) body.setActive(true);
            visible = true;
            if(attackTimer < 0) {
                attacking = true;
                stateTime = 0;
                state = WalkingEnemyState.ATTACK;
                stopped = false;
            }else{
                moveRight(body);
            }
        }

        // Frame 3 lasts 0.15 s, which spans several ticks; hasFired limits this to one
        // fireball per attack, spawned 5 px left of and 60 px above the body centre.
        if(state == WalkingEnemyState.ATTACK && attackAnimation.getKeyFrameIndex(stateTime) == 3 && !hasFired){
            new GreenFireball(game, body.getPosition().x * 100f - 5, body.getPosition().y * 100f + 60, 0).setDamage(damage);
            hasFired = true;
        }

        // ATTACK lasts 5 × 0.15 = 0.75 s. STAY reuses that check with stateTime reset to 0, so
        // each STAY pass also lasts 0.75 s before it repeats or yields to another state.
        if(state == WalkingEnemyState.ATTACK || state == WalkingEnemyState.STAY){
            stopMoving(body);
            if(attackAnimation.isAnimationFinished(stateTime)) {
                attacking = false;
                stateTime = 0;
                state = WalkingEnemyState.STAY;
            }
        }

        // The cooldown is restarted only after a fireball has actually been fired, so it counts
        // from the end of the attack.
        if(state == WalkingEnemyState.STAY && hasFired){
            hasFired = false;
            attackTimer = 0.8f;
        }

        // Resets the body's rotation to 0 every tick and keeps its position, so the circle never
        // accumulates spin.
        body.setTransform(body.getPosition().x, body.getPosition().y, 0);
        if(health <= 0) dead = true;

        if(dead && !removed){
            if(state != WalkingEnemyState.DIE){
                stateTime = 0;
                state = WalkingEnemyState.DIE;
            }
            body.setActive(false);
            // The body is destroyed only after the 0.27 s death animation; removed stops a second
            // destruction.
            if(dieAnimation.isAnimationFinished(stateTime)) {
                removed = true;
                new TileMarker(body.getPosition().x * 100f, body.getPosition().y * 100f - 60, game);
                world.destroyBody(body);
                this.remove();
            }
        }else if(!removed) {
            setPosition(body.getPosition().x * 100f - getWidth() / 2, body.getPosition().y * 100f - getHeight() / 2);
        }
    }

    public void moveLeft(Body body){
        // Wakes a sleeping body before setting velocity, so that the movement takes effect.
        if(!body.isAwake()) body.setAwake(true);
        Vector2 vec = body.getLinearVelocity();
        vec.x = -1 * speedScale;
        body.setLinearVelocity(vec);
    }

    public void moveRight(Body body){
        if(!body.isAwake()) body.setAwake(true);
        Vector2 vec = body.getLinearVelocity();
        // The retreat speed is 1.5 times the approach speed. Only x is replaced; vertical motion
        // is kept.
        vec.x = 1.5f * speedScale;
        body.setLinearVelocity(vec);
    }

    public void stopMoving(Body body){
        Vector2 vec = body.getLinearVelocity();
        vec.x = 0;
        body.setLinearVelocity(vec);

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // stateTime advances here by the frame delta, and only while the game is in state 1.
        if(game.getState() == 1) stateTime += Gdx.graphics.getDeltaTime();

        // Nothing is drawn until act first marks the enemy visible.
        if(visible) {

            if (state == WalkingEnemyState.WALKING) {
                batch.draw(walkAnimation.getKeyFrame(stateTime, true), getX() - 62, getY() - 52);
            }
            if (state == WalkingEnemyState.ATTACK) {
                batch.draw(attackAnimation.getKeyFrame(stateTime, false), getX() - 62, getY() - 52);
            }
            if (state == WalkingEnemyState.STAY) {
                batch.draw(stayAnimation.getKeyFrame(stateTime, true), getX() - 62, getY() - 52);
            }
            if (state == WalkingEnemyState.DIE) {
                // The death frames are drawn 6 px further right than the other sprites.
                batch.draw(dieAnimation.getKeyFrame(stateTime, false), getX() - 56, getY() - 52);
            }

            if (state != WalkingEnemyState.DIE) {
                batch.draw(healthBarImage, getX() - 10, getY() + 70, healthBarWidth, 4);
            }
        }
    }
}
