/*
 * Runs the game's lifecycle and moves the player between screens. create queues a texture atlas,
 * music, sounds and a FreeType font on an AssetManager, and render polls that manager each frame;
 * once everything has loaded, the atlas and font go into static fields and the main menu appears.
 * Each screen is built fresh when shown and given a listener whose integer event codes choose the
 * next screen, which screen to dispose, and which codes to pass on to the navigator. The static
 * atlas, batch, font, soundManager, progress and soundEnabled are shared with screens and actors,
 * so no screen may be created before loading finishes.
 */
package com.talsavo.thecatapultgame;

import app.panels.MainMenuScreen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.utils.I18NBundle;
import com.game.stage.StageGame;
import com.talsavo.thecatapultgame.data.PlayerProgress;
import com.talsavo.thecatapultgame.level.CoinWallet;
import com.talsavo.thecatapultgame.level.LevelScreen;
import com.talsavo.thecatapultgame.level.StoreScreen;
import com.talsavo.thecatapultgame.menu.SoundManager;

import java.util.Locale;

/**
 * Also receives the platform's pause, resume and ad callbacks, registered in the constructor; all
 * three handlers here are empty.
 */
public class CatapultGame extends Game implements GameCallback {
    /**
     * Null until loadAssets runs after the asset queue finishes.
     */
    public static TextureAtlas atlas;
    public static SpriteBatch batch;
    public static PlayerProgress progress;
    public static BitmapFont font;
    public static SoundManager soundManager;
    /**
     * Checked before menu music, level ambience and actor sound effects are started.
     */
    public static boolean soundEnabled = true;
    /**
     * The level being played; a restart reuses it, and unlockNextLevel adds one to it.
     */
    public int currentLevel;
    public ScreenNavigator navigator;
    public PlatformServices platform;
    public NetworkStatus networkStatus;
    public MainMenuScreen mainMenuScreen;
    public StoreScreen levelSelectScreen;
    /**
     * True from create until assets.update() first reports completion, which makes render poll the
     * asset manager.
     */
    private boolean loading = false;
    private AssetManager assets;
    private I18NBundle bundle;
    private LevelScreen levelScreen;
    private String atlasPath;
    private CoinWallet storeScreen;

    /**
     * Registers this game as the platform's callback right away, so platform must not be null.
     */
    public CatapultGame(ScreenNavigator navigator, PlatformServices platform, NetworkStatus networkStatus) {
        this.navigator = navigator;
        this.platform = platform;
        this.platform.setCallback(this);
        this.networkStatus = networkStatus;
    }

    /**
     * Runs once, from render; the keys passed to get must match the ones queued in create, or the
     * AssetManager throws.
     */
    private void loadAssets() {
        atlas = assets.get(atlasPath, TextureAtlas.class);
        font = assets.get("font40.ttf", BitmapFont.class);
        showMainMenu();
    }

    @Override
    public void onPause() {
    }

    /**
     * Stops the menu music, builds a LevelScreen named "level" plus the index (index 3 gives
     * "level3"), and plays forest ambience only if the screen has no music of its own and sound is
     * on.
     */
    public void startLevel(int index) {
        soundManager.stopMusic("music1.ogg");
        currentLevel = index;
        if (index == 1) {
            levelScreen = new LevelScreen("level1");
        } else if (index == 2) {
            levelScreen = new LevelScreen("level2");
        } else {
            levelScreen = new LevelScreen("level" + index);
        }
        if (levelScreen.getMusicName() == null && soundEnabled) {
            levelScreen.playMusic("forestSound.ogg");
        }
        setScreen(levelScreen);
        levelScreen.setListener(new StageGame.Listener() {
            @Override
            public void onEvent(int code) {
                // Code 1 restarts: it disposes the current screen and calls startLevel again with
                // the same currentLevel, which builds a fresh screen. Codes 4, 5, 6 and 7 only
                // reach the navigator and leave the level running.
                if (code == 1) {
                    navigator.navigate(2);
                    navigator.navigate(4);
                    disposeLevel();
                    startLevel(currentLevel);
                } else if (code == 2) {
                    navigator.navigate(4);
                    disposeLevel();
                    showStore();
                } else if (code == 3) {
                    // Reads currentLevel, so clearing level 4 unlocks level 5 before the store is
                    // shown.
                    unlockNextLevel();
                    navigator.navigate(4);
                    navigator.navigate(1);
                    disposeLevel();
                    showStore();
                } else if ((code == 4) || (code == 5) || (code == 7)) {
                    navigator.navigate(1);
                } else if (code == 6) {
                    navigator.navigate(2);
                }
            }
        });
        navigator.navigate(3);
    }

