/*
 * Lets the game ask its platform for a full-screen ad or a text share.
 */
package com.torvinix.gdx.helper;

public interface IAdMobListener {
	public void showFirstFullScreen();
	public void shareFacebook(String text);
}
