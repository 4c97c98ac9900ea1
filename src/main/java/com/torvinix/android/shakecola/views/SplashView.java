/*
 * Shows one texture on a white background for two seconds, then asks the game to switch to its
 * game view. The batch takes the game camera's projection once, in the constructor, so the texture
 * is drawn in game units. Hiding the view disposes the batch, so render must not run on it
 * afterwards.
 */
package com.torvinix.android.shakecola.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.torvinix.android.shakecola.MainGdxGame;

public class SplashView implements Screen {
	private static final float SPLASH_TIME_LIMIT = 2f;
	
	private SpriteBatch batch;
	private float splash_time;
	
	private MainGdxGame main;
	
	public SplashView(MainGdxGame mainGame)
	{
		main = mainGame;
		
		batch = new SpriteBatch();
		batch.setProjectionMatrix(main.getCamera().combined);
		
		splash_time = 0f;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		batch.begin();
		batch.draw(main.getTexture(3), 0, 0);
		batch.end();
		
		// hand over to the game once the splash has shown long enough
		splash_time += delta;
		// At 60 frames a second the switch comes after about 120 frames; the image is drawn before
		// the check, so the frame that crosses the limit still shows it.
		if(splash_time >= SPLASH_TIME_LIMIT)
		{
			main.setGameView();
		}
	}

	@Override
	public void resize(int width, int height) {
	}
	
	@Override
	public void show() {
	}

	@Override
	public void hide() {
		// nothing shows the splash again
		dispose();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
	
	@Override
	public void dispose() {
		batch.dispose();
	}
}
