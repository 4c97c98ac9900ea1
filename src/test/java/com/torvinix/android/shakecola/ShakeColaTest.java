/*
 * Drives MainGdxGame through create and repeated render calls, reading GameView's private
 * controller and logo sprite by reflection. Each test starts from a fresh game built in setUp,
 * whose mocked Gdx globals record sounds, music, texture handles and ad calls for verification.
 * The helpers build on each other: toTitle waits out the splash, startRound presses and releases
 * Start and waits out the fade, and shake feeds alternating drags while rendering. The input
 * processor is only captured when the game registers one, so press, release and shake need toTitle
 * to have run first.
 */
package com.torvinix.android.shakecola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.nio.IntBuffer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.stubbing.Answer;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessNativesLoader;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.torvinix.android.shakecola.controllers.GameController;
import com.torvinix.android.shakecola.controllers.GameController.GameState;
import com.torvinix.android.shakecola.views.GameView;
import com.torvinix.android.shakecola.views.SplashView;
import com.torvinix.gdx.helper.IAdMobListener;

// Runs the game as the launcher joins it, with mocks for what a phone or a GPU would give.
// Touches are given in game units; the screen is 416 x 640 pixels, so only y turns over.
public class ShakeColaTest {
	/**
	 * Also what the mocked graphics reports as delta time, so the frames counted here and the time
	 * the game sees agree.
	 */
	private static final float DELTA = 1 / 60f;
	/**
	 * Centre of the Start button in game units, with y counted up from the bottom.
	 */
	private static final float START_X = 208, START_Y = 136;
	private static final float FACEBOOK_X = 208, FACEBOOK_Y = 56;
	private static final float BOTTLE_X = 208, BOTTLE_Y = 300;
	/**
	 * Background cola y the tests treat as empty: any fill shows as a larger value, and draining
	 * moves it back towards this.
	 */
	private static final float COLA_BOTTOM = -681;
	
	private GL20 gl;
	private Input input;
	private InputProcessor processor;
	private Sound sndButton, sndWin, sndAhh;
	private Music muGame;
	private IAdMobListener ads;
	private MainGdxGame main;
	
	@BeforeClass
	public static void loadNatives() {
		// Loads libGDX's native libraries once for the class, which the game's graphics classes
		// need even with a mocked GL.
		HeadlessNativesLoader.load();
	}
	
	@Before
	public void setUp() {
		Gdx.app = mock(Application.class);
		// Real file handles, so the game's assets load from disk.
		Gdx.files = new HeadlessFiles();
		
		gl = mock(GL20.class);
		// Writes 1 into the status buffer's first slot, so shader compile and program link report
		// success and the batch's shader can be built against the mock GL.
		Answer<Void> success = inv -> {
			((IntBuffer) inv.getArgument(2)).put(0, 1);
			return null;
		};
		doAnswer(success).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(success).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		// Five distinct handles in load order; the dispose test expects glDeleteTexture for each
		// of 1 to 5, and the splash test matches texture 3 by its handle.
		when(gl.glGenTexture()).thenReturn(1, 2, 3, 4, 5);
		Gdx.gl = Gdx.gl20 = gl;
		
		Graphics graphics = mock(Graphics.class);
		when(graphics.getWidth()).thenReturn(416);
		when(graphics.getHeight()).thenReturn(640);
		when(graphics.getDeltaTime()).thenReturn(DELTA);
		Gdx.graphics = graphics;
		
		input = mock(Input.class);
		// Keeps whatever the game registers, so tests call the active screen's touch handlers
		// directly.
		doAnswer(inv -> processor = inv.getArgument(0)).when(input).setInputProcessor(any());
		Gdx.input = input;
		
		sndButton = mock(Sound.class);
		sndWin = mock(Sound.class);
		sndAhh = mock(Sound.class);
		muGame = mock(Music.class);
		Audio audio = mock(Audio.class);
		// Handed out in the order the game asks for sounds; the tests take that order as button,
		// win, then sndAhh, so a change in load order swaps which mock each verify checks.
		when(audio.newSound(any())).thenReturn(sndButton, sndWin, sndAhh);
		when(audio.newMusic(any())).thenReturn(muGame);
		Gdx.audio = audio;
		
		ads = mock(IAdMobListener.class);
		// Because create runs here, every test begins on the splash with the music already
		// playing.
		main = new MainGdxGame(ads);
		main.create();
	}
	
	//--------------------------------------------------------------------------
	//  GAME FLOW
	//--------------------------------------------------------------------------
	
	@Test
	public void launchPlaysMusicAndShowsSplashThenTitle() {
		verify(muGame).setLooping(true);
		verify(muGame).setVolume(0.1f);
		verify(muGame).play();
		assertTrue(main.getScreen() instanceof SplashView);
		
		// Drops the texture binds made while loading in create, so the verify below sees only the
		// splash frame's draw.
		clearInvocations(gl);
		main.render();
		verify(gl).glBindTexture(GL20.GL_TEXTURE_2D, main.getTexture(3).getTextureObjectHandle());
		
		toTitle();
		assertTrue(main.getScreen() instanceof GameView);
		// The game view must be the registered processor, otherwise press and release would reach
		// the wrong handler.
		assertSame(main.getScreen(), processor);
	}
	
