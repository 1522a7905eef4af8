package com.game.stage.tiled;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Stand-in for the outside helper library's TiledMapImage: an actor that draws one tile layer of a
 * map, 1 px a map pixel, clipped to what the camera sees. It owns neither the map nor the batch.
 */
public class TiledMapImage extends Actor {

    private final OrthographicCamera camera;
    private final MapLayer layer;
    private final OrthogonalTiledMapRenderer renderer;

    public TiledMapImage(OrthographicCamera camera, TiledMap map, String layerName, Batch batch) {
        this.camera = camera;
        this.layer = map.getLayers().get(layerName);
        this.renderer = new OrthogonalTiledMapRenderer(map, 1f, batch);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (layer instanceof TiledMapTileLayer && layer.isVisible()) {
            renderer.setView(camera);
            renderer.renderTileLayer((TiledMapTileLayer) layer);
        }
    }
}
