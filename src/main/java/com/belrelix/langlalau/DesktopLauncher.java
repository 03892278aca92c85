/*
 * Sets the storage folder, hands any command-line login to AutoPro, then opens a 60 fps window at
 * the saved resolution and runs the game.
 */
package com.belrelix.langlalau;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.boot.GameM;

import dnd.AutoPro;
import dnd.Binary;

/**
 * Starts the game window. AccountManagerLauncher passes "user pass", which fill the login form.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        // This must come first, because the resolution read below is looked up under
        // Binary.storagePath.
        AccountManagerLauncher.initBinaryStoragePath();
        if (args.length >= 2) {
            // With fewer than two arguments the saved login keeps its empty defaults.
            AutoPro.savedUser = args[0];
            AutoPro.savedPassword = args[1];
        }
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        short[] size = Binary.loadScreenResolutionArray();
        config.setWindowedMode(size[0], size[1]);
        config.setForegroundFPS(60);
        new Lwjgl3Application(GameM.getAppListener(), config);
    }
}
