/*
 * Runs the state and motion of the shake game: a Begin, Play, Win cycle, the bottle and hint hand
 * positions, and a cola fill that rises while shaking and drains otherwise. GameView forwards
 * touches to grab, move and release, forwards accelerometer results to shake and unshake, and
 * calls update every frame. All five input methods do nothing outside Play. mIsShake is the shared
 * flag: drags and shake set it, while stillness, release and a win clear it, and update turns it
 * into fill movement. A full fill enters Win, and draining back to empty after a win returns to
 * Begin and resets the view.
 */
package com.torvinix.android.shakecola.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.torvinix.android.shakecola.MainGdxGame;
import com.torvinix.android.shakecola.MainGdxGame.SoundSFX;
import com.torvinix.android.shakecola.views.GameView;

public class GameController {
	private MainGdxGame main;
	private GameView view;
	private GameState state;
	
	private float midX;
	private float midY;

	// rotate vars
	private float dif, lastDif;
	/**
	 * mIsMinus is the direction of the latest drag step, true when the bottle moved down.
	 * mIsLastMinus is its value in the previous update, so update can tell a direction flip from a
	 * steady drag.
	 */
	private boolean mIsMinus, mIsLastMinus;
	private boolean mIsShake;
	/**
	 * Holds the bottle y from the previous move call, so each move yields a step size.
	 */
	private float grabY;
	/**
	 * moveTime counts seconds without any drag step and minusTime counts seconds without a
	 * direction flip; either reaching 0.2 while touched stops shaking.
	 */
	private float moveTime;
	private float minusTime;
	private boolean mIsHandUp;
	private boolean mIsGrab;
	
	/**
	 * Counts wins down to a full-screen ad and is reset to 3, so an ad shows on every third win.
	 */
	private int adsCount;
	
	// overlay bg bubble speed
	private Vector2 vecBgColaUpSpeed;
	private Vector2 vecBgColaDownSpeed;
	private Vector2 vecBgColaPosition;
	private Vector2 vecBgBubbleSpeed;
	private Array<Vector2> vecBgBubblePositions;
	private Vector2 vecHandPosition;
	private Vector2 vecHandDefaultPosition;
	private Vector2 vecColaPosition;
	private Vector2 vecDefaultPosition;
	private Vector2 vecColaBound;

	public enum GameState
	{
		Begin, Play, Win
	}
	
	public Vector2 getColaPosition()
	{
		return vecColaPosition;
	}
	
	public GameState getState()
	{
		return state;
	}
	
	public float getProgress()
	{
		return dif;
	}
	
	public float getGrabY()
	{
		return grabY;
	}
	
	public Array<Vector2> getBgBubblePositions()
	{
		return vecBgBubblePositions;
	}
	
	public Vector2 getBgColaPosition()
	{
		return vecBgColaPosition;
	}
	
	public Vector2 getHandPosition()
	{
		return vecHandPosition;
	}
	
	public boolean isGrab()
	{
		return mIsGrab;
	}
	
	public GameController(GameView view)
	{
		this.view = view;
		main = view.getMain();
		
		midX = view.getMidX();
		midY = view.getMidY();
		
		state = GameState.Begin;
		
		mIsShake = false;
		moveTime = 0f;
		minusTime = 0f;
		
		mIsHandUp = false;
		mIsGrab = false;
		
		adsCount = 3;
		
		// The bottle size matches the 137x485 bottle regions. With midX 208 the default x is 208 -
		// 68.5 = 139.5, and the hand starts at the bottle centre, (208, 262.5).
		vecColaBound = new Vector2(137, 485);
		vecDefaultPosition = new Vector2(midX - vecColaBound.x / 2, 20);
		vecColaPosition = new Vector2(vecDefaultPosition.x, vecDefaultPosition.y);
		
		vecHandDefaultPosition = new Vector2(vecDefaultPosition.x + vecColaBound.x / 2, vecDefaultPosition.y + vecColaBound.y / 2);
		vecHandPosition = new Vector2(vecHandDefaultPosition.x, vecHandDefaultPosition.y);
		
		// init background bubbles
		vecBgColaPosition = new Vector2(0, -681);
		// With the 681-tall fill sprite, y -681 means empty and y 0 means full. updateColaBg
		// recomputes these speeds every frame.
		vecBgColaUpSpeed = new Vector2(0, 150);
		vecBgColaDownSpeed = new Vector2(0, -400);
		vecBgBubbleSpeed = new Vector2(0, 100);
		// Two 640-tall tiles stacked at 0 and -640 scroll up and are recycled in update.
		vecBgBubblePositions = new Array<Vector2>();
		vecBgBubblePositions.add(new Vector2(0, 0));
		vecBgBubblePositions.add(new Vector2(0, -640));
	}
	
	/**
	 * Scales speeds and volume by fill level, where |y| runs from 681 (empty) to 0 (full). From
	 * empty to full, bubbles speed up from 100 to 500, the fill slows from 150 to 30 per second,
	 * and the Play volume rises from 0.3 to 0.7.
	 */
	private void updateColaBg()
	{
		vecBgBubbleSpeed.y = 100 - (Math.abs(vecBgColaPosition.y) - 681) / 681 * 400;
		vecBgColaUpSpeed.y = 150 + (Math.abs(vecBgColaPosition.y) - 681) / 681 * 120;
		if(state == GameState.Play)
		{
			float volume =  0.3f + (681 - Math.abs(vecBgColaPosition.y)) / 681 * 0.4f;
			main.getGameMusic().setVolume(volume);
		}
		else
			main.getGameMusic().setVolume(0.1f);
	}
	
