/*
 * Defines an enemy backed by a dynamic Box2D box that stays asleep until the player comes within
 * range of its spawn point. While alive, it copies the body's position and angle onto the actor
 * and draws a rotating plate. When health drops to zero or below, it plays a nine-frame death
 * animation, then destroys the body and removes itself from the stage. Physics uses 100 pixels per
 * metre. stateTime advances in draw, not act, and only while the level state is 1, so pausing
 * freezes the animation.
 */
package com.talsavo.thecatapultgame.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.enemies.AbstractEnemy;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class Walker2 extends AbstractEnemy{

    public enum State {WALKING,STAY,DIE}
    private World world;
    private Body body;
    private final float size = 30;
    private float startX;
    private float startY;
    public LevelScreen level;
    private AttackCat player;
    private boolean dying;
    private float stateTime;
    public State state;
    private boolean removed;
    private float health;
    private Animation<TextureRegion> dieAnimation;
    private TextureRegion plateRegion;
    private boolean active =false;

    public Walker2(LevelScreen level,float x,float y){
        super(level,x,y);

        startX=x;
        startY=y;
        this.level = level;
        world = level.getWorld();
        player = level.getPlayer();
        state = State.WALKING;
        removed = false;
        health = 30;

        Array<TextureRegion> textRegArray = new Array<TextureRegion>();

        TextureAtlas textureAtlas = CatapultGame.atlas;

        for (int i = 0; i < 9; i++) {
            textRegArray.add(new TextureRegion(textureAtlas.findRegion("die"+i)));
        }
        // Nine frames at 0.03 s each mean the death animation ends after 0.27 s of stateTime.
        dieAnimation = new Animation<TextureRegion>(0.030f, textRegArray);
        textRegArray.clear();
        plateRegion = new TextureRegion(CatapultGame.atlas.findRegion("plate128"));

        level.placeActor(this, x, y);
        createBody();

    }

    public void createBody(){
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bodyDef);

        FixtureDef fixtureDef = new FixtureDef();
        PolygonShape shape = new PolygonShape();
            // Half-extents of 0.64 by 0.32 metres give a box of 128 by 64 pixels.
            shape.setAsBox(0.64f, 0.32f);
        // The body is created inactive, so it does not simulate or collide until act switches it
        // on.
        if(!active){
                body.setActive(false);
        }

        fixtureDef.filter.categoryBits = 4096;
        fixtureDef.filter.maskBits = 4375;
        fixtureDef.shape = shape;
        fixtureDef.density = 8f;
        fixtureDef.restitution = 0.1f;
        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(this);
        shape.dispose();
            // The spawn point is converted from pixels to metres, raised by 32 pixels.
            body.setTransform(startX/100f, (startY+32)/100f, 0);
    }
    @Override
    public void applyDamage(int amt,boolean ignoreDamage) {
        // When ignoreDamage is true, the hit is absorbed with no effect on health.
        if(!ignoreDamage)health -= amt;

    }

    @Override
    public void setTarget(AttackCat cat) {

    }

    @Override
    public void setTouchingPlayer(boolean touching) {

    }

    @Override
    public void act(float dt){
        super.act(dt);

        // All updates below run only while level.getState() returns 1.
        if(level.getState() == 1){

            // Dying is set further down in this method, so the death sequence starts on the frame
            // after health reaches zero.
            if(dying && !removed){

                // stateTime is reset only on the first dying frame, so the animation plays from
                // its start.
                if(state!=State.DIE){
                    stateTime = 0;
                    state = State.DIE;
                }
                body.setActive(false);
                // The removed flag prevents a second destroyBody on the same body in later frames.
                if(dieAnimation.isAnimationFinished(stateTime)){
                    removed = true;
                    world.destroyBody(body);
                    remove();
                }

            }else if(removed){
            }else {

                // The body position marks the centre, so half the plate size is subtracted to get
                // the actor's lower-left corner. For example, a body at (5, 2) metres with a
                // 128-pixel plate gives x = 436.
                setPosition(body.getPosition().x*100f - plateRegion.getRegionWidth()/2,
                        body.getPosition().y*100f - plateRegion.getRegionHeight()/2);

                // Box2D angles are in radians and actor rotation is in degrees, hence the 180/π
                // factor.
                setRotation(body.getAngle() * 180f / 3.14f);
            }


            if(health <= 0) dying = true;
            if(player != null){
                // Activation happens once, when the spawn x is less than 1400 pixels ahead of the
                // player, and is never undone.
                if(startX - player.getX()<1400){
                    if(!active) {
                        active = true;
                        body.setActive(true);
                    }
                }
            }
        }
    }

    @Override
    public void draw(Batch batch,float alpha){
        super.draw(batch,alpha);
        if(level.getState() == 1){
            stateTime += Gdx.graphics.getDeltaTime();
        }
        // Nothing is drawn before activation, so an inactive walker stays invisible.
        if(active) {
            if (state == State.DIE) {
                batch.draw(dieAnimation.getKeyFrame(stateTime, false),getX() - 50, getY() - 44);
            }
            if (state == State.WALKING) {
                // The origin at half the plate size makes the plate rotate about its centre,
                // matching the body.
                batch.draw(plateRegion, getX(), getY(), plateRegion.getRegionWidth() / 2, plateRegion.getRegionHeight() / 2,
                        plateRegion.getRegionWidth(), plateRegion.getRegionHeight(), 1, 1, getRotation());
            }
        }
    }
}
