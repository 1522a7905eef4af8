/*
 * Runs one level of a catapult game on top of StageGame: a wait image shows for two seconds, then
 * initLevel loads a Tiled map and builds the level from its layers. Land layers become static
 * Box2D bodies, named layers spawn enemies, blocks and pickups, the items layer gives the player
 * and a finish sensor, and any other layer is drawn as tiles. Pixels become Box2D meters by
 * dividing by 100. onUpdate runs fixed-step physics, the camera, projectile cleanup and death
 * checks. The state field (1 running, 2 ended, 3 complete, 4 paused) gates input, physics and
 * dialogs, and outcomes leave through numbered dispatchEvent calls.
 */
package com.talsavo.thecatapultgame.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ShortArray;
import com.game.PanelListener;
import com.game.stage.StageGame;
import com.game.stage.tiled.TiledMapImage;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.projectiles.Debris;
import com.talsavo.thecatapultgame.projectiles.Explosion;
import com.talsavo.thecatapultgame.projectiles.Projectile;
import com.talsavo.thecatapultgame.physics.CollisionListener;
import com.talsavo.thecatapultgame.enemies.ArcherEnemy;
import com.talsavo.thecatapultgame.enemies.Dragon;
import com.talsavo.thecatapultgame.enemies.DragonEnemy;
import com.talsavo.thecatapultgame.enemies.Elf;
import com.talsavo.thecatapultgame.enemies.ElfEnemy;
import com.talsavo.thecatapultgame.enemies.EntEnemy;
import com.talsavo.thecatapultgame.enemies.FastZombie;
import com.talsavo.thecatapultgame.enemies.FlyingEnemy;
import com.talsavo.thecatapultgame.enemies.Gargoyle;
import com.talsavo.thecatapultgame.enemies.Goblin;
import com.talsavo.thecatapultgame.enemies.Goblin1;
import com.talsavo.thecatapultgame.enemies.GolemEnemy;
import com.talsavo.thecatapultgame.enemies.Mummy;
import com.talsavo.thecatapultgame.enemies.Orc1;
import com.talsavo.thecatapultgame.enemies.Orc2;
import com.talsavo.thecatapultgame.enemies.Skeleton;
import com.talsavo.thecatapultgame.enemies.SkeletonMelee;
import com.talsavo.thecatapultgame.enemies.SkeletonShooter;
import com.talsavo.thecatapultgame.enemies.Troll1Enemy;
import com.talsavo.thecatapultgame.enemies.Troll2Enemy;
import com.talsavo.thecatapultgame.enemies.TrollEnemy;
import com.talsavo.thecatapultgame.enemies.WalkingEnemy;
import com.talsavo.thecatapultgame.enemies.WheelCat;
import com.talsavo.thecatapultgame.enemies.Zombie;
import com.talsavo.thecatapultgame.enemies.ZombieEnemy;
import com.talsavo.thecatapultgame.entities.AttackCat;
import com.talsavo.thecatapultgame.entities.FireBall;
import com.talsavo.thecatapultgame.entities.NamedActor;
import com.talsavo.thecatapultgame.hud.ActionButton;
import com.talsavo.thecatapultgame.hud.AimMeter;
import com.talsavo.thecatapultgame.hud.MoveControls;
import com.talsavo.thecatapultgame.hud.WeaponButton;
import com.talsavo.thecatapultgame.objects.Block;
import com.talsavo.thecatapultgame.objects.Boulder;
import com.talsavo.thecatapultgame.objects.Coin;
import com.talsavo.thecatapultgame.objects.HealthPickup;
import com.talsavo.thecatapultgame.objects.Platform;
import com.talsavo.thecatapultgame.objects.Walker;
import com.talsavo.thecatapultgame.objects.Walker2;

import app.panels.GameOverPanel;
import app.panels.LevelCompletePanel;
import app.panels.PausePanel;

import java.util.Random;

/**
 * The level screen. Contains the world, the map objects, the controls and the level dialogs.
 */
public class LevelScreen extends StageGame {

    /**
     * Charges the aim meter while held during play with a walking player, and fires with the
     * charged value on release.
     */
    private ActionButton attackButton;
    private Label cannonLabel;
    /**
     * Cycles through the weapons with ammo left, in the order rock, small rocks, fire stone,
     * cannonball, then back to rock.
     */
    private ActionButton weaponButton;
    private int startingCoins;
    private Box2DDebugRenderer debugRenderer;
    /**
     * Static sensor made from the "finish" object of the items layer; initLevel throws if the map
     * has none.
     */
    private Body finishBody;
    private Label fireStoneLabel;
    /**
     * Built along with the player from the saved coin total; addCoins, saveStats and
     * showLevelComplete all use it, so none of them may run before the items layer is loaded.
     */
    private HudCounter coinCounter;
    private MoveControls moveControls;
    private LevelCompletePanel levelCompletePanel;
    private GameOverPanel gameOverPanel;
    private int mapHeightPx; // map width and height in pixels
    /**
     * Both pixel sizes are tile count times tile size from loadMap (e.g. 100 tiles of 32 px give
     * 3200) and bound the camera and place the edge walls.
     */
    private int mapWidthPx;
    private TiledMap tiledMap;
    private int mapHeightTiles; // map dimension in tiles
    private int mapWidthTiles;
    /**
     * Set by onUpdate once the sound manager reports its assets loaded; until then pauseMusic and
     * resumeMusic do nothing.
     */
    private boolean musicPlaying;
    /**
     * Set by playMusic; while null, every music step in this class is skipped.
     */
    private String musicName;
    /**
     * Shown from the constructor until the build_level transition removes it.
     */
    private Image loadingImage;
    private Table rootTable;
    private PausePanel pauseDialog;
    private Random random;
    private WeaponButton rockButton;
    private boolean active = true;
    private boolean paused = false;
    private Skin skin;
    private boolean gameWon = false;
    /**
     * True only until the first updateCamera call, which places the camera at half the viewport
     * width and 100 px above the player.
     */
    private boolean cameraSnap = true;
    public ActionButton specialButton;
    public WeaponButton cannonButton;
    public AttackCat player;
    /**
     * 1 gives a heal button and 2 a fire-ball button; set from the saved purchase state in
     * initLevel.
     */
    public int powerType; // type of power-up available
    public WeaponButton fireStoneButton;
    /**
     * Reused if already set when initLevel runs; gameOver takes it off the stage.
     */
    public AimMeter powerMeter; // shows the attack power

    /**
     * Besides these, state is 3 while the level-complete panel shows and 4 while paused; onUpdate
     * also halts physics for 5.
     */
    private final int STATE_ENDED = 2;
    private final int STATE_RUNNING = 1;
    private final int STATE_DEFAULT = 0;

    // Game state vars
    public int state = STATE_RUNNING;

    public static float unitScale;
    static float timeStep = 0.022222223f;

    public static float viewScale;
    public static float viewOffset;
    private String levelId; // name of the current level loaded
    /**
     * Triangles from splitIntoConvex at or below this area are dropped; in meters after the divide
     * by 100, 0.001 square meters is 10 square pixels.
     */
    static float minPolygonArea = 0.001f;
    public static float worldScale;

    private String message = null;
    private float timer = 0.0f;

    // Camera follows my character
    private boolean followCamera = true;

    // Shake timer
    private float shakeTimer = 3.0f;

    // Shake screen
    private boolean shaking = false;

    // Short lock after the pause menu was opened
    private boolean transitioning = false;

    /**
     * Filled by explode; onUpdate destroys each one's body and removes it once it slows below 5 on
     * both velocity axes or reports finished.
     */
    public Array<Projectile> particles = new Array<Projectile>();

    private int tileWidth, tileHeight;
    private Label smallRocksLabel;
    public WeaponButton smallRocksButton;

