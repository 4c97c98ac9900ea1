/*
 * Shows the game screen and turns device input into GameController calls. During Play each render
 * samples the accelerometer, then calls the controller's update and draws. In Begin it draws the
 * title layout (bubbles, bottle, logo, start and share buttons); in Play and Win it draws the
 * fill, bubbles, bottle and hand. Touches are mapped from screen pixels to world units and sent to
 * grab, move and release, and in Begin they also drive the two buttons. The start button runs a
 * fade whose end starts the round and the music, and restart brings the faded title sprites back
 * to full alpha.
 */
package com.torvinix.android.shakecola.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.torvinix.android.shakecola.MainGdxGame;
import com.torvinix.android.shakecola.MainGdxGame.SoundSFX;
import com.torvinix.android.shakecola.controllers.GameController;
import com.torvinix.android.shakecola.controllers.GameController.GameState;
import com.torvinix.gdx.helper.TweetAnimation;
import com.torvinix.gdx.helper.TweetAnimationListener;

public class GameView implements Screen, InputProcessor {
	// sprites
	private Sprite spCola;
	private Sprite spColaEmpty;
	private Sprite spBgBubble;
	private Sprite spBgCola;
	private Sprite spHand;
	private Sprite spLogo;
	private Sprite spStartUp;
	private Sprite spStartDown;
	private Sprite spFacebookUp;
	private Sprite spFacebookDown;
	private SpriteBatch batch;
	
	/**
	 * This is the centre of a 416 by 640 area matching the background regions. It is set before
	 * the controller is built because the controller's constructor reads it.
	 */
	private float midX;
	private float midY;
	
	/**
	 * The current and previous accelerometer samples; the touch methods use their own local x and
	 * y instead.
	 */
	private float x, y, z, last_x, last_y, last_z;
	/**
	 * The change in the x+y+z sum, divided by the frame delta, must exceed 900. At 60 fps (delta
	 * about 0.0167), that needs a sum change above about 15.
	 */
	private static final float SHAKE_THRESHOLD = 900;
	private static final float SHAKE_TIME_LIMIT = 0.1f;
	
	/**
	 * Set when a touch starts on a button, so a release only activates the button if the press
	 * also began there; each flag also selects the pressed sprite.
	 */
	private boolean isStartDown;
	private boolean isFacebookDown;
	
	private float shake_time;
	
	private TweetAnimation animStartGame;
	
	private GameController ctrl;
	private MainGdxGame main;
	
	public MainGdxGame getMain()
	{
		return main;
	}
	
	public float getMidX()
	{
		return midX;
	}
	
	public float getMidY()
	{
		return midY;
	}
	