	public void update(float delta)
	{		
		if(Gdx.input.isTouched())
		{
			// detect user rotate or stand still
			if(lastDif == dif)
			{
				// dif only changes in move, so an equal value means there was no drag since the
				// last frame.
				moveTime += delta;
				if(moveTime >= 0.2f)
				{
					mIsShake = false;
				}
			}
			else
			{
				moveTime = 0f;
				// If the direction is the same as last frame, time without a back-and-forth counts
				// toward stopping the shake; a flip resets it.
				if(mIsLastMinus == mIsMinus)
				{
					minusTime += delta;
					if(minusTime >= 0.2f)
					{
						mIsShake = false;
					}
				}
				else
					minusTime = 0f;
			}
		}
		// Stored every frame, touched or not, so the next comparison is against this frame.
		lastDif = dif;
		mIsLastMinus = mIsMinus;
		
		if(mIsShake)
		{
			// The fill rises at the level-dependent up speed, and reaching y 0 wins.
			vecBgColaPosition.add(vecBgColaUpSpeed.cpy().scl(delta));
			if(vecBgColaPosition.y >= 0)
			{
				vecBgColaPosition.y = 0;
				
				// WIN STATE
				state = GameState.Win;
				vecColaPosition.set(vecDefaultPosition.x, vecDefaultPosition.y);
				
				mIsShake = false;
				
				main.playSFX(SoundSFX.Win);
				
				// display ads
				adsCount--;
				if(adsCount <= 0)
				{
					adsCount = 3;
					main.getAds().showFirstFullScreen();
				}
			}
		}
		else
		{
			// The fill drains at 400 per second, about 1.7 s from full to empty. Meanwhile the
			// hand bobs 50 units above and below its default at 250 per second.
			vecBgColaPosition.add(vecBgColaDownSpeed.cpy().scl(delta));
			if(vecBgColaPosition.y <= -681)
			{
				vecBgColaPosition.y = -681;
				
				// BEGIN STATE
				if(state == GameState.Win)
				{
					state = GameState.Begin;
					view.restart();
				}
			}
			
			Vector2 vecSpeed = new Vector2();
			if(mIsHandUp)
			{
				vecSpeed.set(0, 250);
				vecHandPosition.add(vecSpeed.cpy().scl(delta));
				if(vecHandPosition.y >= vecHandDefaultPosition.y + 50)
					mIsHandUp = false;
			}
			else
			{
				vecSpeed.set(0, -250);
				vecHandPosition.add(vecSpeed.cpy().scl(delta));
				if(vecHandPosition.y <= vecHandDefaultPosition.y - 50)
					mIsHandUp = true;
			}
		}
		
		updateColaBg();
		for(Vector2 vecPosition : vecBgBubblePositions)
		{
			vecPosition.add(vecBgBubbleSpeed.cpy().scl(delta));
		}
		// Once the lower tile reaches the top edge, the upper one has scrolled off. It is dropped
		// and a new tile is appended 640 below, carrying the overshoot (an overshoot of 3 places
		// it at -637), so the tiling has no gap.
		if(vecBgBubblePositions.get(1).y >= 0)
		{
			float offset = vecBgBubblePositions.get(1).y;
			vecBgBubblePositions.removeIndex(0);
			
			vecBgBubblePositions.add(new Vector2(0, -640 + offset));
		}
	}
	
	public void grab(float x, float y)
	{
		if(state != GameState.Play)
			return;
		
		// The x value is not used: the bottle stays at its default x and only follows the finger
		// vertically.
		x -= vecColaBound.x / 2;
		y -= vecColaBound.y / 2;
		
		vecColaPosition.set(vecDefaultPosition.x, y);
		mIsShake = false;
		mIsGrab = true;
		vecHandPosition.set(vecHandDefaultPosition.x, vecHandDefaultPosition.y);
	}
	
	public void move(float x, float y)
	{
		if(state != GameState.Play)
			return;
		
		x -= vecColaBound.x / 2;
		y -= vecColaBound.y / 2;
		
		vecColaPosition.set(vecDefaultPosition.x, y);
		// dif is the bottle's y step since the previous move. Only steps between 0.1 and 7 units
		// set shaking; larger jumps leave the flag as it is.
		dif = y - grabY;
		
		if(Math.abs(dif) > 0.1f && Math.abs(dif) < 7f)
			mIsShake = true;
		grabY = y;
		
		mIsMinus = dif < 0;
	}
	
	public void shake()
	{
		if(state != GameState.Play)
			return;
		
		// Accelerometer input applies only while the bottle is not held, so while grabbed only
		// drag steps set shaking.
		if(!mIsGrab)
			mIsShake = true;
	}
	
	public void unshake()
	{
		if(state != GameState.Play)
			return;
		
		if(!mIsGrab)
			mIsShake = false;
	}
	
	public void release()
	{
		if(state != GameState.Play)
			return;
		
		vecColaPosition.set(vecDefaultPosition.x, vecDefaultPosition.y);
		mIsShake = false;
		mIsGrab = false;
		vecHandPosition.set(vecHandDefaultPosition.x, vecHandDefaultPosition.y);
	}
	
	/**
	 * Called when the start fade ends. It resets the per-round flags but not the fill, which is
	 * already at -681 in Begin.
	 */
	public void startGame()
	{
		state = GameState.Play;
		
		// rotate vars
		mIsShake = false;
		moveTime = 0f;
		minusTime = 0f;
		
		mIsHandUp = false;
		mIsGrab = false;
		
		vecHandPosition.set(vecHandDefaultPosition.x, vecHandDefaultPosition.y);
	}
}