    /**
     * Create a Level Screen for this game
     */
    public LevelScreen(String level) {
        // Builds almost nothing: the world, map and HUD come from initLevel when build_level fires
        // two seconds later, so most fields are null until then.
        super();
        levelId = level;


        showBackground("level_bg");
        loadingImage = new Image(CatapultGame.atlas.findRegion("please_wait"));
        addToTopStage(loadingImage);
        centerActor(loadingImage);

        // Build the level after a short delay
        scheduleTransition("build_level", 2.0f);
        // Starts with no leftover time, so the first update steps physics only once a full 1/55 s
        // has built up.
        physicsAccumulator = 0.0f;
    }

    /**
     * Each object on the orks1 layer yields one Orc1 at its x and y properties in pixels; only x
     * and y of the 32 by 32 rectangle reach the constructor. The layer name test repeats loadMap's
     * dispatch, so from there it always holds.
     */
    private void spawnOrks1(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("orks1")) {
                new Orc1(this, rect.x, rect.y);
            }

        }

    }

    /**
     * Same pattern as spawnOrks1: one Orc2 per object of the orks2 layer.
     */
    private void spawnOrks2(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("orks2")) {
                new Orc2(this, rect.x, rect.y);
            }

        }

    }

    /**
     * One GolemEnemy per object of the golems2 layer, placed at the object's x and y.
     */
    private void spawnGolems2(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("golems2")) {
                new GolemEnemy(this, rect.x, rect.y);
            }

        }

    }

    /**
     * One ArcherEnemy per object of the archers1 layer, placed at the object's x and y.
     */
    private void spawnArchers1(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("archers1")) {
                new ArcherEnemy(this, rect.x, rect.y);
            }

        }

    }

    /**
     * Spawns the coins of a map layer
     *
     * @param group
     * @param layerName
     */
    private void spawnCoins(MapObjects group, String layerName) {
        // Unlike the enemy spawners, the whole map object goes to Coin and layerName is not
        // consulted.
        for (MapObject item : group) {
            new Coin(this, item);

        }

    }

    /**
     * Spawns the health pickups of a map layer
     *
     * @param group
     * @param layerName
     */
    private void spawnHealthPickups(MapObjects group, String layerName) {
        // Each object is handed whole to HealthPickup; layerName is not consulted.
        for (MapObject item : group) {
            new HealthPickup(this, item);
        }

    }

    /**
     * The pixel rectangle is turned into meters in place, so the caller's rectangle holds meters
     * afterwards. For example x 320, y 64, width 64, height 128 becomes a box with half sizes 0.32
     * and 0.64, centred at (3.52, 1.28).
     */
    private Body createSensorBody(Rectangle rectangle) {
        rectangle.x /= 100;
        rectangle.y /= 100;
        rectangle.width /= 100;
        rectangle.height /= 100;

        Body pBody;
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;
        def.linearDamping = 0;
        FixtureDef fixtureDef = new FixtureDef();
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(rectangle.width / 2, rectangle.height / 2);
        fixtureDef.shape = shape;
        fixtureDef.restitution = 0.4f; // Make it bounce a little bit

        // Create our fixture and attach it to the body
        fixtureDef.density = 1;
        // A sensor reports contacts without a collision response, so the restitution above has no
        // effect on motion.
        fixtureDef.isSensor = true;

        // Set the collision filter before the fixture is created
        fixtureDef.filter.categoryBits = 1024;
        // With category 1024 and mask 2, contacts arise only with fixtures whose category has bit
        // 2 and whose mask has bit 1024.
        fixtureDef.filter.maskBits = 2;

        pBody = world.createBody(def);
        pBody.createFixture(fixtureDef);
        // The box is built around the body origin, so the body moves to the rectangle's centre
        // rather than its corner.
        pBody.setTransform(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2, 0);
        // The fixture keeps its own copy of the shape, so the native shape can be freed once the
        // fixture exists.
        shape.dispose();
        return pBody;
    }

    /**
     * Created in initLevel with gravity -10 on y; null during the loading delay, and getWorld
     * returns it as it is.
     */
    private World world;

    private Array<Body> bodies = new Array<Body>();
    public Array<Vector2> points = new Array<Vector2>();

    /**
     * Split into convex polygons
     *
     * @param polygon
     * @return
     */
    public static Array<Polygon> splitIntoConvex(Polygon polygon) {
        // Breaks any simple outline into triangles, which are always convex as Box2D polygon
        // shapes need, and drops slivers.
        Array<Polygon> result = new Array<Polygon>();

        // Triangulate the polygon
        EarClippingTriangulator et = new EarClippingTriangulator();
        // Flat x, y pairs of the polygon with its position, rotation and scale applied.
        float[] verts = polygon.getTransformedVertices();

        // Three indices per triangle into the vertex list; a simple outline of n vertices gives n
        // - 2 triangles, e.g. 5 vertices give 9 indices.
        ShortArray indices = et.computeTriangles(verts);

        Vector2[] vertices = toVector2Array(verts);

        for (int i = 0; i < indices.size; i += 3) {
            Vector2[] coords = new Vector2[3];
            coords[0] = vertices[indices.get(i)];
            coords[1] = vertices[indices.get(i + 1)];
            coords[2] = vertices[indices.get(i + 2)];

            Polygon newPoly = new Polygon(toFloatArray(coords));

            // Make sure the area is large enough to consider adding it
            if (Math.abs(newPoly.area()) > minPolygonArea) {
                result.add(newPoly);
            }
        }

        return result;
    }

    /**
     * Each object on this layer must be a rectangle, since every one is cast. "player" builds the
     * player and the coin counter, and "finish" builds the finish sensor; a second object with the
     * same name replaces the field, and other names are skipped.
     */
    private void loadPlayerAndFinish(MapObjects group) {
        for (MapObject item : group) {
            RectangleMapObject ro = (RectangleMapObject) item;
            Rectangle rect = ro.getRectangle();

            if (item.getName().equals("player")) {
                // Shield, damage, ammo, points and purchase state come from saved progress, so
                // ammo spent in earlier levels stays spent.
                player = new AttackCat(this, rect.x, rect.y, CatapultGame.progress.getShieldLevel(),
                        CatapultGame.progress.getDamageLevel(),
                        CatapultGame.progress.getStones(),
                        CatapultGame.progress.getFireStones(),
                        CatapultGame.progress.getCannonballs(),
                        CatapultGame.progress.getPoints(),
                        CatapultGame.progress.getPurchaseState()
                );
                coinCounter = new HudCounter(this, CatapultGame.progress.getCoins());
                startingCoins = coinCounter.getScore();
                addToTopStage(coinCounter);
                // The counter sits 80 px from the left and 60 px below the top of the top stage.
                coinCounter.setPosition(80f, getStageHeight() - 60f);
            } else if (item.getName().equals("finish")) {
                // createSensorBody converts this map rectangle to meters in place.
                finishBody = createSensorBody(rect);
            }

        }

    }

    /**
     * Spawn Towers
     *
     * @param group
     * @param layerName
     */
    private void spawnTowerBlocks(MapObjects group, String layerName) {
        // One Walker per object of the towerBlocks layer, at the object's x and y.
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("towerBlocks")) {
                new Walker(this, rect.x, rect.y);
            }

        }

    }

    /**
     * Spawns the big tower blocks
     *
     * @param group
     * @param layerName
     */
    private void spawnTowerBlocksBig(MapObjects group, String layerName) {
        // One Boulder per object of the towerBlocksBig layer; only x and y of the 64 by 64
        // rectangle are used.
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 64f, 64f);
            if (layerName.equals("towerBlocksBig")) {
                new Boulder(this, rect.x, rect.y);

            }

        }

    }

    /**
     * Scales a set of vertices by size, used for our large scaled worlds
     */
    public static void scalePolygon(Polygon poly) {
        // Divides the array returned by getTransformedVertices in place and returns nothing, so
        // only code reading that same array sees the scaled values.
        float[] verts = poly.getTransformedVertices();
        scaleVertices(verts);
    }

    public static float[] toFloatArray(Vector2[] vertices) {
        // Flattens points into x, y pairs: [(1,2),(3,4)] becomes [1,2,3,4], the inverse of
        // toVector2Array.
        float[] result = new float[vertices.length * 2];
        for (int i = 0; i < vertices.length; i++) {
            // For each vertices item, get x and y array values
            result[i * 2] = vertices[i].x;
            result[i * 2 + 1] = vertices[i].y;
        }

        return result;
    }

    public static Vector2[] toVector2Array(float[] vertices) {
        // Integer division halves the length, so an odd-length input loses its last value: 5
        // floats give 2 vectors.
        Vector2[] result = new Vector2[vertices.length / 2];

        for (int i = 0; i < result.length; i++) {
            result[i] = new Vector2(vertices[i * 2], vertices[i * 2 + 1]);
        }

        return result;
    }

    /**
     * Divides every vertex value by 100, used for Box2D scale verts
     */
    public static void scaleVertices(float[] vertices) {
        // 100 pixels make one Box2D meter throughout this class, as in createLandBody and
        // createSensorBody.
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = vertices[i] / 100f;
        }

    }

    /**
     * Polygons are scaled to meters before splitting, because splitIntoConvex does no scaling;
     * rectangles go to createLandBody, which divides by 100 itself. Any other object kind on the
     * land layer is ignored.
     */
    private void loadLandObjects(MapObjects group) {

        for (MapObject obj : group) {
            // Identify the type of map item, this determines how we convert it
            if (obj instanceof PolygonMapObject) {
                Polygon poly = ((PolygonMapObject) obj).getPolygon();
                scalePolygon(poly);

                Array<Polygon> result = splitIntoConvex(poly);

                createLandBodies(result);
            } else if (obj instanceof RectangleMapObject) {
                Rectangle rectangle = ((RectangleMapObject) obj).getRectangle();
                createLandBody(rectangle);
            }
        }

    }

    /**
     * One BodyDef serves every triangle, and each triangle gets its own static body left at the
     * origin, because its vertices already hold world positions in meters.
     */
    private void createLandBodies(Array<Polygon> polygons) {
        Body pBody;
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;
        def.linearDamping = 0;
        for (Polygon p : polygons) {
            FixtureDef fixtureDef = new FixtureDef();
            PolygonShape shape = new PolygonShape();
            shape.set(p.getTransformedVertices());
            fixtureDef.shape = shape;
            fixtureDef.restitution = 0.4f; // Make it bounce a little bit
            // Only polygon land sets friction 1; rectangle land from createLandBody keeps the
            // FixtureDef default.
            fixtureDef.friction = 1;

            // Create our fixture and attach it to the body
            fixtureDef.density = 1;
            pBody = world.createBody(def);
            pBody.createFixture(fixtureDef);
            // Every land body carries a NamedActor named land with no actor.
            pBody.setUserData(new NamedActor(null, "land"));

            shape.dispose();
        }

    }

    /**
     * Creates a static land box from a rectangle given in pixels
     *
     * @param rectangle
     */
    private void createLandBody(Rectangle rectangle) {
        // The pixel rectangle becomes meters in place. For the left wall from initLevel (x -10,
        // width 10, height 640) this gives a 0.1 by 6.4 m box centred at (-0.05, 3.2).
        rectangle.x /= 100;
        rectangle.y /= 100;
        rectangle.width /= 100;
        rectangle.height /= 100;

        Body pBody;
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;
        def.linearDamping = 0;
        FixtureDef fixtureDef = new FixtureDef();
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(rectangle.width / 2, rectangle.height / 2);
        fixtureDef.shape = shape;
        fixtureDef.restitution = 0.4f;
        fixtureDef.density = 1;
        pBody = world.createBody(def);
        pBody.createFixture(fixtureDef);
        pBody.setTransform(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2, 0);
        pBody.setUserData(new NamedActor(null, "land"));
        shape.dispose();
    }

    /**
     * Acts only from state 1. The move to state 4, the dialog, HUD hiding, event 5 and the music
     * pause follow only when neither transitioning nor cooldown is set; otherwise the level plays
     * on. transitioning then blocks resumeGame until onUpdate clears it.
     */
    private void showPauseMenu(boolean user) {
        if (state == STATE_RUNNING) {
            if (!transitioning && !cooldown) {
                state = 4;

                // lockTimer counts onUpdate calls and clears this once it exceeds 1, so the lock
                // lasts two updates.
                transitioning = true;
                // With user false the level still enters state 4, fires event 5 and pauses music,
                // but shows no dialog and keeps the HUD; the shown callers always pass true.
                if (user) {
                    addToTopStage(pauseDialog);
                    pauseDialog.show();
                    hideHud();
                }
                dispatchEvent(5);

                pauseMusic();
            }
        }
    }

    /**
     * Spawn Towers
     *
     * @param group
     * @param layerName
     */
    private void spawnTowerPlates(MapObjects group, String layerName) {
        for (MapObject item : group) {
            // One Platform per object of the towerPlates layer; only x and y of the 160 by 32
            // rectangle are used.
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 160f, 32f);
            if (layerName.equals("towerPlates")) {
                new Platform(this, rect.x, rect.y);
            }

        }

    }

    /**
     * Spawn Towers
     *
     * @param group
     * @param layerName
     */
    private void spawnTowerPlatesBig(MapObjects group, String layerName) {
        for (MapObject item : group) {
            // One Walker2 per object of the towerPlatesBig layer, at the object's x and y.
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 128f, 64f);
            if (layerName.equals("towerPlatesBig")) {
                new Walker2(this, rect.x, rect.y);
            }

        }

    }

    /**
     * Show a background
     *
     * @param name
     */
    private void showBackground(String name) {
        // The overlay is cleared first, so calling this from both the constructor and initLevel
        // leaves a single background.
        clearOverlay();
        addOverlayActor(new Image(CatapultGame.atlas.findRegion(name)), true, false);
    }

    /**
     * Add a power that user can activate in the level
     *
     * @param type
     */
    private void setPowerType(int type) {
        // Any type other than 1 or 2, such as 0, leaves specialButton null, and initLevel then
        // adds no special button.
        powerType = type;
        switch (type) {
            case 1:
                specialButton = new ActionButton(new Image(CatapultGame.atlas.findRegion("healthBtn")), new Image(CatapultGame.atlas.findRegion("healthBtn_dwn")), cmToPixels(10f));
                break;
            case 2:
                specialButton = new ActionButton(new Image(CatapultGame.atlas.findRegion("artFireBtn")), new Image(CatapultGame.atlas.findRegion("artFireBtn_dwn")), cmToPixels(10f));
                break;
        }
    }

    /**
     * Load level geometry and static data
     *
     * @param filePath
     */
    private void loadMap(String filePath) {
        // Mipmaps with linear filtering keep tiles smooth when the camera view is scaled down.
        TmxMapLoader.Parameters params = new TmxMapLoader.Parameters();

        params.generateMipMaps = true;
        params.textureMinFilter = Texture.TextureFilter.MipMapLinearNearest;
        params.textureMagFilter = Texture.TextureFilter.Linear;

        // Load the map, set TextureFilter for desired smoothness
        tiledMap = new TmxMapLoader().load(filePath, params);
        MapProperties properties = tiledMap.getProperties();
        // The width, height, tilewidth and tileheight map properties must exist, as they are
        // unboxed into ints.
        mapWidthTiles = properties.get("width", Integer.class);
        mapHeightTiles = properties.get("height", Integer.class);
        tileWidth = properties.get("tilewidth", Integer.class);
        tileHeight = properties.get("tileheight", Integer.class);
        // Width in pixels is tiles times tile width, e.g. 120 tiles of 32 px give 3840.
        mapWidthPx = tileWidth * mapWidthTiles;
        mapHeightPx = mapHeightTiles * tileHeight;

        // Layers are handled in map order, one handler per known name, so a layer's place in the
        // file decides when its objects are created.
        for (final MapLayer layer : tiledMap.getLayers()) {
            String name = layer.getName();

            if (name.equals("land")) {
                loadLandObjects(layer.getObjects());
            } else if (name.equals("coin")) {
                spawnCoins(layer.getObjects(), name);
            } else if (name.equals("health")) {
                spawnHealthPickups(layer.getObjects(), name);
            } else if (name.equals("catapults")) {
                spawnCatapults(layer.getObjects(), name);
            } else if (name.equals("trolls")) {
                spawnTrolls(layer.getObjects(), name);
            } else if (name.equals("trolls1")) {
                spawnTrolls1(layer.getObjects(), name);
            } else if (name.equals("trolls2")) {
                spawnTrolls2(layer.getObjects(), name);
            } else if (name.equals("orks1")) {
                spawnOrks1(layer.getObjects(), name);
            } else if (name.equals("orks2")) {
                spawnOrks2(layer.getObjects(), name);
            } else if (name.equals("ents")) {
                spawnEnts(layer.getObjects(), name);
            } else if (name.equals("ents1")) {
                spawnEnts1(layer.getObjects(), name);
            } else if (name.equals("zombies")) {
                spawnZombies(layer.getObjects(), name);
            } else if (name.equals("zombies2")) {
                spawnZombies2(layer.getObjects(), name);
            } else if (name.equals("zombies3")) {
                spawnZombies3(layer.getObjects(), name);
            } else if (name.equals("elfs1")) {
                spawnElfs1(layer.getObjects(), name);
            } else if (name.equals("elfs2")) {
                spawnElfs2(layer.getObjects(), name);
            } else if (name.equals("goblins1")) {
                spawnGoblins1(layer.getObjects(), name);
            } else if (name.equals("goblins")) {
                spawnGoblins(layer.getObjects(), name);
            } else if (name.equals("mummias")) {
                spawnMummies(layer.getObjects(), name);
            } else if (name.equals("gargoleys")) {
                spawnGargoyles(layer.getObjects(), name);
            } else if (name.equals("gargoleys1")) {
                spawnGargoyles1(layer.getObjects(), name);
            } else if (name.equals("skeletons")) {
                spawnSkeletons(layer.getObjects(), name);
            } else if (name.equals("dragons1")) {
                spawnDragons1(layer.getObjects(), name);
            } else if (name.equals("dragons2")) {
                spawnDragons2(layer.getObjects(), name);
            } else if (name.equals("golems2")) {
                spawnGolems2(layer.getObjects(), name);
            } else if (name.equals("archers1")) {
                spawnArchers1(layer.getObjects(), name);
            } else if (name.equals("skeletons1")) {
                spawnSkeletons1(layer.getObjects(), name);
            } else if (name.equals("skeletons2")) {
                spawnSkeletons2(layer.getObjects(), name);
            } else if (name.equals("items")) {
                loadPlayerAndFinish(layer.getObjects());
            } else if (name.equals("blocks")) {
                spawnBlocks(layer.getObjects(), name);
            } else if (name.equals("towerBlocksBig")) {
                spawnTowerBlocksBig(layer.getObjects(), name);
            } else if (name.equals("towerBlocks")) {
                spawnTowerBlocks(layer.getObjects(), name);
            } else if (name.equals("towerPlates")) {
                spawnTowerPlates(layer.getObjects(), name);
            } else if (name.equals("towerPlatesBig")) {
                spawnTowerPlatesBig(layer.getObjects(), name);
            } else {
                // Draw with camera clipping
                TiledMapImage mapRenderer = new TiledMapImage(camera, tiledMap, name, mainStage.getBatch());
                addToMainStage(mapRenderer);
            }

        }

    }

    /**
     * One Block per object of the blocks layer, at the object's x and y.
     */
    private void spawnBlocks(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("blocks")) {
                new Block(this, rect.x, rect.y);

            }

        }

    }

    /**
     * One EntEnemy per object of the ents layer, at the object's x and y.
     */
    private void spawnEnts(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("ents")) {
                new EntEnemy(this, rect.x, rect.y);
            }

        }

    }

    /**
     * The dragons1 layer gives DragonEnemy, while dragons2 below gives Dragon.
     */
    private void spawnDragons1(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("dragons1")) {
                new DragonEnemy(this, rect.x, rect.y);
            }

        }

    }

    /**
     * One Dragon per object of the dragons2 layer, at the object's x and y.
     */
    private void spawnDragons2(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("dragons2")) {
                new Dragon(this, rect.x, rect.y);
            }

        }

    }

    /**
     * The ents1 layer gives WalkingEnemy, not EntEnemy.
     */
    private void spawnEnts1(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("ents1")) {
                new WalkingEnemy(this, rect.x, rect.y);
            }

        }

    }

    /**
     * One Zombie per object of the zombies layer, at the object's x and y.
     */
    private void spawnZombies(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("zombies")) {
                new Zombie(this, rect.x, rect.y);
            }

        }

    }

    /**
     * The zombies2 layer gives FastZombie.
     */
    private void spawnZombies2(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("zombies2")) {
                new FastZombie(this, rect.x, rect.y);
            }

        }

    }

    /**
     * The zombies3 layer gives ZombieEnemy.
     */
    private void spawnZombies3(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("zombies3")) {
                new ZombieEnemy(this, rect.x, rect.y);
            }

        }

    }

    /**
     * One Elf per object of the elfs1 layer, at the object's x and y.
     */
    private void spawnElfs1(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("elfs1")) {
                new Elf(this, rect.x, rect.y);
            }

        }

    }

    /**
     * Builds the level: physics world, map from the level .tmx file, controls and dialogs
     */
    private void initLevel() {
        // Builds everything that needs the stage to be ready: physics, map, HUD, listeners and
        // dialogs, in that order, because the HUD reads player counts and map sizes.
        random = new Random();

        rootTable = new Table();
        rootTable.setHeight(32f);

        // onUpdate runs its control block under this flag; it cannot run before the rest of this
        // method, because the whole build happens inside one transition callback.
        built = true;

        skin = new Skin(Gdx.files.internal("skin.json"));

        // The contact listener is set before any body exists, so contacts from map bodies reach it
        // from the first step.
        world = new World(new Vector2(0f, -10f), true);
        world.setContactListener(new CollisionListener());
        debugRenderer = new Box2DDebugRenderer();

        // Levels are read from tiled/<levelId>/level.tmx.
        loadMap("tiled/" + levelId + "/level.tmx");

        // A map without "player" or "finish" objects in its items layer stops the build with an
        // Error.
        if (player == null) {
            throw new Error("player not defined");
        }
        if (finishBody == null) {
            throw new Error("finish not defined");
        }

        // Walls at the left and right edges of the map
        Rectangle groundRect = new Rectangle(-10, 0f, 10f, mapHeightPx);
        // The left wall spans x -10 to 0 over the full map height.
        createLandBody(groundRect);
        // The right wall starts 10 px past the map's right edge and is 10 px wide.
        groundRect = new Rectangle(mapWidthPx + 10f, 0f, 10f, mapHeightPx);
        createLandBody(groundRect);

        if (powerMeter == null) {
            powerMeter = new AimMeter();
        }

        addToTopStage(powerMeter);

        // The saved purchase state picks the special power, so specialButton exists only for
        // values 1 and 2.
        setPowerType(CatapultGame.progress.getPurchaseState());

        // Move controls
        moveControls = new MoveControls(cmToPixels(10f));
        addToTopStage(moveControls);
        moveControls.setPosition(30f, 15f);
        // The labels start zero-padded to two digits, e.g. "07"; once onUpdate runs in state 1
        // they show the plain number.
        cannonLabel = new Label(String.format("%02d", player.getCannonballsLeft()), skin.get("smallText", Label.LabelStyle.class));
        smallRocksLabel = new Label(String.format("%02d", player.getStonesLeft()), skin.get("smallText", Label.LabelStyle.class));
        fireStoneLabel = new Label(String.format("%02d", player.getFireStonesLeft()), skin.get("smallText", Label.LabelStyle.class));

        rockButton = new WeaponButton(new Image(CatapultGame.atlas.findRegion("rockBtn")), new Image(CatapultGame.atlas.findRegion("rockBtn_active")), cmToPixels(10f), player);
        cannonButton = new WeaponButton(new Image(CatapultGame.atlas.findRegion("cannonBtn")), new Image(CatapultGame.atlas.findRegion("cannonBtn_active")), cmToPixels(10f), player);
        smallRocksButton = new WeaponButton(new Image(CatapultGame.atlas.findRegion("smallRocksBtn")), new Image(CatapultGame.atlas.findRegion("smallRocksBtn_active")), cmToPixels(10f), player);
        fireStoneButton = new WeaponButton(new Image(CatapultGame.atlas.findRegion("fireStoneBtn")), new Image(CatapultGame.atlas.findRegion("fireStoneBtn_active")), cmToPixels(10f), player);

        //  larger Attack button, for attacking/interacting
        attackButton = new ActionButton(new Image(CatapultGame.atlas.findRegion("attackBtn")), new Image(CatapultGame.atlas.findRegion("attackBtn_down")), cmToPixels(10f));
        weaponButton = new ActionButton(new Image(CatapultGame.atlas.findRegion("changeWeaponBtn")), new Image(CatapultGame.atlas.findRegion("changeWeaponBtn_dwn")), cmToPixels(10f));

        addToTopStage(attackButton);
        // Attack sits 30 px from the right and bottom edges, with the weapon switch to its left.
        attackButton.setPosition(getStageWidth() - attackButton.getWidth() - 30f, 15f);

        addToTopStage(weaponButton);
        weaponButton.setPosition(attackButton.getX() - attackButton.getWidth() - 25f, moveControls.getY() + 6f);

        if (specialButton != null) {
            addToTopStage(specialButton);
            // The special button's right edge lines up with the attack button's, near the top of
            // the screen.
            specialButton.setPosition(attackButton.getX() + attackButton.getWidth() - specialButton.getWidth(), getStageHeight() - specialButton.getHeight() / 2 - 50f);
        }

        // Weapon buttons along the top
        powerMeter.setPosition(attackButton.getX() - 28, attackButton.getY() + attackButton.getHeight() / 2f);
        addToTopStage(rockButton);
        // The weapon buttons sit at x 450, 550, 650 and 750; each label is right-aligned to its
        // button's right edge.
        rockButton.setPosition(450, getStageHeight() - rockButton.getHeight() - 15f);
        // Plain rock is the starting weapon and needs no ammo.
        rockButton.setActive(true);

        addToTopStage(smallRocksButton);
        smallRocksButton.setPosition(550, rockButton.getY());
        addToTopStage(smallRocksLabel);
        smallRocksLabel.setPosition(smallRocksButton.getX() + smallRocksButton.getWidth() - smallRocksLabel.getWidth(), smallRocksButton.getY());

        addToTopStage(fireStoneButton);
        fireStoneButton.setPosition(650, rockButton.getY());
        addToTopStage(fireStoneLabel);
        fireStoneLabel.setPosition(fireStoneButton.getX() + fireStoneButton.getWidth() - fireStoneLabel.getWidth(), fireStoneButton.getY());

        addToTopStage(cannonButton);
        cannonButton.setPosition(750, rockButton.getY());
        addToTopStage(cannonLabel);
        cannonLabel.setPosition(cannonButton.getX() + cannonButton.getWidth() - cannonLabel.getWidth(), cannonButton.getY());
        cannonButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // An empty cannon button turns itself off instead of selecting.
                if (player.getCannonballsLeft() > 0) {
                    selectWeapon(4);
                } else {
                    cannonButton.setActive(false);
                }
            }
        });
        rockButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Plain rocks have no ammo counter, so this selection is never refused.
                selectWeapon(1);
            }
        });
        smallRocksButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (player.getStonesLeft() > 0) {
                    selectWeapon(2);
                } else {
                    smallRocksButton.setActive(false);
                }
            }
        });
        fireStoneButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (player.getFireStonesLeft() > 0) {
                    selectWeapon(3);
                } else {
                    fireStoneButton.setActive(false);
                }
            }
        });
        weaponButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Moves to the next weapon with ammo in the order 1, 2, 3, 4. For example, at 1
                // with no stones but two fire stones it picks 3; at 1 with every count at zero
                // nothing changes.
                switch (player.weaponType) {
                    case 1:
                        // Set a new type
                        if (player.getStonesLeft() > 0) {
                            selectWeapon(2);
                        } else if (player.getFireStonesLeft() > 0) {
                            selectWeapon(3);
                        } else if (player.getCannonballsLeft() > 0) {
                            selectWeapon(4);
                        }
                        break;
                    case 2:
                        if (player.getFireStonesLeft() > 0) {
                            selectWeapon(3);
                        } else if (player.getCannonballsLeft() > 0) {
                            selectWeapon(4);
                        } else {
                            selectWeapon(1);
                        }
                        break;
                    case 3:
                        if (player.getCannonballsLeft() > 0) {
                            selectWeapon(4);
                        } else {
                            selectWeapon(1);
                        }
                        break;
                    case 4:
                        // Back to stock
                        selectWeapon(1);
                        break;
                }
            }
        });
        if (specialButton != null) {
            specialButton.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Only acts during play; each power hides the button after use, making it
                    // single use, but a heal at full health leaves it visible.
                    if (state == STATE_RUNNING) {
                        switch (powerType) {
                            case 1:
                                if (player != null) {
                                    if (player.getHealth() < 100.0f) {
                                        player.heal(30f);
                                        specialButton.setVisible(false);
                                    }
                                }
                                break;
                            case 2:
                                // The fire balls are aimed from 100 px ahead of the player.
                                dropBombs(player.getX() + 100, player.getY());
                                specialButton.setVisible(false);
                                break;
                        }
                    }
                    return super.touchDown(event, x, y, pointer, button);
                }
            });
        }

        attackButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Charging starts only in play with a walking player that is not already
                // attacking.
                if (state == STATE_RUNNING && player.state == AttackCat.CatState.WALKING) {
                    if (!player.attacking) {
                        // Pull back on the catapult
                        powerMeter.startCharging();
                    }

                    // Returning true claims the touch, so touchUp below receives its release.
                    return true;
                }
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // release runs on every touch-up this listener gets; only a positive value with no
                // attack under way fires.
                float value = powerMeter.release();

                if (!player.attacking) {

                    if (value > 0) {
                        if (CatapultGame.soundEnabled) {
                            CatapultGame.soundManager.playSound("throw.ogg");
                        }
                        player.startAttack(value);
                    }
                }


            }

        });
        // The game over dialog
        gameOverPanel = new GameOverPanel(getStageWidth(), getStageHeight());
        // Event 1 (reload) dispatches 1, which restarts the level; event 2 (menu) leaves it.
        gameOverPanel.addListener(new PanelListener() {
            @Override
            public void onEvent(int eventType, Actor button) {
                if (eventType == 1) {
                    dispatchEvent(1);
                } else if (eventType == 2) {
                    leaveLevel();
                }
            }
        });

        // The level end dialog
        levelCompletePanel = new LevelCompletePanel(getStageWidth(), getStageHeight());
        // Its event 1 saves stats before dispatching 3.
        levelCompletePanel.addListener(new PanelListener() {
            @Override
            public void onEvent(int eventType, Actor button) {
                if (eventType == 1) {
                    saveStats();
                    dispatchEvent(3);
                }
            }
        });
        // The pause dialog
        pauseDialog = new PausePanel(getStageWidth(), getStageHeight());
        pauseDialog.addListener(new PanelListener() {
            @Override
            public void onEvent(int eventType, Actor button) {
                // Event 1 resumes, 2 leaves the level, and 3 restarts, each after a click sound.
                if (eventType == 1) {
                    if (CatapultGame.soundEnabled) {
                        CatapultGame.soundManager.playSound("click.ogg");
                    }
                    resumeGame();
                } else if (eventType == 2) {
                    if (CatapultGame.soundEnabled) {
                        CatapultGame.soundManager.playSound("click.ogg");
                    }
                    leaveLevel();
                } else if (eventType == 3) {
                    if (CatapultGame.soundEnabled) {
                        CatapultGame.soundManager.playSound("click.ogg");
                    }
                    // Saving before dispatching 1 carries the coins and ammo reached so far into
                    // the restarted level.
                    saveStats();
                    dispatchEvent(1);
                }
            }
        });

        // Shown again so the background stays in place after the build.
        showBackground("level_bg");
        // Places the camera once now, using cameraSnap, so the first frame after the build already
        // shows the player.
        updateCamera();
    }

    /**
     * One ElfEnemy per object of the elfs2 layer, at the object's x and y.
     */
    private void spawnElfs2(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("elfs2")) {
                new ElfEnemy(this, rect.x, rect.y);
            }

        }

    }

    /**
     * Resume playing the music
     */
    private void resumeMusic() {
        // Does nothing until onUpdate has seen the music assets finish loading.
        if (musicName != null && musicPlaying) {
            CatapultGame.soundManager.playMusic(musicName, true);
        }
    }

    /**
     * The layer is named "mummias"; each object gives one Mummy.
     */
    private void spawnMummies(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("mummias")) {
                new Mummy(this, rect.x, rect.y);
            }

        }

    }

    /**
     * Pause playing the music, will resume later
     */
    private void pauseMusic() {
        // Like resumeMusic, skipped while no track is set or loaded.
        if (musicName != null && musicPlaying) {
            CatapultGame.soundManager.pauseMusic(musicName);
        }
    }

    /**
     * The "gargoleys" layer gives FlyingEnemy, and "gargoleys1" gives Gargoyle.
     */
    private void spawnGargoyles(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("gargoleys")) {
                new FlyingEnemy(this, rect.x, rect.y);
            }

        }

    }

    /**
     * Hide the heads up display
     */
    private void hideHud() {
        // specialButton is not in this list, so it stays visible behind the dialogs.
        moveControls.setVisible(false);
        attackButton.setVisible(false);
        powerMeter.setVisible(false);
        weaponButton.setVisible(false);
        rockButton.setVisible(false);
        cannonButton.setVisible(false);
        smallRocksButton.setVisible(false);
        fireStoneButton.setVisible(false);
        coinCounter.setVisible(false);
        smallRocksLabel.setVisible(false);
        cannonLabel.setVisible(false);
        fireStoneLabel.setVisible(false);
    }

    /**
     * One Gargoyle per object of the gargoleys1 layer, at the object's x and y.
     */
    private void spawnGargoyles1(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("gargoleys1")) {
                new Gargoyle(this, rect.x, rect.y);
            }

        }

    }

    /**
     * Show the heads up display
     */
    private void showHud() {
        // Turns every piece back on, including attackButton and powerMeter, which onUpdate hides
        // again while the player is attacking.
        moveControls.setVisible(true);
        attackButton.setVisible(true);
        powerMeter.setVisible(true);
        weaponButton.setVisible(true);
        rockButton.setVisible(true);
        cannonButton.setVisible(true);
        smallRocksButton.setVisible(true);
        fireStoneButton.setVisible(true);
        coinCounter.setVisible(true);
        smallRocksLabel.setVisible(true);
        cannonLabel.setVisible(true);
        fireStoneLabel.setVisible(true);
    }

    /**
     * One Skeleton per object of the skeletons layer, at the object's x and y.
     */
    private void spawnSkeletons(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("skeletons")) {
                new Skeleton(this, rect.x, rect.y);
            }

        }

    }

    private void hideMenu() {
        // Called from the resumelevel2 transition, half a second after resumeGame starts the
        // dialog's hide.
        removeTopActor(pauseDialog);
    }

    /**
     * The skeletons1 layer gives SkeletonShooter, and skeletons2 gives SkeletonMelee.
     */
    private void spawnSkeletons1(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("skeletons1")) {
                new SkeletonShooter(this, rect.x, rect.y);
            }

        }

    }

    /**
     * Move camera for current game state
     */
    private void updateCamera() {

        // Called once per physics step, so shaking and following move in physics steps rather than
        // frames.
        if (cameraSnap) {
            // Reset to player
            camera.position.x = camera.viewportWidth / 2;
            camera.position.y = player.getY() + 100f;
            cameraSnap = false;
        }

        // Check if need to change follow mode
        if (player.getX() + 300f > camera.viewportWidth / 2) {
            followCamera = true;
            // Start following player
        } else {
            followCamera = false;
        }


        // Follow player in X. In Y any time player.
        if (followCamera) {
            camera.position.x = player.getX() + 300f;
        }


        camera.position.y = player.getY() + 100f;
        // Near the right edge the camera stops at the map's width less half a viewport, e.g. 3200
        // - 400 = 2800, and following ends.
        if (camera.position.x + camera.viewportWidth / 2 > mapWidthPx) {
            if (followCamera) {
                camera.position.x = mapWidthPx - camera.viewportWidth / 2;
                followCamera = false;
            }
            camera.position.y = player.getY() + 100f;
        }
        // The camera may not go below a third of the viewport height above y 0; with a 480 px
        // viewport, y never drops under 160.
        if (camera.position.y - camera.viewportHeight / 3 < 0) {
            camera.position.y = camera.viewportHeight / 3;
        }
        // At the top, y stops at map height less half a viewport, so the view never runs past the
        // map.
        if (camera.position.y + camera.viewportHeight / 2 > mapHeightPx) {
            camera.position.y = mapHeightPx - camera.viewportHeight / 2;
        }

        // Each step adds 0 to 10 px on both axes. shakeTimer counts steps from 3 down to -1, so a
        // shake lasts four steps and then resets to 3.
        if (shaking) {

            shakeTimer--;
            float dx = (float) (Math.random() * 10);
            float dy = (float) (Math.random() * 10);
            camera.position.x += dx;
            camera.position.y += dy;

            if (shakeTimer < 0) {
                shaking = false;
                shakeTimer = 3;
                // While not following, x is not reassigned on each step, so the jitter would stay;
                // this puts x back at half the viewport.
                if (player.getX() + 300f <= camera.viewportWidth / 2) {
                    camera.position.x = camera.viewportWidth / 2;
                    camera.position.y = player.getY() + 100f;
                }
                // Avoid centering on player if too close to edge
                if (camera.position.x + camera.viewportWidth / 2 > mapWidthPx) {
                    camera.position.x = mapWidthPx - camera.viewportWidth / 2;
                    camera.position.y = player.getY() + 100f;
                }
            }

        }
    }

    /**
     * One SkeletonMelee per object of the skeletons2 layer, at the object's x and y.
     */
    private void spawnSkeletons2(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("skeletons2")) {
                new SkeletonMelee(this, rect.x, rect.y);
            }

        }

    }

    /**
     * Moves to state 2 and shows the game over panel. It is reached when the player dies or falls
     * below y -100. Only state 2 is checked, so it still runs after
     * showLevelComplete has set state 3.
     */
    private void gameOver() {
        if (state != STATE_ENDED) {
            state = STATE_ENDED;
            pauseMusic();
            saveStats();
            addToTopStage(gameOverPanel);
            gameOverPanel.show();
            powerMeter.remove();
            hideHud();
            // The panel is shown and the HUD hidden before the controller hears event 4.
            dispatchEvent(4);
        }

    }

    /**
     * One WheelCat per object of the catapults layer, at the object's x and y.
     */
    private void spawnCatapults(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("catapults")) {
                new WheelCat(this, rect.x, rect.y);
            }

        }

    }

    /**
     * User requested pause
     */
    private void pauseByUser() {
        // Goes through showPauseMenu, so its state, transition and cooldown checks apply here too.
        showPauseMenu(true);
    }

    /**
     * One TrollEnemy per object of the trolls layer, at the object's x and y.
     */
    private void spawnTrolls(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("trolls")) {
                new TrollEnemy(this, rect.x, rect.y);
            }

        }

    }

    /**
     * The goblins layer gives Goblin, and goblins1 gives Goblin1.
     */
    private void spawnGoblins(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("goblins")) {
                new Goblin(this, rect.x, rect.y);
            }

        }

    }

    private void spawnGoblins1(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("goblins1")) {
                new Goblin1(this, rect.x, rect.y);
            }

        }

    }

    /**
     * The trolls1 layer gives Troll1Enemy, and trolls2 gives Troll2Enemy.
     */
    private void spawnTrolls1(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("trolls1")) {
                new Troll1Enemy(this, rect.x, rect.y);
            }

        }

    }

    private void spawnTrolls2(MapObjects group, String layerName) {
        for (MapObject item : group) {
            Rectangle rect = new Rectangle(item.getProperties().get("x", Float.class), item.getProperties().get("y", Float.class), 32f, 32f);
            if (layerName.equals("trolls2")) {
                new Troll2Enemy(this, rect.x, rect.y);
            }

        }

    }

    // Cooldown after resuming
    private boolean cooldown = false;
    /**
     * Counts onUpdate calls, not seconds; the first update after resumeGame reaches 1, passes 0.5
     * and clears cooldown.
     */
    private float cooldownTimer = 0;

    // Lock interactions
    private float lockTimer = 0;

    public int getState() {
        return state;
    }

    @Override
    public void onUpdate(float delta) {
        super.onUpdate(delta);
        if (transitioning) {
            // Set to 1 on the first update and 2 on the second, which clears transitioning.
            lockTimer++;
            if (lockTimer > 1) {
                lockTimer = 0;
                transitioning = false;
            }
        }
        if (cooldown) {
            cooldownTimer++;
            if (cooldownTimer > 0.5f) {
                cooldownTimer = 0;
                cooldown = false;
            }
        }
        if (player != null) {
            // Checked every update. gameOver's state check turns repeats into no-ops.
            if (player.isDead()) {
                // A dead player ends the level even after a level-complete panel, because gameOver
                // checks only state 2.
                gameOver();
            }
        }
        if (state == STATE_RUNNING) {
            if (player != null) {

                // The attack button and meter show only between attacks.
                if (!player.attacking) {
                    attackButton.setVisible(true);
                    powerMeter.setVisible(true);
                } else {
                    attackButton.setVisible(false);
                    powerMeter.setVisible(false);
                }
                // The counts are refreshed on each update during play.
                cannonLabel.setText("" + player.getCannonballsLeft());
                smallRocksLabel.setText("" + player.getStonesLeft());
                fireStoneLabel.setText("" + player.getFireStonesLeft());
            }

            // The threshold of 5 applies to Box2D velocity on each axis separately; a projectile
            // moving at 6 on x only stays.
            for (Projectile p : particles) {
                // If stopped or finished, then destroy
                if ((Math.abs(p.body.getLinearVelocity().x) < 5f
                        && Math.abs(p.body.getLinearVelocity().y) < 5f)
                        || p.isFinished()) {

                    // The body is destroyed before the projectile itself, and the entry leaves the
                    // list so it is not checked again.
                    world.destroyBody(p.body);
                    p.destroy();
                    particles.removeValue(p, true);
                }

            }
        }
        // Polls the sound manager each update until the track from playMusic has loaded, then
        // starts it once.
        if (musicName != null) {
            if (!musicPlaying) {
                if (CatapultGame.soundManager.updateAssets()) {
                    musicPlaying = true;
                    resumeMusic();
                }
            }
        }
        if (built) {

            // determine rotation status
            boolean rotateLeft = moveControls.isLeftPressed();
            boolean rotateRight = moveControls.isRightPressed();

            if (state == STATE_RUNNING) {
                // applyTorque takes right first, then left.
                player.applyTorque(rotateRight, rotateLeft);

                // Falling below y -100 ends the level through gameOver, the same as dying.
                if (player.getY() < -100f) {
                    // Player fell off the edge and died
                    gameOver();
                }
            }
            // States 3, 4 and 5 all stop the stepping loop; in state 2 the loop still runs but the
            // world does not step.
            boolean worldActive = state != 4 & state != 5;
            boolean notWon = state != 3;

            if (worldActive & notWon) {

                // Fixed physics step of 1/55 s
                physicsAccumulator += delta;
                // With a 0.04 s frame the loop runs twice, using 0.0364 s, and keeps about 0.0036
                // s for the next frame.
                while (physicsAccumulator >= 0.018181818f) {
                    if (state == STATE_RUNNING) {
                        world.step(0.018181818f, 8, 6);
                    }
                    physicsAccumulator -= 0.018181818f;
                    // The player's position and the camera follow each step, even in state 2,
                    // where the world itself does not step.
                    player.syncPosition();
                    updateCamera();
                }
            }
        }

    }

    /**
     * Drops a row of fire balls above the given position
     *
     * @param x
     * @param y
     */
    public void dropBombs(float x, float y) {
        // Spawns six fire balls 70 px apart in a row above and ahead of the given point.
        if (CatapultGame.soundEnabled) {
            CatapultGame.soundManager.playSound("dropBomb.ogg");
        }
        // The row is shifted by the player's x velocity times 50. For example, x 500 and velocity
        // 2 put the balls from 600 to 950, each at y plus half the viewport height plus 200.
        new FireBall(this,
                x + (player.getVelocityX() * 0.5f * 100f),
                y + camera.viewportHeight / 2 + 200);
        new FireBall(this,
                x + (player.getVelocityX() * 0.5f * 100f) + 70,
                y + camera.viewportHeight / 2 + 200);
        new FireBall(this,
                x + (player.getVelocityX() * 0.5f * 100f) + 140f,
                y + camera.viewportHeight / 2 + 200);
        new FireBall(this,
                x + (player.getVelocityX() * 0.5f * 100f) + 210f,
                y + camera.viewportHeight / 2 + 200);
        new FireBall(this,
                x + (player.getVelocityX() * 0.5f * 100f) + 280f,
                y + camera.viewportHeight / 2 + 200);
        new FireBall(this,
                x + (player.getVelocityX() * 0.5f * 100f) + 350f,
                y + camera.viewportHeight / 2 + 200);
    }

    private float physicsAccumulator;

    public void explode(Vector2 trans, float x, float y) {
        new Explosion(this, x, y);

        // 30 projectiles fan out evenly, 12 degrees apart. sin gives x and cos gives y, so i 0
        // points straight up at (0, 1) and i 5 points to (0.866, 0.5).
        int particleCount = 30;
        for (int i = 0; i < particleCount; i++) {
            double rad = i / (float) particleCount * 360f * MathUtils.degreesToRadians;
            float tx = (float) Math.sin(rad);
            float ty = (float) Math.cos(rad);
            // All 30 start at trans with a unit direction and are tracked in particles so onUpdate
            // can remove them.
            particles.add(new Projectile(trans, new Vector2(tx, ty), this));
            // Shake screen please
            shaking = true;
        }

        // Scatter Pieces
        new Debris(this, x, y, (float) (Math.random() * 1.5 - 2f), 6f);
        // Nine Debris pieces start at the blast point, each with fixed or random values; for
        // example, the first one's fourth argument lies between -2 and -0.5, and this one's
        // between 0 and 4.
        new Debris(this, x, y, (float) (Math.random() * 4f), 5f);
        new Debris(this, x, y, (float) (Math.random() * -4), 4f);

        new Debris(this, x, y, 3.5f, (float)(Math.random() + 3f));
        new Debris(this, x, y, (float)(Math.random() - 1.25f), 3.5f);
        new Debris(this, x, y, (float) (Math.random() + 3f), 2f);
        new Debris(this, x, y, (float)(Math.random() - 1.5f), 2f);
        new Debris(this, x, y, 2f, (float)(Math.random() + 3f));
        new Debris(this, x, y, -2f, (float)(Math.random()));

    }

    /**
     * Adds to the main stage first, then sets the position in that stage's coordinates.
     */
    public void placeActor(Actor actor, float x, float y) {
        addToMainStage(actor);
        actor.setX(x);
        actor.setY(y);
    }

    /**
     * Override this to provide transition actions
     *
     * @param action
     */
    @Override
    public void onTransition(String action) {
        // build_level fires two seconds after construction and builds the level before the wait
        // image goes.
        if (action.equals("build_level")) {
            initLevel();
            removeTopActor(loadingImage);
        } else if (action.equals("resumelevel2") && state != 4) {
            // A pause opened again within the slide keeps its dialog.
            hideMenu();
        }
    }

    // Choose a type of projectile
    public void selectWeapon(int type) {

        // Type 1 always succeeds. Types 2 to 4 need ammo and otherwise return with buttons and
        // weaponType unchanged, and any other number is ignored.
        if (type == 1) {
            rockButton.setActive(true);
            smallRocksButton.setActive(false);
            fireStoneButton.setActive(false);
            cannonButton.setActive(false);
            player.weaponType = 1;
        } else if (type == 3) {
            if (player.getFireStonesLeft() > 0) {
                rockButton.setActive(false);
                smallRocksButton.setActive(false);
                fireStoneButton.setActive(true);
                cannonButton.setActive(false);
            } else {
                return;
            }
            player.weaponType = 3;
        } else if (type == 2) {
            // Choose multiple smaller rocks
            if (player.getStonesLeft() > 0) {
                rockButton.setActive(false);
                smallRocksButton.setActive(true);
                fireStoneButton.setActive(false);
                cannonButton.setActive(false);
            } else {
                return;
            }
            player.weaponType = 2;
        } else if (type == 4) {
            if (player.getCannonballsLeft() > 0) {
                rockButton.setActive(false);
                smallRocksButton.setActive(false);
                fireStoneButton.setActive(false);
                cannonButton.setActive(true);
                player.weaponType = 4;
            } else {
                return;
            }

        }
    }

    /**
     * Play and load a new music track
     *
     * @param musicName
     */
    public void playMusic(String musicName) {
        // Only starts loading; playback begins in onUpdate once the sound manager finishes.
        this.musicName = musicName;
        CatapultGame.soundManager.loadMusic(musicName);
    }

    /**
     * Add coins to the coin counter
     *
     * @param amount
     */
    public void addCoins(int amount) {
        // The coin counter is created with the player in loadPlayerAndFinish.
        coinCounter.addScore(amount);
        // The coin sound plays only when sound is enabled, but the count rises either way.
        if (CatapultGame.soundEnabled) {
            CatapultGame.soundManager.playSound("coin.ogg");
        }
    }

    /**
     * Add a new actor to the main stage.
     *
     * @param actor
     */
    @Override
    public void addToMainStage(Actor actor) {
        // Goes straight to the main stage, which tile layers and placeActor use.
        mainStage.addActor(actor);
    }

    @Override
    public void dispose() {


        // A track still loading, with musicPlaying false, is neither paused nor unloaded here.
        if (musicName != null) {
            if (musicPlaying) {
                CatapultGame.soundManager.pauseMusic(musicName);
                CatapultGame.soundManager.unloadMusic(musicName);
            }
        }


        // Each resource is checked for null because the screen can be disposed during the loading
        // delay, before initLevel has made it.
        if (world != null) {
            world.dispose();
        }
        if (coinCounter != null) {
            coinCounter.releaseSkin();
        }

        if (levelCompletePanel != null) {
            levelCompletePanel.releaseSkin();
        }
        if (player != null) {
            player.releaseEffect();
        }
        if (debugRenderer != null) {
            debugRenderer.dispose();
        }

        // The map and skin are built with the level, so a screen left during the loading delay
        // has none.
        if (tiledMap != null) {
            tiledMap.dispose();
        }
        if (skin != null) {
            skin.dispose();
        }
        super.dispose();
    }

    /**
     * Resume the game if it was paused
     */
    public void resumeGame() {
        // Ignored within two updates of a pause or one update of a previous resume.
        if (!cooldown && !transitioning) {
            // Short cooldown before the pause menu can be opened again
            cooldown = true;
            // The dialog starts hiding now; hideMenu removes it from the top stage half a second
            // later.
            pauseDialog.hide();
            // The panel leaves the top stage once its slide has ended.
            scheduleTransition("resumelevel2", 0.5f);
            showHud();
            // Event 6 goes out before state returns to 1.
            dispatchEvent(6);
            state = STATE_RUNNING;
            resumeMusic();
        }

    }

    /**
     * Leave the level for the store
     */
    public void leaveLevel() {
        // Saves before dispatching 2, so leaving keeps the coins and ammo counts reached so far.
        saveStats();
        // The controller takes event 2 as leaving the level.
        dispatchEvent(2);

    }

    public String getMusicName() {
        return musicName;
    }

    public World getWorld() {
        return world;
    }

    private boolean built = false;

    /**
     * Shows the level end dialog with the collected coins and saves the stats
     */
    public void showLevelComplete() {
        // Runs at most once and never after game over; unlike gameOver it dispatches no event,
        // leaving that to the panel's button.
        if (state != STATE_ENDED && state != 3) {
            state = 3;
            addToTopStage(levelCompletePanel);
            levelCompletePanel.show();
            // The reward is the coin counter's total, which includes the coins carried in from
            // saved progress.
            levelCompletePanel.setReward(coinCounter.getScore());
            saveStats();
            pauseMusic();
            hideHud();
        }
    }

    public AttackCat getPlayer() {
        return player;
    }

    public TiledMap getTiledMap() {
        return tiledMap;
    }

    @Override
    public boolean keyDown(int keycode) {
        // The move controls and the player exist only after initLevel, so the arrows are ignored
        // during the loading delay.
        if (keycode == Input.Keys.LEFT && moveControls != null) {
            moveControls.isLeftPressed();
            moveControls.isRightPressed();
        }
        // The right arrow gives one push of the same torque as holding the on-screen right
        // control.
        if (keycode == Input.Keys.RIGHT && player != null) {
            player.applyTorque(true, false);
        }

        return super.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {

        // Escape or Android back button opens the pause menu
        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
            // pauseDialog is null before the build, so Escape and Back do nothing during the
            // loading delay.
            if (pauseDialog != null) {
                if (CatapultGame.soundEnabled) {
                    CatapultGame.soundManager.playSound("click.ogg");
                }
                // The click sound plays even when showPauseMenu then does nothing.
                showPauseMenu(true);
            }
        }


        return super.keyUp(keycode);
    }

    /**
     * Writes coins, remaining ammo counts and points to saved progress. Restart, leaving, gameOver
     * and showLevelComplete all call it. It needs the player and coin counter built.
     */
    public void saveStats() {
        // Player and coinCounter must exist; calling this before the build fails.
        CatapultGame.progress.setCoins(coinCounter.getScore());
        CatapultGame.progress.setStones(player.getStonesLeft());
        CatapultGame.progress.setFireStones(player.getFireStonesLeft());
        CatapultGame.progress.setCannonballs(player.getCannonballsLeft());
        CatapultGame.progress.setPoints(player.getPoints());
    }

    public Random getRandom() {
        return random;
    }

    @Override
    public void pause() {
        // A system pause during play opens the pause menu, so the game is paused when the app
        // returns.
        if (built) {
            // Pause if the game is running
            if (state == STATE_RUNNING) {
                pauseByUser();
            }
        }

        super.pause();
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // After each frame the main batch colour is set back to opaque white, so a tint from
        // drawing does not carry into the next frame.
        mainStage.getBatch().setColor(1f, 1f, 1f, 1f);
    }

    @Override
    public void resume() {
        // Play does not restart here; the level stays in state 4 until the pause dialog's resume
        // event.
        super.resume();

    }

}