	public GameView(MainGdxGame mainGame)
	{
		main = mainGame;
		
		batch = new SpriteBatch();
		batch.setProjectionMatrix(main.getCamera().combined);
		
		// initialize main drawing variables
		midX = 208f;
		midY = 320f;
		
		ctrl = new GameController(this);
		
		isStartDown = false;
		isFacebookDown = false;		
		shake_time = 0f;
		
		
		// init cola bottle
		spCola = new Sprite(new TextureRegion(main.getTexture(0), 0, 0, 137, 485));
		
		spColaEmpty = new Sprite(new TextureRegion(main.getTexture(0), 137, 0, 137, 485));
		
		// init background bubbles
		spBgBubble = new Sprite(new TextureRegion(main.getTexture(1), 0, 0, 416, 640));
		
		// init background cola
		spBgCola = new Sprite(new TextureRegion(main.getTexture(1), 416, 0, 416, 681));
		
		// init hand
		spHand = new Sprite(new TextureRegion(main.getTexture(2), 284, 318, 82, 84));
		
		// init logo
		spLogo = new Sprite(new TextureRegion(main.getTexture(2), 0, 0, 366, 318));
		// Uses integer division: 366 / 2 is 183, so the logo x is 208 - 183 = 25. The buttons
		// below use 208 - 140 = 68.
		spLogo.setPosition(midX - 366 / 2, 260);
		
		// init start button
		spStartUp = new Sprite(new TextureRegion(main.getTexture(2), 0, 318, 280, 72));
		spStartUp.setPosition(midX - 280 / 2, 100);
		spStartDown = new Sprite(new TextureRegion(main.getTexture(2), 0, 390, 280, 72));
		spStartDown.setPosition(midX - 280 / 2, 100);
		
		// init facebook
		spFacebookUp = new Sprite(new TextureRegion(main.getTexture(2), 0, 462, 280, 72));
		spFacebookUp.setPosition(midX - 280 / 2, 20);
		spFacebookDown = new Sprite(new TextureRegion(main.getTexture(2), 0, 534, 280, 72));
		spFacebookDown.setPosition(midX - 280 / 2, 20);
		
		// init start game animation
		animStartGame = new TweetAnimation(1.0f, 0f, 1.0f, TweetAnimation.TweetType.Alpha);
		// The render loop reads this fade's progress to set the title sprites' alpha, and its end
		// callback is what leaves Begin.
		animStartGame.setOnAnimationListener(new TweetAnimationListener(){

			@Override
			public void onAnimationStart() {}

			@Override
			public void onAnimationEnd() {
				ctrl.startGame();
				main.getGameMusic().play();
			}
		});
	}
	
	/**
	 * The start fade leaves the title sprites at whatever alpha it last set, so they must be
	 * restored before the next Begin screen.
	 */
	public void restart()
	{
		spLogo.setAlpha(1f);
		spStartUp.setAlpha(1f);
		spStartDown.setAlpha(1f);
		spFacebookUp.setAlpha(1f);
		spFacebookDown.setAlpha(1f);
	}
	
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Gdx is auto remake Pixel base grid, so it needs to fit
		float x = main.getOffset() + screenX * main.getWidth() / Gdx.graphics.getWidth();
		float y = main.getHeight() - screenY * main.getHeight() / Gdx.graphics.getHeight();
		
		// The controller ignores this outside Play, so on the title screen it has no effect.
		ctrl.grab(x, y);
		
		if(ctrl.getState() == GameState.Begin)
		{
			if(spStartUp.getBoundingRectangle().contains(x, y))
			{
				isStartDown = true;
			}
			if(spFacebookUp.getBoundingRectangle().contains(x, y))
			{
				isFacebookDown = true;
			}
		}
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Gdx is auto remake Pixel base grid, so it needs to fit
		float x = main.getOffset() + screenX * main.getWidth() / Gdx.graphics.getWidth();
		float y = main.getHeight() - screenY * main.getHeight() / Gdx.graphics.getHeight();
		
