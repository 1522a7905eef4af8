/*
 * Base for map pickups that builds a static Box2D box matching a rectangle map object, dividing
 * pixels by 100 for world units. Subclasses use fixture to set user data, getCell to find the map
 * tile under the body, and setCategory to swap its collision filter.
 */
package com.talsavo.thecatapultgame.objects;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.talsavo.thecatapultgame.level.LevelScreen;

public abstract class MapObjectBody {

    protected MapObject mapObject;

    protected LevelScreen level;
    protected World world;
    protected TiledMap map;
    protected Rectangle bounds;
    protected Body body;
    protected Fixture fixture;

    public MapObjectBody(LevelScreen levelScreen, MapObject mapObject) {
        this.mapObject = mapObject;
        level = levelScreen;
        world = level.getWorld();
        map = level.getTiledMap();
        // A map object that is not a RectangleMapObject fails this cast with a ClassCastException.
        bounds = ((RectangleMapObject) mapObject).getRectangle();

        BodyDef bodyDef = new BodyDef();
        FixtureDef fDef = new FixtureDef();
        PolygonShape shape = new PolygonShape();

        bodyDef.type = BodyDef.BodyType.StaticBody;
        // The body sits at the rectangle centre: x 64, y 32, size 32 by 32 gives (0.8, 0.48).
        bodyDef.position.set((bounds.getX() + bounds.getWidth() / 2f) / 100f, (bounds.getY() + bounds.getHeight() / 2f) / 100f);
        body = world.createBody(bodyDef);

        shape.setAsBox(bounds.width / 2f / 100f, bounds.height / 2f / 100f);
        fDef.shape = shape;
        fixture = body.createFixture(fDef);

        shape.dispose();

    }

    public TiledMapTileLayer.Cell getCell() {
        TiledMapTileLayer layer = (TiledMapTileLayer) map.getLayers().get("tile layer");
        // Converts the centre back to pixels and divides by a 32 pixel tile, so (0.8, 0.48)
        // becomes cell (2, 1) on the layer named "tile layer".
        return layer.getCell((int) (body.getPosition().x * 100f / 32f), (int) (body.getPosition().y * 100f / 32f));
    }

    /**
     * Replaces the whole filter, so the mask becomes 2 whatever it was before.
     */
    public void setCategory(short filterBit) {
        Filter filter = new Filter();
        filter.categoryBits = filterBit;
        filter.maskBits = 2;
        fixture.setFilterData(filter);
    }

}
