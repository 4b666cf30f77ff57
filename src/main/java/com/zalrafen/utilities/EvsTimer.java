package com.zalrafen.utilities;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

/**
 * Repeating tick source driven by an Android Handler. Each tick reports milliseconds since the
 * last start, not since the previous tick.
 */
public class EvsTimer {

	public interface IEvsTimerCallback{
		public void onTick(long evsTime);
	}	
	
	private long _startTime = 0;
	private IEvsTimerCallback _callback;
	private boolean _isActive = false;
	private Handler _timerHandler;
	private long _periodMs;
	private boolean _createNewThread=false;
	private HandlerThread _thread = null;
	private String _threadName=null;
    private Looper mLooper=null;

	public EvsTimer(IEvsTimerCallback callback, long periodMs, Looper looper) {
		this(callback,periodMs,false,null);
        // Set after the chained constructor runs, so startAfter posts to this looper instead of
        // the calling thread's looper.
        mLooper=looper;
	}
	public EvsTimer(IEvsTimerCallback callback, long periodMs, boolean createNewThread) {
		this(callback,periodMs,createNewThread,null);
	}
	
	public EvsTimer(IEvsTimerCallback callback, long periodMs, boolean createNewThread, String threadName) {
		Log.d(TAG, "Creating timer " + (threadName==null? "" : threadName));
		this._callback = callback;
		this._periodMs = periodMs;
		this._createNewThread = createNewThread;
		this._threadName = threadName;
	}

	public boolean getIsActive() {
		return this._isActive;
	}

	/**
	 * Start the timer after a specific delay
	 *
	 * @param delay
	 */
	public void startAfter(long delay) {
		// Stopping first clears pending ticks and quits any thread from an earlier start, so a
		// restart never leaves two schedules running.
		stop();
		
		if(_createNewThread){
			_thread = new HandlerThread(_threadName==null ? "EvsTimer" : _threadName);
			_thread.start();
			_timerHandler = new Handler(_thread.getLooper());
		}else{
			if(mLooper==null)
				_timerHandler = new Handler();
			else
				_timerHandler=new Handler(mLooper);
		}
		
		
		this._isActive = true;
		// The start time is reset only here. pause and resume keep it, so ticks after a resume
		// also count the paused time.
		_startTime = SystemClock.uptimeMillis();

		_timerHandler.postDelayed(timerRunnable, delay);
	}

	/**
	 * Temporarily stops the time, this is not as stop - it can be resumed with the @resume() function
	 */
	public void pause() {
		if (!this.getIsActive()) // not running
			return;

        if (_timerHandler != null) {
            _timerHandler.removeCallbacks(timerRunnable);
        }
	}

	/**
	 * Resumes the timer scheduling after a specific delay
	 *
	 * @param delay
	 */
	public void resumeAfter(long delay) {
		if (!this.getIsActive()) {// not running, treat it like a new start
			startAfter(delay);
			return;
		}

        if (_timerHandler != null) {
            // a resume while running replaces the pending tick instead of adding a second chain
            _timerHandler.removeCallbacks(timerRunnable);
            _timerHandler.postDelayed(timerRunnable, delay);
        }
	}

	public void resume() {
		resumeAfter(0);
	}

	/**
	 * Simple version of startAfter
	 */
	public void start() {
		this.startAfter(0);
	}

	/**
	 * Stops the timer, the next start will be a complete new start from 0 (reset)
	 */
	public void stop() {
		this.pause();
		this._isActive = false;
		
		if(_thread!=null){
			Log.d(TAG, "stop killing thread "+ (_threadName==null ? "" : _threadName));
			_thread.interrupt();
			_thread.quit();
			Log.d(TAG, "thread in down "+ (_threadName==null ? "" : _threadName));
			_thread = null;
		}
	}

	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			// Drops a tick that was already queued when stop() ran.
			if (!_isActive) // incase the stop has come during a tick
				return;

			long timeElapsed = SystemClock.uptimeMillis() - _startTime;

            EvsTimer.this._callback.onTick(timeElapsed);

			// Perform reschedule if necessary
			if (EvsTimer.this._periodMs > 0 && _isActive)
				_timerHandler.postDelayed(this, _periodMs);
		}
	};
	
	private static final String TAG = "EVSTIMER";
}
