/*
 * Makes a dynamic Box2D box that stays inactive and hidden until the player has moved well past
 * it, then lets physics move it and draws its texture at the body's pose. The constructor places
 * the actor on the level and builds the body. Each act copies the body position and angle onto the
 * actor, using 100 pixels per world unit, and checks whether to wake the block.
 */
package com.talsavo.thecatapultgame.objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class Block extends Actor {

    public LevelScreen level;
    private float startX, startY;
    private World world;
    private AttackCat player;
    private TextureRegion region;

    private Body body;
    private boolean active = false;


    public Block(LevelScreen screen, float x, float y) {
        startX = x;
        startY = y;
        level = screen;
        world = level.getWorld();
        player = level.getPlayer();
        region = new TextureRegion(CatapultGame.atlas.findRegion("block1"));
        level.placeActor(this, startX, startY);
        initBody();
    }

    /**
     * Half extents of 0.18 give a 36 by 36 pixel box. The transform divides the pixel start by
     * 100, so a start of (500, 200) puts the body centre at (5.0, 2.0).
     */
    public void initBody() {
        BodyDef bdef = new BodyDef();
        bdef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bdef);

        FixtureDef fdef = new FixtureDef();
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.18f, 0.18f);

        if (!active)
            body.setActive(false);

        fdef.shape = shape;
        fdef.density = 10f;
        fdef.restitution = 0.1f;
        body.createFixture(fdef);
        shape.dispose();

        body.setTransform(startX / 100f, startY / 100f, 0);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Subtracting half the region size turns the body centre into the actor's lower-left
        // corner, and the radian angle becomes degrees for drawing.
        setPosition(body.getPosition().x * 100f - region.getRegionWidth() / 2,
                body.getPosition().y * 100f - region.getRegionHeight() / 2);
        setRotation(body.getAngle() * 180 / 3.14f);

        // wake the block once the player has moved far enough past it
        if (player != null && player.getX() - startX > 600f && !active) {
            // With startX 1000 this runs once the player's x passes 1600; with no player the block
            // never wakes.
            active = true;
            body.setActive(true);
        }

    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);

        if (active) {
            // Before waking nothing is drawn, so the block is invisible as well as inert.
            batch.draw(region, getX(), getY(), region.getRegionWidth() / 2, region.getRegionHeight() / 2,
                    region.getRegionWidth(), region.getRegionHeight(), 1, 1, getRotation());
        }

    }

}
