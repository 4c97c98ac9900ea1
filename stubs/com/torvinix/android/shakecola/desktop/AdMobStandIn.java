// Stand-in for AdMob's full-screen ad and Facebook's share, which are not rebuilt here:
// each call only logs what the phone build would show or share.
package com.torvinix.android.shakecola.desktop;

import com.badlogic.gdx.Gdx;
import com.torvinix.gdx.helper.IAdMobListener;

public class AdMobStandIn implements IAdMobListener {
	@Override
	public void showFirstFullScreen() {
		Gdx.app.log("Ads", "full-screen ad would show");
	}

	@Override
	public void shareFacebook(String text) {
		Gdx.app.log("Ads", "Facebook share: " + text);
	}
}
