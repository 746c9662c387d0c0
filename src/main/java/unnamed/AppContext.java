/*
 * The activity creates this view and publishes its context and resources in statics for
 * SoundPlayer and the resource lookups. runState is set directly or restored from the "runState"
 * key of a saved Bundle. pause() and resume() share SoundPlayer.bgPaused, so resume only restarts
 * a track that pause stopped. Each size change is copied into CLevel.viewWidth and viewHeight.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.ZalnoRex.UltimateFun.CLevel;

/**
 * The game view. It keeps the run state (1 fresh start, 2 running, 0 paused) and hands its size
 * to the level.
 */
public class AppContext extends View
{
	/** the activity, and its resources, for the sound player and the resource lookups */
	public static Context context;
	public static Resources resources;
	/** true while a dialog of the shell is shown over the game */
	public static boolean dialogOpen = false;

	public boolean stopRequested = false;
	public boolean destroyed = false;
	public int runState = 0;

	public AppContext(Context activity)
	{
		super(activity);
		// Each new view overwrites these statics, so they always point at the activity of the view
		// created last.
		context = activity;
		resources = activity.getResources();
	}

	public void setRunState(int state)
	{
		runState = state;
	}

	public void restoreState(Bundle state)
	{
		// getInt returns 0 when the key is missing, which is the paused state.
		runState = state.getInt("runState");
	}

	/** pauses the background track if it plays */
	public void pause()
	{
		if (SoundPlayer.bgPlayer != null && SoundPlayer.bgPlayer.isPlaying())
		{
			SoundPlayer.pauseBackground();
			// The flag is set only when the track was actually playing, so a later resume() never
			// starts a track that was silent before.
			SoundPlayer.bgPaused = true;
		}
	}

	/** resumes the background track that pause() stopped */
	public void resume()
	{
		if (SoundPlayer.bgPaused)
		{
			SoundPlayer.resumeBackground();
			SoundPlayer.bgPaused = false;
		}
	}

	public void configurationChanged()
	{
		// A new layout pass that changes the size reaches onSizeChanged, which updates CLevel.
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Both values stay 0 until the view's first layout.
		CLevel.viewWidth = w;
		CLevel.viewHeight = h;
	}
}