	@Test
	public void startFadesTitleThenStartsRound() throws Exception {
		toTitle();
		press(START_X, START_Y);
		assertTrue((Boolean) field(main.getScreen(), "isStartDown"));
		release(START_X, START_Y);
		verify(sndButton).play(MainGdxGame.SOUND_VOLUME);
		
		// Midway through a fade that ends before 1.1 seconds, alpha sits between 0.3 and 0.7 while
		// the state is still Begin.
		step(0.5f);
		float alpha = logo().getColor().a;
		assertTrue(alpha > 0.3f && alpha < 0.7f);
		assertEquals(GameState.Begin, ctrl().getState());
		
		step(0.6f);
		assertEquals(GameState.Play, ctrl().getState());
		// One play from create and a second when the round starts.
		verify(muGame, times(2)).play();
	}
	
	@Test
	public void draggingShakesBottleUntilReleased() throws Exception {
		toTitle();
		startRound();
		shake(3, 1f);
		assertTrue(ctrl().isGrab());
		float level = ctrl().getBgColaPosition().y;
		assertTrue(level > COLA_BOTTOM);
		ArgumentCaptor<Float> volume = ArgumentCaptor.forClass(Float.class);
		verify(muGame, atLeastOnce()).setVolume(volume.capture());
		// The last volume set during the shake is above 0.3, louder than the 0.1 set at launch.
		assertTrue(volume.getValue() > 0.3f);
		
		release(BOTTLE_X, BOTTLE_Y);
		step(0.1f);
		assertTrue(ctrl().getBgColaPosition().y < level);
		// After release the cola sprite returns to y = 20, the value it keeps when the bottle is
		// never grabbed.
		assertEquals(20, ctrl().getColaPosition().y, 0);
	}
	
	@Test
	public void shakingDeviceFillsColaAboveThresholdOnly() throws Exception {
		toTitle();
		startRound();
		// Readings alternate 20, 0, 20, …, so each differs from the one before by 20 and counts as
		// shaking.
		accelerometerSwings(20);
		step(1f);
		float level = ctrl().getBgColaPosition().y;
		assertTrue(level > COLA_BOTTOM);
		
		// a change under the threshold stops the shake
		accelerometerSwings(10);
		step(0.2f);
		assertTrue(ctrl().getBgColaPosition().y < level);
	}
	
	@Test
	public void winDrainsBackToTitleAtFullAlpha() throws Exception {
		toTitle();
		startRound();
		// Steps of 20 fill fast enough to win within the 20 seconds; shake stops rendering on the
		// first Win frame.
		shake(3, 20f);
		assertEquals(GameState.Win, ctrl().getState());
		verify(sndWin).play(MainGdxGame.SOUND_VOLUME);
		
		release(BOTTLE_X, BOTTLE_Y);
		// Two seconds of draining after release bring the state back to Begin, with the logo fully
		// opaque rather than left at a faded alpha.
		step(2f);
		assertEquals(GameState.Begin, ctrl().getState());
		assertEquals(1f, logo().getColor().a, 0);
		
		startRound();
		assertEquals(GameState.Play, ctrl().getState());
	}
	
	@Test
	public void fullScreenAdComesEveryThirdWin() throws Exception {
		toTitle();
		// Integer division gives the expected ad count: 0 after wins 1 and 2, 1 after wins 3 to 5,
		// 2 after win 6.
		for (int win = 1; win <= 6; win++) {
			startRound();
			shake(3, 20f);
			release(BOTTLE_X, BOTTLE_Y);
			step(2f);
			verify(ads, times(win / 3)).showFirstFullScreen();
		}
	}
	
	@Test
	public void facebookButtonSharesText() throws Exception {
		toTitle();
		press(FACEBOOK_X, FACEBOOK_Y);
		assertTrue((Boolean) field(main.getScreen(), "isFacebookDown"));
		release(FACEBOOK_X, FACEBOOK_Y);
		verify(sndButton).play(MainGdxGame.SOUND_VOLUME);
		verify(ads).shareFacebook("Let's shake it, shake it, shake it");
		
		// a 9:16 screen, 360 px wide, cuts 28 units from each side: the button is drawn from 40 px
		when(Gdx.graphics.getWidth()).thenReturn(360);
		// A fresh game is needed so create reads the new width; the ads mock keeps its earlier
		// call, hence times(2) below.
		main = new MainGdxGame(ads);
		main.create();
		toTitle();
		press(45, FACEBOOK_Y);
		release(45, FACEBOOK_Y);
		verify(ads, times(2)).shareFacebook("Let's shake it, shake it, shake it");
	}
	
