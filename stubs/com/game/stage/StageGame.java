package com.game.stage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.viewport.FitViewport;

/**
 * Stand-in for the outside helper library's StageGame, the base of every screen. Three stages share
 * one batch: the overlay (background, fixed), the main stage scrolled by {@link #camera}, and the
 * top stage (HUD and dialogs, fixed), drawn in that order. Input goes to the top stage, the main
 * stage, then the screen's own key handlers.
 */
public class StageGame implements Screen, InputProcessor {

    /** Receives the codes a screen dispatches to the game. */
    public interface Listener {
        void onEvent(int code);
    }

    private static int viewportWidth = 800;
    private static int viewportHeight = 480;

    protected OrthographicCamera camera;
    protected Stage mainStage;
    private final Stage overlayStage;
    private final Stage topStage;
    private final SpriteBatch batch;
    private final InputMultiplexer input;
    private Listener listener;
    private final Array<String> transitionIds = new Array<String>();
    private final FloatArray transitionTimes = new FloatArray();

    public StageGame() {
        batch = new SpriteBatch();
        camera = new OrthographicCamera();
        overlayStage = new Stage(new FitViewport(viewportWidth, viewportHeight), batch);
        mainStage = new Stage(new FitViewport(viewportWidth, viewportHeight, camera), batch);
        topStage = new Stage(new FitViewport(viewportWidth, viewportHeight), batch);
        input = new InputMultiplexer(topStage, mainStage, this);
    }

    /**
     * The world size of every screen built from now on.
     */
    public static void setViewportSize(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    public float getStageWidth() {
        return viewportWidth;
    }

    public float getStageHeight() {
        return viewportHeight;
    }

    /**
     * A length in stage units, at a fixed 5 units a centimetre.
     */
    public float cmToPixels(float cm) {
        return cm * 5f;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected void dispatchEvent(int code) {
        if (listener != null) {
            listener.onEvent(code);
        }
    }

    /**
     * Adds a background actor; with fill it is stretched over the whole stage, with center it is
     * centred on it.
     */
    public void addOverlayActor(Actor actor, boolean fill, boolean center) {
        if (fill) {
            actor.setBounds(0, 0, viewportWidth, viewportHeight);
        }
        if (center) {
            centerActor(actor);
        }
        overlayStage.addActor(actor);
    }

    public void clearOverlay() {
        overlayStage.clear();
    }

    public void addToMainStage(Actor actor) {
        mainStage.addActor(actor);
    }

    public void addToTopStage(Actor actor) {
        topStage.addActor(actor);
    }

    public void removeTopActor(Actor actor) {
        actor.remove();
    }

    public void removeActor(Actor actor) {
        actor.remove();
    }

    /**
     * Centres the actor on the fixed stage size.
     */
    public void centerActor(Actor actor) {
        actor.setPosition((viewportWidth - actor.getWidth()) / 2f, (viewportHeight - actor.getHeight()) / 2f);
    }

    /**
     * After the given time, onTransition(id) is called once on the render thread.
     */
    public void scheduleTransition(String id, float seconds) {
        transitionIds.add(id);
        transitionTimes.add(seconds);
    }

    public void onTransition(String id) {
    }

    public void onUpdate(float delta) {
    }

    @Override
    public void render(float delta) {
        for (int i = transitionIds.size - 1; i >= 0; i--) {
            float left = transitionTimes.get(i) - delta;
            if (left > 0) {
                transitionTimes.set(i, left);
            } else {
                String id = transitionIds.removeIndex(i);
                transitionTimes.removeIndex(i);
                onTransition(id);
            }
        }
        onUpdate(delta);

        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        drawStage(overlayStage, delta);
        drawStage(mainStage, delta);
        drawStage(topStage, delta);
    }

    private void drawStage(Stage stage, float delta) {
        stage.getViewport().apply();
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(input);
    }

    @Override
    public void hide() {
        if (Gdx.input.getInputProcessor() == input) {
            Gdx.input.setInputProcessor(null);
        }
    }

    @Override
    public void resize(int width, int height) {
        overlayStage.getViewport().update(width, height, true);
        mainStage.getViewport().update(width, height, false);
        topStage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Releases the stages and their batch; the atlas, fonts, skins, maps and worlds belong to
     * others.
     */
    @Override
    public void dispose() {
        overlayStage.dispose();
        mainStage.dispose();
        topStage.dispose();
        batch.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
