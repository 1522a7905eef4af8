package com.talsavo.thecatapultgame.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.talsavo.thecatapultgame.CatapultGame;
import com.talsavo.thecatapultgame.NetworkStatus;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The desktop start: an 800x480 window running the game, with the ad service stand-in as its
 * navigator and platform.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Catapult");
        config.setWindowedMode(800, 480);
        NetworkStatus network = DesktopLauncher::isNetworkConnected;
        AdServiceStandIn ads = new AdServiceStandIn(network);
        new Lwjgl3Application(new CatapultGame(ads, ads, network), config);
    }

    /**
     * True while a network interface other than the loopback one is up.
     */
    private static boolean isNetworkConnected() {
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nic.isUp() && !nic.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            return false;
        }
        return false;
    }
}
