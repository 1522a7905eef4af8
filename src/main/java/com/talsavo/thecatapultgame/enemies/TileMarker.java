/*
 * Places a collectable tile on the map layer named "tile layer" near a given pixel position,
 * paired with a static Box2D sensor body. The constructor builds the body, derives a starting
 * column and row from its position, scans right along that row to the first empty cell, fills it
 * with tile 2 from the matching tileset and moves the body to that cell's centre. collect() then
 * clears the cell, switches the fixture's filter category, puts the body to sleep and adds one
 * coin to the level.
 */
package com.talsavo.thecatapultgame.enemies;

import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.talsavo.thecatapultgame.level.LevelScreen;

public class TileMarker {

	protected LevelScreen level;
	private World world;
	protected Body body;
	protected Fixture fixture;
	protected TiledMap map;

	/**
	 * Pixel coordinates from the constructor; only initBody() reads them.
	 */
	private float x, y;

	private int column, row;

	public TileMarker(float x, float y, LevelScreen level) {

		this.level = level;

		map = level.getTiledMap();

		world = level.getWorld();

		this.x = x;
		this.y = y;

		initBody();

		TiledMapTileLayer layer = (TiledMapTileLayer) map.getLayers().get("tile layer");
		TiledMapTileLayer.Cell cell = new TiledMapTileLayer.Cell();

		cell.setTile(map.getTileSets().getTileSet("tile layer").getTile(2));

		// move right until a free cell is found
		while (true) {
			// Occupied cells are skipped one column at a time, so the tile lands in the first
			// empty cell at or right of the start column.
			if (layer.getCell(column, row) != null) {
				column++;
				continue;
			}

			layer.setCell(column, row, cell);

			break;
		}
		// Cells are 32 pixels; the body moves to the cell centre in metres. Example: column 3, row
		// 5 gives (1.12, 1.76).
		body.setTransform(((column * 32 + 16) / 100f), (row * 32 + 16) / 100f, 0);
	}

	private void initBody() {

		BodyDef bodDef = new BodyDef();

		FixtureDef fixDef = new FixtureDef();

		PolygonShape polygon = new PolygonShape();

		bodDef.type = BodyDef.BodyType.StaticBody;
		// x is truncated to a whole pixel before conversion to metres; y is not.
		bodDef.position.set(((int) x) / 100f, y / 100f);

		body = world.createBody(bodDef);

		column = (int) (body.getPosition().x * 100f / 32);
		// The row sits two above the cell holding the position. Example: y of 100 gives 3.125,
		// truncated to 3, plus 2 gives row 5.
		row = (int) (body.getPosition().y * 100f / 32) + 2;

		polygon.setAsBox(0.16f, 0.16f);
		fixDef.shape = polygon;
		// A sensor reports contacts without pushing other bodies.
		fixDef.isSensor = true;

		fixture = body.createFixture(fixDef);

		polygon.dispose();

		fixture.setUserData(this);

		// Starts in category 2048; collect() switches it to 128.
		setFilter((short) 2048);
	}

	public TiledMapTileLayer.Cell getCell() {
		TiledMapTileLayer layer = (TiledMapTileLayer) map.getLayers().get("tile layer");
		return layer.getCell(column, row);
	}

	public void setFilter(short filterBit) {
		Filter filter = new Filter();
		filter.categoryBits = filterBit;
		// Mask 2 limits contacts to fixtures in category bit 2.
		filter.maskBits = 2;
		fixture.setFilterData(filter);
	}

	public void collect() {
		// Only a cell still holding tile id 2 pays out, and the tile is then cleared.
		if (getCell().getTile().getId() == 2) {
			setFilter((short) 128);
			if (getCell().getTile() != null) {
				getCell().setTile(null);
				body.setAwake(false);
			}
			level.addCoins(1);
		}
	}
}
