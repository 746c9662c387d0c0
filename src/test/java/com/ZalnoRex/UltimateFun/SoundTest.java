package com.ZalnoRex.UltimateFun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.SoundPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    @Before
    public void everySourcePlaysOneSecond() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void effectsLoadFromTheSoundMapAndPlay() {
        Robolectric.buildActivity(UltimateFun.class).setup();
        UltimateFun.soundPlayer = null;
        UltimateFun.initSoundPlayer();
        SoundPlayer sound = UltimateFun.soundPlayer;
        assertNotNull(SoundPlayer.effectPlayers[1]);
        assertNull(SoundPlayer.effectPlayers[2]);
        sound.playEffect(0, false);
        assertTrue(sound.isEffectPlaying(0));
        sound.pauseEffect(0);
        assertFalse(sound.isEffectPlaying(-1));
        sound.playEffect(1, true);
        assertTrue(SoundPlayer.effectPlayers[1].isLooping());
        assertTrue(sound.isEffectPlaying(-1));
        sound.stopAllEffects();
        assertFalse(sound.isEffectPlaying(-1));
        sound.setEffectVolume(150);
        assertEquals(100, sound.getEffectVolume());
        assertTrue(SoundPlayer.loadEffect(2, "snd1"));
        assertFalse(SoundPlayer.loadEffect(3, "none"));
        assertFalse(SoundPlayer.loadEffect(64, "snd1"));
        SoundPlayer.stopEffect(2);
        assertNull(SoundPlayer.effectPlayers[2]);
    }

    @Test
    public void backgroundPlaylistAdvancesAndFollowsTheActivity() {
        org.robolectric.android.controller.ActivityController<UltimateFun> c =
                Robolectric.buildActivity(UltimateFun.class).setup();
        UltimateFun.initSoundPlayer();
        SoundPlayer.playBackground("snd0", 1, true);
        assertTrue(SoundPlayer.bgPlayer.isPlaying());
        assertTrue(SoundPlayer.bgPlayer.isLooping());
        MediaPlayer first = SoundPlayer.bgPlayer;

        SoundPlayer.playPlaylist(new String[] {"snd0", "snd1"}, new int[] {1, -1}, false);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer next = SoundPlayer.bgNextPlayer;
        assertTrue(next.isLooping());
        shadowOf(SoundPlayer.bgPlayer).invokeCompletionListener();
        assertSame(next, SoundPlayer.bgPlayer);
        assertTrue(next.isPlaying());
        assertNull(SoundPlayer.bgNextPlayer);

        SoundPlayer.setBgVolume(50);
        assertEquals(0.5f, shadowOf(next).getLeftVolume(), 0f);
        c.pause();
        assertFalse(next.isPlaying());
        c.resume();
        assertTrue(next.isPlaying());

        SoundPlayer.playBackgroundPair("snd1", "snd0", false);
        assertFalse(SoundPlayer.bgNextPlayer.isLooping());
        SoundPlayer.stopBackground(0);
        assertNull(SoundPlayer.bgPlayer);
        assertNull(SoundPlayer.bgNextPlayer);
    }
}
