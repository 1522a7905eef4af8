package com.talsavo.thecatapultgame;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.game.stage.StageGame;
import com.talsavo.thecatapultgame.desktop.AdServiceStandIn;
import org.junit.jupiter.api.BeforeEach;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Runs the real game on the headless backend, joined as the desktop start joins it, with a GL that
 * draws nothing and a frame time of one step. Each test starts from cleared Preferences and drives
 * the screens with the same touches a player makes.
 */
public abstract class GameHarness {

    protected static final float FRAME = 1 / 60f;

    protected CatapultGame game;
    protected boolean networkUp = true;

    @BeforeEach
    void startGame() {
        if (Gdx.app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.preferencesDirectory = ".prefs-catapult-test";
            new HeadlessApplication(new ApplicationAdapter() {
            }, config);
            // Actors time their animations in draw by the frame time; the backend's own loop would
            // report its wall-clock delta, so each step reports one frame instead.
            Gdx.graphics = new MockGraphics() {
                @Override
                public float getDeltaTime() {
                    return FRAME;
                }
            };
            GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] {GL20.class},
                    (proxy, method, args) -> {
                        String name = method.getName();
                        if (name.equals("glGetShaderiv")
                                || (name.equals("glGetProgramiv") && (int) args[1] == GL20.GL_LINK_STATUS)) {
                            ((IntBuffer) args[2]).put(0, 1);
                        }
                        Class<?> type = method.getReturnType();
                        if (type == int.class) {
                            return 1;
                        }
                        if (type == boolean.class) {
                            return false;
                        }
                        if (type == float.class) {
                            return 0f;
                        }
                        return type == String.class ? "" : null;
                    });
            Gdx.gl = gl;
            Gdx.gl20 = gl;
        }
        Gdx.app.getPreferences("TheCatapultGame").clear();
        Gdx.app.getPreferences("TheCatapultGame").flush();
        AdServiceStandIn ads = new AdServiceStandIn(() -> networkUp);
        game = new CatapultGame(ads, ads, () -> networkUp);
        game.create();
        while (!(game.getScreen() instanceof StageGame)) {
            game.render();
        }
    }

    /** Steps the current screen by the given time, a frame at a time. */
    protected void run(float seconds) {
        for (float t = 0; t < seconds; t += FRAME) {
            game.getScreen().render(FRAME);
        }
    }

    protected Screen screen() {
        return game.getScreen();
    }

    /** Clicks an actor the way a touch does: down and up over its centre. */
    protected static void click(Actor actor) {
        touch(actor, InputEvent.Type.touchDown);
        touch(actor, InputEvent.Type.touchUp);
    }

    protected static void touch(Actor actor, InputEvent.Type type) {
        Stage stage = actor.getStage();
        stage.getViewport().update(800, 480);
        Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Vector2 screen = stage.stageToScreenCoordinates(at.cpy());
        if (type == InputEvent.Type.touchDown) {
            stage.touchDown((int) screen.x, (int) screen.y, 0, 0);
        } else {
            stage.touchUp((int) screen.x, (int) screen.y, 0, 0);
        }
    }

    /** Moves the named bodies of an actor sideways together, the first one to x metres, and wakes them. */
    protected static void moveTo(Object owner, float x, String... parts) {
        float dx = x - ((Body) field(owner, parts[0])).getPosition().x;
        for (String part : parts) {
            Body body = field(owner, part);
            body.setTransform(body.getPosition().x + dx, body.getPosition().y, 0);
            body.setAwake(true);
        }
    }

    /** Reads a field of the first commit's screens that they keep private. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            Class<?> type = owner.getClass();
            while (true) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return (T) field.get(owner);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) {
                        throw e;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
