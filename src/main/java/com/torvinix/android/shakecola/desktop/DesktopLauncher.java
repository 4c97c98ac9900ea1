/*
 * Starts the game in a desktop window through the LWJGL3 backend, sized from the game's width and
 * height constants cut to whole pixels, with AdMobStandIn as its ads listener.
 */
package com.torvinix.android.shakecola.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.torvinix.android.shakecola.MainGdxGame;

public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode((int) MainGdxGame.GAME_WIDTH, (int) MainGdxGame.GAME_HEIGHT);
		new Lwjgl3Application(new MainGdxGame(new AdMobStandIn()), config);
	}
}
