/*
 * Drives the static calls of DCAudioEngineBridge that native code uses, and checks the engine's
 * background MediaPlayer and effect SoundPool through Robolectric shadows. Each test starts the
 * game with GameRun.start() first, then reads the engine's fields through
 * DCAudioEngineBridge.getAudioEngine(). The @Before hook lets ShadowMediaPlayer accept any media
 * source. StreamSoundPool numbers the streams so a test can see which one a replay stops. Each
 * music test stops the music before it ends.
 */
package com.velvovan.DCPortableGameClient.audio;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;

import com.velvovan.DCPortableGameClient.DCAudioEngineBridge;
import com.velvovan.DCPortableGameClient.DCPortableGameClient;
import com.velvovan.DCPortableGameClient.GameRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native code plays music and effects through DCAudioEngineBridge's statics. */
@RunWith(RobolectricTestRunner.class)
public class DCAudioEngineTest {

	/**
	 * ShadowMediaPlayer accepts only data sources it has MediaInfo for; this provider gives every
	 * source 1000 ms of media and no preparation delay, so prepare finishes at once.
	 */
	@Before
	public void everyTrackPlays() {
		// A file descriptor source is keyed only by its offset, so the obb test can build the
		// expected source from an entry's offset without the descriptor itself.
		DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void musicFromAssetsPlaysPausesResumesFadesAndStops() throws Exception {
		GameRun.start();
		DCAudioEngineBridge.playBackGroundMusic("theme.wav", true);
		MediaPlayer music = DCAudioEngineBridge.getAudioEngine().mBackgroundMediaPlayer;
		ShadowMediaPlayer player = shadowOf(music);
		assertEquals(State.STARTED, player.getState());
		assertTrue(music.isLooping());

		DCAudioEngineBridge.pauseBackGroundMusic();
		assertEquals(State.PAUSED, player.getState());
		DCAudioEngineBridge.resumeBackGroundMusic();
		assertEquals(State.STARTED, player.getState());

		// The loop polls up to 100 times at 20 ms, about 2 s, until the bridge reports exactly
		// 0.25, so a fade that runs on after the call returns can finish; the check below then
		// needs the player's left volume to be exactly 0.25 as well.
		DCAudioEngineBridge.fadeBackGroundMusicToVolume(0.25f, 0.1f);
		for (int i = 0; i < 100 && DCAudioEngineBridge.getBackGroundMusicVolume() != 0.25f; i++) {
			Thread.sleep(20);
		}
		assertEquals(0.25f, player.getLeftVolume(), 0f);

		DCAudioEngineBridge.stopBackGroundMusic();
		assertEquals(State.STOPPED, player.getState());
		DCAudioEngineBridge.setBackGroundMusicVolume(1f);
	}

	@Test
	public void loopingMusicStartedWhileDisabledLoopsOnceEnabled() throws Exception {
		GameRun.start();
		DCAudioEngineBridge.enableBackGroundMusic(false);
		// Playing while disabled leaves the player only prepared, and enabling it starts the
		// player with the loop flag asked for here still set.
		DCAudioEngineBridge.playBackGroundMusic("theme", true);
		MediaPlayer music = DCAudioEngineBridge.getAudioEngine().mBackgroundMediaPlayer;
		assertEquals(State.PREPARED, shadowOf(music).getState());
		DCAudioEngineBridge.enableBackGroundMusic(true);
		assertEquals(State.STARTED, shadowOf(music).getState());
		assertTrue(music.isLooping());
		DCAudioEngineBridge.stopBackGroundMusic();
	}

	/** SoundPool as the system has it, numbering the streams it plays and noting those stopped. */
	@Implements(SoundPool.class)
	public static class StreamSoundPool extends ShadowSoundPool {
		/**
		 * Static, so it holds the last id passed to stop by any pool; it is null until the first
		 * stop, and the unboxing casts in the test need a stop to have happened.
		 */
		static Integer lastStopped;
		private int streams = 100;

		@Implementation
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
			super._play(soundId, left, right, priority, loop, rate, playerIId);
			return ++streams;
		}

		@Implementation
		protected void stop(int streamId) {
			lastStopped = streamId;
		}
	}

	@Test
	@Config(shadows = StreamSoundPool.class)
	public void replayingAnEffectStopsItsEarlierStream() throws Exception {
		GameRun.start();
		DCAudioEngine engine = DCAudioEngineBridge.getAudioEngine();
		engine.end(); // a new pool, shadowed as above
		int hit = DCAudioEngineBridge.playSoundEffect("hit");
		// Traced: the first play returns stream 101, and each later play of the same effect stops
		// the stream before it, 101 then 102 then 103, whichever of the three play calls is used.
		int stream = engine.mSoundIdStreamIdMap.get(hit);
		DCAudioEngineBridge.playSoundEffect("hit");
		assertEquals(stream, (int) StreamSoundPool.lastStopped);
		DCAudioEngineBridge.playSoundEffect("hit", false, 1f, 1f);
		assertEquals(stream + 1, (int) StreamSoundPool.lastStopped);
		DCAudioEngineBridge.playSoundEffectWithPitch("hit", 1f);
		assertEquals(stream + 2, (int) StreamSoundPool.lastStopped);
	}

	@Test
	public void effectsFromAssetsPlayPauseResumeStopAndUnload() throws Exception {
		GameRun.start();
		DCAudioEngine engine = DCAudioEngineBridge.getAudioEngine();
		int hit = DCAudioEngineBridge.playSoundEffect("hit.wav");
		assertNotEquals(-1, hit);
		// The effect asked for as hit.wav is cached under hit.ogg, and unloading by the bare name
		// hit later removes both that key and its stream entry.
		assertEquals(hit, (int) engine.mPathSoundIDMap.get("hit.ogg"));
		DCAudioEngineBridge.pauseSoundEffect(hit);
		DCAudioEngineBridge.resumeSoundEffect(hit);
		DCAudioEngineBridge.stopSoundEffect(hit);
		DCAudioEngineBridge.unloadSoundEffect("hit");
		assertFalse(engine.mPathSoundIDMap.containsKey("hit.ogg"));
		assertFalse(engine.mSoundIdStreamIdMap.containsKey(hit));
		assertEquals(-1, DCAudioEngineBridge.playSoundEffect("missing"));
	}

	@Test
	public void musicAndEffectsComeFromTheObbBeforeTheAssets() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameRun.writeObb("main", GameRun.zip("stage.mp3", "obb stage"));
		GameRun.writeObb("patch", GameRun.zip("boom.ogg", "obb boom"));
		DCPortableGameClient game = GameRun.start();

		DCAudioEngineBridge.playBackGroundMusic("stage");
		ShadowMediaPlayer player = shadowOf(DCAudioEngineBridge.getAudioEngine().mBackgroundMediaPlayer);
		assertEquals(State.STARTED, player.getState());
		// The expected source goes through the @Before transform: if stage.mp3 began at offset 58
		// in the obb, both sides read "offset 58", which shows the player was given the obb entry
		// rather than an asset.
		assertEquals(DataSource.toDataSource("offset " + game.getExpansionFileInfo("stage.mp3")[0]), player.getDataSource());
		DCAudioEngineBridge.stopBackGroundMusic();
		// boom exists only in the patch obb, so a valid id shows that effects are read from it
		// too.
		assertNotEquals(-1, DCAudioEngineBridge.playSoundEffect("boom", false, 1f, 1f));
	}
}
