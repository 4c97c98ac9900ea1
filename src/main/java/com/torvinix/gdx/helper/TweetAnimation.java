package com.torvinix.gdx.helper;

public class TweetAnimation {
	
	public enum TweetType {
		Alpha
	}
	//--------------------------------------------------------------------------
    //  VARIABLES 
    //--------------------------------------------------------------------------
	private float from;
	private float to;
	private float duration;
	private float time;
	private boolean mIsStart;
	private TweetAnimationListener listener;
	
	//--------------------------------------------------------------------------
    //  GETTER METHODS
    //--------------------------------------------------------------------------
	
	public boolean getIsStart() {
		return mIsStart;
	}
	
	//--------------------------------------------------------------------------
    //  CLASS CONSTRUCTOR
    //--------------------------------------------------------------------------
	
	// Alpha is the only type: the value is the alpha that the caller sets
	public TweetAnimation(float from, float to, float duration, TweetType type) {
		this.from = from;
		this.to = to;
		this.duration = duration;
	}
	
	//--------------------------------------------------------------------------
	//  METHODS
	//--------------------------------------------------------------------------
	public void setOnAnimationListener(TweetAnimationListener listener) {
		this.listener = listener;
	}
	
	public void start() {
		this.time = 0f;
		this.mIsStart = true;
		// setOnAnimationListener must be called before start, since start and the end of
		// getProgress call the listener unchecked.
		listener.onAnimationStart();
	}
	
	// Advances the animation by delta and returns the value at the new time
	public float getProgress(float delta) {
		this.time += delta;
		// With delta not negative, a duration of zero or less ends on the first call, so the
		// division below never divides by zero. Each call after the end fires onAnimationEnd
		// again.
		if (time >= duration) {
			this.mIsStart = false;
			listener.onAnimationEnd();
			return to;
		}
		// For example, from 0 to 1 over 1 s at time 0.25 gives 0.25.
		return from + (to - from) * time / duration;
	}
}
