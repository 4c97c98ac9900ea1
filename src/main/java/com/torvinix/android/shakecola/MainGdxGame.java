/*
 * Serves as the libGDX game entry point: create() loads the shared textures, font, sound effects
 * and looping music, and fits a camera to the device's aspect ratio at a fixed 640-unit height. It
 * then shows a splash screen while holding a prebuilt game view, which setGameView later switches
 * to. Screens reach the assets through index-based getters and playSFX. The ad listener passed to
 * the constructor is exposed through getAds. Asset fields stay null until create runs, and dispose
 * releases them before the base Game cleanup.
 */
package com.torvinix.android.shakecola;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Logger;
import com.torvinix.android.shakecola.views.GameView;
import com.torvinix.android.shakecola.views.SplashView;
import com.torvinix.gdx.helper.IAdMobListener;

public class MainGdxGame extends Game {
	
	public static final float GAME_WIDTH = 416.0f;
	public static final float GAME_HEIGHT = 640.0f;
	public static final float SOUND_VOLUME = 1.0f;
	//--------------------------------------------------------------------------
    //  VARIABLES 
    //--------------------------------------------------------------------------
	private OrthographicCamera camera;
	private float screenWidth;
	private float screenHeight;
	/**
	 * Horizontal shift that centres the 416-wide design area inside the visible width; it is
	 * negative when the screen is wider than GAME_WIDTH.
	 */
	private float offset;
	private GameView vGame;
	private Texture[] textures;
	private BitmapFont[] fonts;
	private Sound[] sounds;
	private Music muGame;
	private IAdMobListener admob;
	
	//--------------------------------------------------------------------------
    //  GETTER METHODS
    //--------------------------------------------------------------------------
	
	public Texture getTexture(int index) {
		// Index follows the load order in create: 0 sprite sheet, 1 bubble background, 2 UI, 3
		// splash; any other index throws.
		return textures[index];
	}
	
	public BitmapFont getFont(int index) {
		return fonts[index];
	}
	
	public OrthographicCamera getCamera() {
		return camera;
	}
	
	public float getWidth() {
		return screenWidth;
	}
	
	public float getHeight() {
		return screenHeight;
	}
	
	public float getOffset() {
		return offset;
	}
	
	public Music getGameMusic() {
		return muGame;
	}
	
	public enum SoundSFX {
		Button,
		Win,
		Ahh
	}
	
	public void playSFX(SoundSFX sound) {
		// Each enum constant maps to the sounds slot filled in create, so reordering the enum or
		// the load list means updating this switch.
		switch(sound) {
			case Win :
				sounds[1].play(SOUND_VOLUME);
				break;
			case Button :
				sounds[0].play(SOUND_VOLUME);
				break;
			case Ahh :
				sounds[2].play(SOUND_VOLUME);
				break;
		}
	}
	
	public IAdMobListener getAds() {
		return this.admob;
	}
	
	//--------------------------------------------------------------------------
    //  CLASS CONSTRUCTOR
    //--------------------------------------------------------------------------
	
	public MainGdxGame(IAdMobListener admob) {
		this.admob = admob;
	}
	
	//--------------------------------------------------------------------------
	//  METHODS
	//--------------------------------------------------------------------------
	public void setGameView() {
    	// vGame is built in create, so calling this before create passes a null screen.
    	this.setScreen(vGame);
    }
	
	@Override
	public void create() {		
		if (BuildConfig.DEBUG) {
			Gdx.app.setLogLevel(Logger.DEBUG);
		}
		// Scale the visible width to the screen's aspect ratio at a fixed game height
		float tempWidth = Gdx.graphics.getWidth();
		float tempHeight = Gdx.graphics.getHeight();
		float ratio = (tempWidth / tempHeight);
		// Example: a 1080x1920 screen gives ratio 0.5625 and a visible width of 360 units at
		// height 640.
		this.screenWidth = ratio * GAME_HEIGHT;
		this.screenHeight = GAME_HEIGHT;
		// Continuing the example, (416 - 360) / 2 = 28, so 28 units are cropped from each side.
		this.offset = (GAME_WIDTH - screenWidth) / 2;
				
		// Create initial orthographic camera for the games
		camera = new OrthographicCamera(this.screenWidth, this.screenHeight);
		// Camera x is screenWidth / 2 + offset, which always equals GAME_WIDTH / 2 = 208. The view
		// therefore stays centred on the design area whatever the aspect ratio; in the example it
		// spans x 28 to 388.
		camera.position.set((this.screenWidth / 2) + offset, this.screenHeight / 2, 0);
		camera.update();
		
		textures = new Texture[4];
		textures[0] = new Texture(Gdx.files.internal("sprite.png"));
		textures[0].setFilter(TextureFilter.Linear, TextureFilter.Linear);
		textures[1] = new Texture(Gdx.files.internal("bg_bubble.png"));
		textures[1].setFilter(TextureFilter.Linear, TextureFilter.Linear);
		textures[2] = new Texture(Gdx.files.internal("ui.png"));
		// UI and splash textures use Nearest for magnification and Linear for minification.
		textures[2].setFilter(TextureFilter.Linear, TextureFilter.Nearest);
		textures[3] = new Texture(Gdx.files.internal("splash.png"));
		textures[3].setFilter(TextureFilter.Linear, TextureFilter.Nearest);
		
		fonts = new BitmapFont[1];
		fonts[0] = new BitmapFont(Gdx.files.internal("fonts/test.fnt"), Gdx.files.internal("fonts/test.png"), false);
		fonts[0].setColor(Color.BLACK);
		
		sounds = new Sound[3];
		sounds[0] = Gdx.audio.newSound(Gdx.files.internal("sounds/button.wav"));
		sounds[1] = Gdx.audio.newSound(Gdx.files.internal("sounds/win_02.wav"));
		sounds[2] = Gdx.audio.newSound(Gdx.files.internal("sounds/ahh.wav"));
		
		this.muGame = Gdx.audio.newMusic(Gdx.files.internal("sounds/music.wav"));
		this.muGame.setLooping(true);
		// Music volume is fixed at 0.1 and does not follow SOUND_VOLUME.
		this.muGame.setVolume(0.1f);
		this.muGame.play();
		
		
		// The game view is created before the splash screen is shown, so the splash can switch to
		// it through setGameView.
		this.vGame = new GameView(this);
		
		this.setScreen(new SplashView(this));
	}
	
	@Override
	public void dispose() {
		for (int i = 0, n = this.textures.length; i < n; i ++) {
			this.textures[i].dispose();
		}
		for (int i = 0, n = this.fonts.length; i < n; i ++) {
			this.fonts[i].dispose();
		}
		for (int i = 0, n = this.sounds.length; i < n; i ++) {
			this.sounds[i].dispose();
		}
		
		this.muGame.dispose();
		// In libGDX, Game.dispose hides the current screen but does not dispose it.
		super.dispose();
	}

}
