/*
 * Plays, loads and controls sounds and music through a shared AssetManager, adding the prefix
 * "sounds/" or "musics/" to each name.
 */
package com.talsavo.thecatapultgame.menu;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class SoundManager {

    private AssetManager assetManager;

    public SoundManager(AssetManager manager) {
        this.assetManager = manager;
    }

    public void playSound(String sound) {
        // AssetManager.get throws if the asset is not loaded, so each sound must be loaded
        // beforehand.
        assetManager.get("sounds/" + sound, Sound.class).play();
    }

    public void playMusic(String music, boolean isLooping) {
        Music m = assetManager.get("musics/" + music, Music.class);
        m.setLooping(isLooping);
        m.play();
    }

    /**
     * loadMusic() only queues the asset; keep calling this each frame until it returns true before
     * playing.
     */
    public boolean updateAssets() {
        return assetManager.update();
    }

    public void stopMusic(String music) {
        Music m = assetManager.get("musics/" + music, Music.class);
        m.stop();
    }

    public void pauseMusic(String music) {
        Music m = assetManager.get("musics/" + music, Music.class);
        m.pause();
    }

    public void loadMusic(String music) {
        assetManager.load("musics/" + music, Music.class);
    }

    public void unloadMusic(String music) {
        assetManager.unload("musics/" + music);
    }
}