		// release also acts only in Play. In Begin both button flags are cleared after every lift,
		// so a later press must start on a button again.
		ctrl.release();
		if(ctrl.getState() == GameState.Begin)
		{
			if(spStartUp.getBoundingRectangle().contains(x, y) && isStartDown)
			{
				main.playSFX(SoundSFX.Button);
				animStartGame.start();
			}
			if(spFacebookUp.getBoundingRectangle().contains(x, y) && isFacebookDown)
			{
				main.playSFX(SoundSFX.Button);
				main.getAds().shareFacebook("Let's shake it, shake it, shake it");
			}
			
			isStartDown = false;
			isFacebookDown = false;
		}
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// Gdx is auto remake Pixel base grid, so it needs to fit
		float x = main.getOffset() + screenX * main.getWidth() / Gdx.graphics.getWidth();
		float y = main.getHeight() - screenY * main.getHeight() / Gdx.graphics.getHeight();
		// Each drag event moves the bottle and supplies the step size used for drag shaking.
		ctrl.move(x, y);
		return true;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if(ctrl.getState() == GameState.Play)
		{
			// set shake time limit
			shake_time += delta;
			// The accelerometer is sampled once per 0.1 s of accumulated time, but the test
			// divides by the current frame's delta, not by that interval.
			if(shake_time >= SHAKE_TIME_LIMIT)
			{
				// reset shake time
				shake_time = 0f;
				
				// shake detection
				x = Gdx.input.getAccelerometerX();
				y = Gdx.input.getAccelerometerY();
				z = Gdx.input.getAccelerometerZ();
				
				// shake is much more force, much more speed = high delta
				if((Math.abs(x + y + z - last_x - last_y - last_z) / delta) > SHAKE_THRESHOLD)
				{
					// The controller ignores shake and unshake while the bottle is held.
					ctrl.shake();
				}
				else
				{
					ctrl.unshake();
				}
				
				// last_x, last_y and last_z start at zero, so the first sample is compared against
				// a zero sum.
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}
		
		// update game objects status
		ctrl.update(delta);
		
		// draw game objects
		batch.begin();
		
		// The controller update runs before drawing, so the drawn state and positions are this
		// frame's.
		if(ctrl.getState() == GameState.Begin)
		{
			// bg bubbles
			for(Vector2 pos : ctrl.getBgBubblePositions())
			{
				spBgBubble.setPosition(pos.x, pos.y);
				spBgBubble.draw(batch);
			}
			
			// cola bottle
			spCola.setPosition(ctrl.getColaPosition().x, ctrl.getColaPosition().y);
			spCola.draw(batch);
			
			// logo
			if(animStartGame.getIsStart())
			{
				// Alpha follows the fade while it runs. The controller leaves Begin only in the
				// end callback, so the whole fade is drawn in this branch.
				float progress = animStartGame.getProgress(delta);
				spLogo.setAlpha(progress);
				spStartUp.setAlpha(progress);
				spStartDown.setAlpha(progress);
				spFacebookUp.setAlpha(progress);
				spFacebookDown.setAlpha(progress);
			}			
			spLogo.draw(batch);
			
			// render start button
			Sprite sp;
			if(isStartDown)
				sp = spStartDown;
			else
				sp = spStartUp;
			sp.draw(batch);
			
			// render facebook share
			if(isFacebookDown)
				sp = spFacebookDown;
			else
				sp = spFacebookUp;
			sp.draw(batch);
		}
		else
		{
			// cola bg
			spBgCola.setPosition(ctrl.getBgColaPosition().x, ctrl.getBgColaPosition().y);
			// The fill is drawn before the bubbles so the bubbles appear over it.
			spBgCola.draw(batch);
			
			// bg bubbles
			for(Vector2 pos : ctrl.getBgBubblePositions())
			{
				spBgBubble.setPosition(pos.x, pos.y);
				spBgBubble.draw(batch);
			}
			
			// cola bottle
			Sprite sp = spCola;
			// Win shows the empty bottle until the fill drains and the state returns to Begin.
			if(ctrl.getState() == GameState.Win)
				sp = spColaEmpty;
			sp.setPosition(ctrl.getColaPosition().x, ctrl.getColaPosition().y);
			sp.draw(batch);
			
			// The hint hand is hidden while a finger holds the bottle.
			if(!ctrl.isGrab())
			{
				// hand
				spHand.setPosition(ctrl.getHandPosition().x, ctrl.getHandPosition().y);
				spHand.draw(batch);
			}
		}
		
		
		batch.end();
	}

	@Override
	public void resize(int width, int height) {
	}
	
	@Override
	public void show() {
		Gdx.input.setInputProcessor(this);
	}

	@Override
	public void hide() {
		// Clears the processor so touches stop reaching this screen while it is hidden.
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void pause() {
		// Music is paused and resumed only outside Begin; before the first round it has not been
		// played yet.
		if(ctrl.getState() != GameState.Begin)
			main.getGameMusic().pause();
	}

	@Override
	public void resume() {
		if(ctrl.getState() != GameState.Begin)
			main.getGameMusic().play();
	}
	
	@Override
	public void dispose() {
		// The textures come from main and are not disposed here.
		batch.dispose();
	}
}
