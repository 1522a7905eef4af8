package com.talsavo.thecatapultgame.desktop;

import com.badlogic.gdx.Gdx;
import com.talsavo.thecatapultgame.GameCallback;
import com.talsavo.thecatapultgame.NetworkStatus;
import com.talsavo.thecatapultgame.PlatformServices;
import com.talsavo.thecatapultgame.ScreenNavigator;

/**
 * Stand-in for the phone's ad service and its screen navigator, which cannot be had on the
 * desktop. Navigation codes are only logged. A rewarded video counts as watched at once while the
 * network is up: the last registered callback hears of it, and the ad reads as ready until it is
 * hidden. With no network nothing happens, so the store shows its own error.
 */
public class AdServiceStandIn implements ScreenNavigator, PlatformServices {

    private final NetworkStatus network;
    private GameCallback callback;
    private boolean watched = false;

    public AdServiceStandIn(NetworkStatus network) {
        this.network = network;
    }

    @Override
    public void navigate(int code) {
        Gdx.app.log("AdServiceStandIn", "navigate " + code);
    }

    @Override
    public void setCallback(GameCallback gameCallback) {
        callback = gameCallback;
    }

    @Override
    public boolean isAdReady() {
        return watched;
    }

    @Override
    public void showAd() {
        if (network.isNetworkConnected()) {
            watched = true;
            callback.onAdEvent("rewarded", 1);
        }
    }

    @Override
    public void hideAd() {
        watched = false;
    }

    @Override
    public boolean isConnected() {
        return watched;
    }
}