    @Override
    public void onAdEvent(String eventName, int value) {

    }

    public void exitGame() {
        Gdx.app.exit();
    }

    @Override
    public void create() {
        // The viewport size is set before any screen or stage is created.
        StageGame.setViewportSize(800, 480);
        batch = new SpriteBatch();
        // Lets screens handle the Android back key instead of having it close the app.
        Gdx.input.setCatchBackKey(true);
        bundle = I18NBundle.createBundle(Gdx.files.internal("MyBundle"), Locale.getDefault());
        atlasPath = "images/pack.atlas";
        // Set before queuing, so the first render call already starts polling the queue.
        loading = true;
        assets = new AssetManager();
        assets.load(atlasPath, TextureAtlas.class);
        assets.load("musics/music1.ogg", Music.class);
        assets.load("sounds/fail.ogg", Sound.class);
        assets.load("sounds/click.ogg", Sound.class);
        assets.load("sounds/hitEnemy.ogg", Sound.class);
        assets.load("sounds/coin.ogg", Sound.class);
        assets.load("sounds/tintong.ogg", Sound.class);
        assets.load("sounds/throw.ogg", Sound.class);
        assets.load("sounds/dropBomb.ogg", Sound.class);
        assets.load("sounds/zombie_attack.ogg", Sound.class);
        assets.load("sounds/stoneCrash.ogg", Sound.class);
        assets.load("sounds/smallStoneCrash0.ogg", Sound.class);
        assets.load("sounds/fly.ogg", Sound.class);
        assets.load("sounds/smallStoneCrash1.ogg", Sound.class);
        assets.load("sounds/addHealth.ogg", Sound.class);
        assets.load("sounds/explosion_bomb1.ogg", Sound.class);
        assets.load("sounds/magicHit2.ogg", Sound.class);
        assets.load("sounds/stoneHit.ogg", Sound.class);
        assets.load("sounds/arrowHit.ogg", Sound.class);
        assets.load("sounds/swing.ogg", Sound.class);
        // The FreeType loaders are registered before the ".ttf" BitmapFont is queued, because
        // AssetManager.load looks up a loader for the type and suffix when it is called.
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        assets.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        assets.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
        FreetypeFontLoader.FreeTypeFontLoaderParameter fontParameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        // "font40.ttf" is only the asset key that loadAssets reads back; the real file is
        // fonts/GAGALIN.ttf, rasterised at size 50.
        fontParameter.fontFileName = "fonts/GAGALIN.ttf";
        fontParameter.fontParameters.size = 50;
        assets.load("font40.ttf", BitmapFont.class, fontParameter);
        // Created while loading is still in progress; SoundManager is handed the manager itself
        // rather than loaded sounds.
        soundManager = new SoundManager(assets);
        progress = new PlayerProgress();
    }

    public void showMainMenu() {
        mainMenuScreen = new MainMenuScreen();
        setScreen(mainMenuScreen);
        // Code 1 opens the store and disposes the menu; code 2 quits the app.
        mainMenuScreen.setListener(new StageGame.Listener() {
            @Override
            public void onEvent(int code) {
                if (code == 1) {
                    // The store becomes the current screen before the menu is disposed, so the
                    // menu is never disposed while it is still showing.
                    showStore();
                    disposeMainMenu();
                } else if (code == 2) {
                    exitGame();
                }
            }
        });
    }