	@Test
	public void pausePausesMusicOutsideTitleAndExitDisposes() {
		toTitle();
		main.pause();
		// On the title screen, pause leaves the music playing.
		verify(muGame, never()).pause();
		
		startRound();
		main.pause();
		verify(muGame).pause();
		main.resume();
		// The third play comes from resume, after the ones from create and from the round start.
		verify(muGame, times(3)).play();
		
		main.dispose();
		verify(sndButton).dispose();
		verify(sndWin).dispose();
		verify(sndAhh).dispose();
		verify(muGame).dispose();
		for (int handle = 1; handle <= 5; handle++) {
			verify(gl).glDeleteTexture(handle);
		}
	}
	
	//--------------------------------------------------------------------------
	//  RULES
	//--------------------------------------------------------------------------
	
	@Test
	public void shakeStopsWhenDragStandsStillOrStepsTooFar() throws Exception {
		toTitle();
		startRound();
		// Drags of 8 units are too far apart to count, so the cola never leaves the bottom.
		shake(8, 1f);
		assertEquals(COLA_BOTTOM, ctrl().getBgColaPosition().y, 0);
		
		shake(3, 1f);
		float level = ctrl().getBgColaPosition().y;
		// The press is still held, so it is only the lack of drag events that stops the shake and
		// lets the level drain.
		step(0.5f);
		assertTrue(ctrl().getBgColaPosition().y < level);
	}
	
	@Test
	public void startNeedsPressAndReleaseOnTheButton() throws Exception {
		toTitle();
		press(START_X, START_Y);
		// Each press and release pair has one end off the button, so neither starts the round nor
		// plays the button sound.
		release(BOTTLE_X, BOTTLE_Y);
		press(BOTTLE_X, BOTTLE_Y);
		release(START_X, START_Y);
		step(1.1f);
		verify(sndButton, never()).play(anyFloat());
		assertEquals(GameState.Begin, ctrl().getState());
	}
	
	@Test
	public void bottleIgnoresGrabDragAndShakeOutsidePlay() throws Exception {
		toTitle();
		// Both the accelerometer swings and the drags arrive while the state is not Play.
		accelerometerSwings(20);
		shake(3, 1f);
		assertFalse(ctrl().isGrab());
		assertEquals(20, ctrl().getColaPosition().y, 0);
		assertEquals(COLA_BOTTOM, ctrl().getBgColaPosition().y, 0);
	}
	
	//--------------------------------------------------------------------------
	//  HELPERS
	//--------------------------------------------------------------------------
	
	private void step(float seconds) {
		// Float steps of DELTA give about 60 frames for step(1f); accumulated rounding can add one
		// more.
		for (float t = 0; t < seconds; t += DELTA) {
			main.render();
		}
	}
	
	private void toTitle() {
		// Just past the two-second splash, so the game view is active on return.
		step(2.1f);
	}
	
	private void startRound() {
		press(START_X, START_Y);
		release(START_X, START_Y);
		// Waits past the title fade, so the state is Play on return.
		step(1.1f);
	}
	
	private void press(float x, float y) {
		// isTouched is held true from press until release, so it stays in step with the touch
		// events.
		when(input.isTouched()).thenReturn(true);
		// Game y counts up from the bottom and screen y down from the top, so the Start button's y
		// = 136 becomes 504.
		processor.touchDown((int) x, (int) (640 - y), 0, 0);
	}
	
	private void release(float x, float y) {
		processor.touchUp((int) x, (int) (640 - y), 0, 0);
		when(input.isTouched()).thenReturn(false);
	}
	
	// Holds the bottle and drags it up and down by stepSize each frame, until the time is up or the round is won
	private void shake(float stepSize, float seconds) throws Exception {
		press(BOTTLE_X, BOTTLE_Y);
		for (int frame = 0; frame * DELTA < seconds && ctrl().getState() != GameState.Win; frame++) {
			// Even frames touch at screen y = 340 and odd frames stepSize higher on screen, so
			// each drag moves by exactly stepSize.
			processor.touchDragged((int) BOTTLE_X, (int) (640 - BOTTLE_Y - (frame % 2) * stepSize), 0);
			main.render();
		}
	}
	
	// Each read of the accelerometer differs from the one before by change
	private void accelerometerSwings(float change) {
		float[] x = {0};
		// The array lets the lambda keep the last reading; each call returns change minus it,
		// alternating change and 0.
		when(input.getAccelerometerX()).thenAnswer(inv -> x[0] = change - x[0]);
	}
	
	private GameController ctrl() throws Exception {
		// Throws if the current screen has no field of this name, for example while SplashView is
		// still showing.
		return (GameController) field(main.getScreen(), "ctrl");
	}
	
	private Sprite logo() throws Exception {
		return (Sprite) field(main.getScreen(), "spLogo");
	}
	
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		// getDeclaredField finds only fields declared on the exact runtime class, and
		// setAccessible lets a private one be read.
		f.setAccessible(true);
		return f.get(owner);
	}
}
