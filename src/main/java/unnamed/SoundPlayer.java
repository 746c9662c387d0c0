/*
 * Plays sound with Android MediaPlayer in two sets: up to 64 effect slots indexed by id, and one
 * background track with an optional preloaded successor for playlists. Every player is built by
 * createPlayer, which copies resource bytes to a temporary private file so MediaPlayer can read
 * them through a descriptor. All state is static. Background playlists register
 * UltimateFun.soundPlayer as their completion listener so that onCompletion can advance them. Most
 * player calls sit in try blocks that swallow failures, so a missing player gives silence instead
 * of an exception.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ZalnoRex.UltimateFun.CLevel;
import com.ZalnoRex.UltimateFun.UltimateFun;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	/**
	 * Filled by the constructor from /s.map as two length-prefixed byte runs; each length is one
	 * byte, kept as a signed value.
	 */
	public static byte nameBytesLength;
	public static byte[] nameBytes;
	public static byte pathBytesLength;
	public static byte[] pathBytes;

	public static MediaPlayer bgPlayer;
	public static MediaPlayer bgNextPlayer;
	public static boolean bgPaused = false;
	public static boolean enabled = false;
	/**
	 * Effect slot arrays, parallel by id; effectNames keeps each slot's resource name so
	 * reloadEffect can rebuild a broken player.
	 */
	public static MediaPlayer[] effectPlayers = new MediaPlayer[64];
	public static String[] effectNames = new String[64];
	public static int effectVolume = 100;

	public static boolean bgLoop = false;
	public static int bgVolume = 100;

	/**
	 * The current playlist: track names, per-track loop codes where -1 loops that track forever,
	 * and the index now playing.
	 */
	private static String[] bgNames = null;
	private static int[] bgLoops = null;
	private static int bgIndex = 0;

	public SoundPlayer()
	{
		try
		{
			InputStream in = CLevel.openResource("/s.map");
			nameBytesLength = (byte)in.read();
			nameBytes = new byte[nameBytesLength];
			for (int i = 0; i < nameBytesLength; ++i)
			{
				nameBytes[i] = (byte)in.read();
			}

			pathBytesLength = (byte)in.read();
			pathBytes = new byte[pathBytesLength];
			for (int i = 0; i < pathBytesLength; ++i)
			{
				pathBytes[i] = (byte)in.read();
			}
			in.close();
			// Creates one effect slot for each entry of the second run, named by index through
			// effectFileName; for example, slot 3 becomes snd3 in resource mode 0.
			for (int i = 0; i < pathBytesLength; ++i)
			{
				effectNames[i] = effectFileName(i);
				effectPlayers[i] = createPlayer(effectNames[i]);
			}
		}
		catch (Exception e)
		{
			// Any failure, including a length byte above 127 that reads as negative, returns here
			// before setEffectVolume, so slots loaded so far are not given effectVolume.
			return;
		}
		setEffectVolume(100);
	}

	/**
	 * Writes the resource bytes to a private file named "dummy_" plus the id, then hands the
	 * player a file descriptor. Returns null if the resource is missing or the player can't be
	 * prepared; the player, stream and file are then let go.
	 */
	private static MediaPlayer createPlayer(String id)
	{
		MediaPlayer out = null;
		FileInputStream fis = null;
		String dumpFile = "dummy_" + id;
		try
		{
			byte[] data = CLevel.loadResource(id, false);
			if (data == null)
			{
				System.err.println("unable to load " + id);
				return null;
			}
			FileOutputStream fos = AppContext.context.openFileOutput(dumpFile, Context.MODE_PRIVATE);
			fos.write(data, 0, data.length);
			fos.close();

			fis = AppContext.context.openFileInput(dumpFile);
			out = new MediaPlayer();
			out.setDataSource(fis.getFD());
			out.setAudioStreamType(AudioManager.STREAM_MUSIC);
			out.prepare();
			System.err.println("load success " + id);
			return out;
		}
		catch (Exception e)
		{
			System.err.println("load ex " + id + ' ' + e.toString());
			if (out != null)
			{
				out.release();
				out = null;
			}
		}
		finally
		{
			// The stream is closed and the file deleted on every path, after prepare() when it ran,
			// once the player holds its data source.
			try
			{
				fis.close();
			}
			catch (Exception ce)
			{
			}
			AppContext.context.deleteFile(dumpFile);
		}
		return out;
	}

	/**
	 * Stops any playlist first, then plays one track, looping it when loop is true. If
	 * createPlayer returns null, setLooping throws and the error is only logged.
	 */
	public static void playBackground(String id, int loops, boolean loop)
	{
		stopBackground(0);
		try
		{
			bgPlayer = createPlayer(id);
			bgPlayer.setLooping(loop);
			setBgVolume(bgVolume);
			bgPlayer.start();
		}
		catch (Exception e)
		{
			System.err.println("bg play exception " + e.toString());
		}
	}

	public static void playBackgroundPair(String intro, String loop, boolean pairLoop)
	{
		stopBackground(0);
		String[] names = new String[2];
		int[] loops = new int[2];
		names[0] = intro;
		names[1] = loop;
		loops[0] = 1;
		// The intro always plays once, and the second track gets -1, looping forever, only when
		// pairLoop is set; the list itself never cycles.
		loops[1] = pairLoop ? -1 : 1;
		playPlaylist(names, loops, false);
	}

	public static void playPlaylist(String[] names, int[] loops, boolean cycle)
	{
		stopBackground(0);
		bgNames = names;
		bgLoops = loops;
		bgLoop = cycle;
		bgIndex = 0;
		try
		{
			bgPlayer = createPlayer(bgNames[bgIndex]);
			bgPlayer.setLooping(bgLoops[bgIndex] == -1);
			bgPlayer.setOnCompletionListener(UltimateFun.soundPlayer);
			// Preloads the following track now so onCompletion can start it at once; with one
			// track and cycle false there is none.
			int nextIndex = nextTrackIndex();
			if (nextIndex != -1)
			{
				bgNextPlayer = createPlayer(bgNames[nextIndex]);
				bgNextPlayer.setLooping(bgLoops[nextIndex] == -1);
				bgNextPlayer.setOnCompletionListener(UltimateFun.soundPlayer);
			}
			setBgVolume(bgVolume);
			bgPlayer.start();
			if (UltimateFun.isPaused())
			{
				bgPaused = true;
				pauseBackground();
			}
		}
		catch (Exception e)
		{
			System.err.println("bg play exception " + e.toString());
		}
	}

	public static void resumeBackground()
	{
		try
		{
			bgPlayer.start();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Clears the playlist and stops and releases both background players. The argument is
	 * ignored.
	 */
	public static void stopBackground(int dummy)
	{
		bgNames = null;
		bgLoops = null;
		bgIndex = 0;
		try
		{
			if (bgNextPlayer != null)
			{
				bgNextPlayer.stop();
				bgNextPlayer.release();
				bgNextPlayer = null;
			}
			// A null bgPlayer throws here and the exception is swallowed, so calling this with
			// nothing playing just clears state.
			bgPlayer.stop();
			bgPlayer.release();
			bgPlayer = null;
		}
		catch (Exception e)
		{
		}
	}

	public static void pauseBackground()
	{
		try
		{
			bgPlayer.pause();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Clamps to 0..100 and maps to MediaPlayer's 0.0..1.0 scale: 150 stores 100 and sets 1.0, and
	 * 50 sets 0.5. The stored value outlives a null player, and later tracks pick it up.
	 */
	public static void setBgVolume(int v)
	{
		bgVolume = v;
		if (bgVolume > 100)
		{
			bgVolume = 100;
		}
		else if (bgVolume < 0)
		{
			bgVolume = 0;
		}
		try
		{
			bgPlayer.setVolume(bgVolume / 100f, bgVolume / 100f);
		}
		catch (Exception e)
		{
		}
	}

	public static int getBgVolume()
	{
		return bgVolume;
	}

	/**
	 * Returns the index to preload after bgIndex, or -1 with no playlist or at the end without
	 * cycling. With three tracks, index 2 gives 0 when bgLoop is set and -1 otherwise.
	 */
	private static int nextTrackIndex()
	{
		int r = -1;
		if (bgNames == null)
		{
			return r;
		}
		if (bgIndex + 1 >= bgNames.length)
		{
			if (bgLoop)
			{
				r = 0;
			}
		}
		else
		{
			r = bgIndex + 1;
		}
		return r;
	}

	public boolean isBackgroundPlaying()
	{
		try
		{
			if (bgPlayer != null)
			{
				return bgPlayer.isPlaying();
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * Resource mode 0 adds the snd prefix, so id 7 names snd7; any other mode uses the bare 7.
	 */
	private String effectFileName(int id)
	{
		return CLevel.resourceMode == 0 ? "snd" + Integer.toString(id) : Integer.toString(id);
	}

	private void reloadEffect(int id)
	{
		if (id < 0 || id >= 64)
		{
			return;
		}
		stopEffect(id);
		effectPlayers[id] = createPlayer(effectNames[id]);
	}

	public static boolean loadEffect(int id, String path)
	{
		if (id < 0 || id >= 64)
		{
			return false;
		}
		// Any previous player in the slot is stopped and released before the new one replaces it;
		// the name is stored even when loading fails.
		stopEffect(id);
		effectNames[id] = path;
		effectPlayers[id] = createPlayer(path);
		if (effectPlayers[id] != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * An id outside 0..63 throws inside the try and only prints a trace; the other callers in this
	 * class check the range first.
	 */
	public static void stopEffect(int id)
	{
		try
		{
			if (effectPlayers[id] != null)
			{
				effectPlayers[id].stop();
				effectPlayers[id].release();
				effectPlayers[id] = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void playEffect(int id, boolean loop)
	{
		if (id < 0 || id >= 64)
		{
			return;
		}
		if (effectPlayers[id] == null)
		{
			return;
		}
		try
		{
			effectPlayers[id].setLooping(loop);
			// A playing effect is rewound and restarts without resetting its volume or listeners;
			// otherwise the current effectVolume and this instance's listeners are applied before
			// start.
			if (effectPlayers[id].isPlaying())
			{
				effectPlayers[id].seekTo(0);
			}
			else
			{
				effectPlayers[id].setVolume(effectVolume / 100f, effectVolume / 100f);
				effectPlayers[id].setOnCompletionListener(this);
				effectPlayers[id].setOnErrorListener(this);
				effectPlayers[id].start();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * An id of -1 asks whether any slot is playing; other ids read one slot, and a null slot or
	 * out-of-range id throws and yields false.
	 */
	public boolean isEffectPlaying(int id)
	{
		boolean r = false;
		try
		{
			if (id == -1)
			{
				for (int i = 0; i < 64; ++i)
				{
					if (effectPlayers[i] != null && effectPlayers[i].isPlaying())
					{
						return true;
					}
				}
			}
			else
			{
				r = effectPlayers[id].isPlaying();
			}
		}
		catch (Exception e)
		{
		}
		return r;
	}

	public void stopAllEffects()
	{
		for (int i = 0; i < 64; ++i)
		{
			pauseEffect(i);
		}
	}

	public void pauseEffect(int id)
	{
		if (id < 0 || id >= 64)
		{
			return;
		}
		try
		{
			if (effectPlayers[id] != null && effectPlayers[id].isPlaying())
			{
				effectPlayers[id].pause();
				effectPlayers[id].seekTo(0);
			}
		}
		catch (Exception e)
		{
			// A player in a bad state throws here and is replaced by a fresh one built from
			// effectNames.
			reloadEffect(id);
		}
	}

	public int getEffectVolume()
	{
		return effectVolume;
	}

	public void setEffectVolume(int v)
	{
		effectVolume = v;
		if (effectVolume > 100)
		{
			effectVolume = 100;
		}
		else if (effectVolume < 0)
		{
			effectVolume = 0;
		}
		// Applies the clamped volume to each loaded slot, e.g. 250 becomes 100 and sets 1.0; empty
		// slots are skipped.
		for (int i = 0; i < 64; ++i)
		{
			try
			{
				if (effectPlayers[i] != null)
				{
					effectPlayers[i].setVolume(effectVolume / 100f, effectVolume / 100f);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Returning false leaves the error unhandled, so MediaPlayer goes on to call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer sound, int what, int extra)
	{
		return false;
	}

	/**
	 * Effect players report here too but fail the bgPlayer check, so effect completions do
	 * nothing.
	 */
	@Override
	public void onCompletion(MediaPlayer sound)
	{
		// When the current background track ends, switch to the preloaded next one and preload the one after it
		if (sound == bgPlayer && bgNextPlayer != null)
		{
			try
			{
				bgPlayer.stop();
				bgPlayer.release();
			}
			catch (Exception e)
			{
			}
			try
			{
				bgPlayer = bgNextPlayer;
				bgNextPlayer = null;
				setBgVolume(bgVolume);
				bgPlayer.start();
				// The index advances before the next one is computed: finishing index 0 of two
				// tracks without cycling gives bgIndex 1 and then -1, so nothing more is
				// preloaded.
				bgIndex = nextTrackIndex();
				int nextIndex = nextTrackIndex();
				if (nextIndex != -1)
				{
					bgNextPlayer = createPlayer(bgNames[nextIndex]);
					bgNextPlayer.setLooping(bgLoops[nextIndex] == -1);
					bgNextPlayer.setOnCompletionListener(UltimateFun.soundPlayer);
				}
			}
			catch (Exception e)
			{
				System.err.println("bg play exception " + e.toString());
			}
		}
	}
}