    /**
     * Disposing the asset manager releases the atlas, font, music and sounds it loaded; the
     * shared batch goes with them.
     */
    @Override
    public void dispose() {
        // Releases every asset the manager loaded, then the shared batch, then hands off to
        // Game.dispose.
        assets.dispose();
        batch.dispose();
        super.dispose();
    }

    public void disposeMainMenu() {
        mainMenuScreen.dispose();
        mainMenuScreen = null;
    }

    /**
     * Creates a new CoinWallet screen from the platform and network status, sends navigator codes
     * 2 and then 7, and starts the menu music when sound is on.
     */
    public void showStore() {
        storeScreen = new CoinWallet(platform, networkStatus);
        setScreen(storeScreen);
        navigator.navigate(2);
        storeScreen.setListener(new StageGame.Listener() {
            @Override
            public void onEvent(int code) {
                // Only codes 1 and 2 leave the store and reach disposeStore; codes 3, 4 and 6 are
                // passed to the navigator and return, and any other code is ignored. For example,
                // code 2 shows level select, then disposes the store.
                if (code == 1) {
                    showMainMenu();
                } else if (code == 2) {
                    showLevelSelect();
                } else if (code == 6) {
                    navigator.navigate(8);
                    return;
                } else if (code == 3) {
                    navigator.navigate(5);
                    return;
                } else if (code == 4) {
                    navigator.navigate(6);
                    return;
                } else {
                    return;
                }
                disposeStore();
            }
        });
        if (soundEnabled) {
            // The name is given without the "musics/" prefix it was queued under in create.
            soundManager.playMusic("music1.ogg", true);
        }
        navigator.navigate(7);
    }

    public void showLevelSelect() {
        levelSelectScreen = new StoreScreen();
        setScreen(levelSelectScreen);
        navigator.navigate(2);
        levelSelectScreen.setListener(new StageGame.Listener() {
            @Override
            public void onEvent(int code) {
                if (code == 1) {
                    showStore();
                } else if (code == 2) {
                    // The selected level is read before hideLevelSelect disposes the screen and
                    // nulls the field; reversing the order would dereference null.
                    startLevel(levelSelectScreen.getSelectedItem());
                } else if (code == 3) {
                    navigator.navigate(5);
                    return;
                } else if (code == 4) {
                    navigator.navigate(6);
                    return;
                } else {
                    return;
                }
                hideLevelSelect();
            }
        });
        if (soundEnabled) {
            soundManager.playMusic("music1.ogg", true);
        }
    }

    /**
     * Must run only while a level-select screen exists, because it dereferences the field before
     * nulling it; the same holds for disposeStore and disposeLevel.
     */
    public void hideLevelSelect() {
        levelSelectScreen.dispose();
        levelSelectScreen = null;
        navigator.navigate(2);
    }

    public void disposeStore() {
        storeScreen.dispose();
        storeScreen = null;
    }

    public void disposeLevel() {
        levelScreen.dispose();
        levelScreen = null;
    }

    /**
     * Only ever raises the stored level. With 5 unlocked, clearing level 2 gives 3, which is not
     * greater than 5, so nothing changes; clearing level 5 stores 6.
     */
    public void unlockNextLevel() {
        int unlocked = progress.getUnlockedLevel();
        int nextLevel = currentLevel + 1;
        if (nextLevel > unlocked) {
            progress.setUnlockedLevel(nextLevel);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void render() {
        // switch to the main menu once all queued assets have finished loading
        if (loading) {
            // update() loads the next chunk of the queue and returns true once all of it is
            // loaded. The flag is cleared first, so loadAssets runs exactly once.
            if (assets.update()) {
                loading = false;
                loadAssets();
            }
        }
        // Renders the current screen; before the main menu is set there is none, so only loading
        // happens.
        super.render();
    }
}
