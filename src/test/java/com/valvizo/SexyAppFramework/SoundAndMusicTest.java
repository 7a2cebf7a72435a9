/*
 * Tests for the audio and music proxies that the engine calls by name. PCM audio is pulled from
 * the engine in fixed-size chunks and written to an AudioTrack, and music streams play package
 * assets through a MediaPlayer wrapper that has a state. Robolectric's AudioTrack listener records
 * the byte length of each write. Its MediaPlayer shadow supplies a duration and a preparation
 * delay for each data source, so the tests advance the main looper to let a player prepare and
 * play. The After method removes the listener and resets DataSource, so neither carries into other
 * tests.
 */
package com.valvizo.SexyAppFramework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;

import com.valvizo.GameTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SoundAndMusicTest extends GameTest {
	private final List<Integer> written = new ArrayList<>();
	/**
	 * Records only the byte count of each write; the assertions compare sizes, never samples.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data.length);

	@After
	public void removeListener() {
		// The audio-data listener is registered on the shadow class itself, so one left in place
		// would keep recording in later tests.
		ShadowAudioTrack.removeAudioDataListener(listener);
		DataSource.reset();
	}

	@Test
	public void audioIsPulledFromTheEngineInChunksAndSkipsAheadPastTheThreshold() {
		launch();
		ShadowAudioTrack.addAudioDataListener(listener);
		AndroidAudioProxy audio = new AndroidAudioProxy();
		assertEquals(true, engine(audio, "Sound_Startup", 99L));
		// 22050 Hz, two channels, 16 bits: four bytes a frame. The track is playing as soon as
		// Enable returns.
		assertEquals(true, engine(audio, "Sound_Enable", 22050, 2, 16));
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, audio.mTrack.getPlayState());
		int fetch = (Integer) engine(audio, "Sound_GetAudioFetchSize");
		// For 16-bit stereo the fetch size is the buffer size over four, counted in frames; for
		// 8-bit mono in the next test it equals the buffer size.
		assertEquals(audio.mBufferSize / 4, fetch);

		// One frame short of a chunk, so nothing is written yet.
		engine(audio, "Sound_NotifyAudioAvailable", fetch - 1);
		assertTrue("less than a chunk waits", written.isEmpty());
		// 2.5 chunks: one chunk past the 1.5-chunk threshold is skipped, then one chunk is written.
		engine(audio, "Sound_NotifyAudioAvailable", fetch * 5 / 2);
		// The single write is one chunk at four bytes a frame, e.g. 4000 bytes when fetch is 1000.
		assertEquals(List.of(fetch * 4), written);
		// Flushing does not stop the track.
		engine(audio, "Sound_FlushAudioTrack");
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, audio.mTrack.getPlayState());

		engine(audio, "Sound_Disable");
		assertNull(audio.mTrack);
		// A second disable, with no track left, is accepted without error.
		engine(audio, "Sound_Disable");
	}

	@Test
	public void onlyEightAndSixteenBitMonoOrStereoIsAccepted() {
		launch();
		AndroidAudioProxy audio = new AndroidAudioProxy();
		assertEquals(true, engine(audio, "Sound_Enable", 11025, 1, 8));
		assertEquals(audio.mBufferSize, (int) (Integer) engine(audio, "Sound_GetAudioFetchSize"));
		// 24-bit samples and six channels are both refused with false.
		assertEquals(false, engine(new AndroidAudioProxy(), "Sound_Enable", 44100, 2, 24));
		assertEquals(false, engine(new AndroidAudioProxy(), "Sound_Enable", 44100, 6, 16));
	}

	private AndroidMediaPlayer player(AndroidMusicProxy music) throws Exception {
		// The player is read again on each use because disable and errors replace it.
		return (AndroidMediaPlayer) field(music, "mMusicPlayer");
	}

	private void idle(long ms) {
		// Moves the main looper's clock ahead, so the shadow's preparation delay and playing time
		// both pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void musicPlaysAnAssetStreamThroughItsStates() throws Exception {
		launch();
		List<DataSource> sources = new ArrayList<>();
		// Maps an asset's file descriptor to a string keyed by its offset, so the source the
		// provider sees can be compared with the offset Resources_GetAssetFileInfo gives.
		DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sources.add(source);
			// A 60000 ms duration and a 10 ms preparation delay, which idle(10) then covers.
			return new ShadowMediaPlayer.MediaInfo(60000, 10);
		});
		long[] info = new long[2];
		// Fills info with the asset's offset at [0] and its length at [1]; the length is passed on
		// when the stream is set.
		engine(activity.getGameApp(), "Resources_GetAssetFileInfo", "ASSET:music\\theme", info);
		AndroidMusicProxy music = new AndroidMusicProxy();
		assertTrue(music.Music_Startup(5L));
		assertEquals(true, engine(music, "Music_SetCurrentMusicStream", "ASSET:music\\theme", 0, (int) info[1]));
		// Setting the stream starts preparing, so the player stays Preparing until the looper
		// moves on.
		assertEquals(AndroidMediaPlayer.State_Preparing, player(music).GetPlayerState());
		assertEquals("offset 0 is the asset's start in the package", DataSource.toDataSource("offset " + info[0]), sources.get(0));
		// Play is requested before preparation ends and takes effect once the player is prepared.
		engine(music, "Music_PlayCurrentStream");
		idle(10);
		assertEquals("plays once prepared", true, engine(music, "Music_IsStreamPlaying", -1));

		engine(music, "Music_PauseCurrentStream");
		assertEquals(false, engine(music, "Music_IsStreamPlaying", -1));
		engine(music, "Music_ResumeCurrentStream");
		assertEquals(true, engine(music, "Music_IsStreamPlaying", -1));
		engine(music, "Music_SetLooping", true);
		assertTrue(player(music).isLooping());
		engine(music, "Music_SetDeviceVolume", 0.5f, 0.25f);
		// Only the left channel is checked; 0.5 was the first argument.
		assertEquals(0.5f, shadowOf(player(music)).getLeftVolume(), 0);
		engine(music, "Music_SetCurrentStreamPosition", 1000);
		// A seek to 1000 ms and then 2000 ms of play give a position of at least 3000 ms.
		idle(2000);
		int position = player(music).getCurrentPosition();
		assertTrue(position >= 3000);

		// Disabling drops the player. Enabling builds a new one that gets back the position, the
		// looping and the playing state.
		engine(music, "Music_Enable", false);
		assertNull(player(music));
		engine(music, "Music_Enable", true);
		idle(10);
		assertEquals("enable resumes", true, engine(music, "Music_IsStreamPlaying", -1));
		assertTrue(player(music).getCurrentPosition() >= position);
		assertTrue("still looping", player(music).isLooping());

		engine(music, "Music_StopCurrentStream");
		assertEquals(false, engine(music, "Music_IsStreamPlaying", -1));
		// The same stream set again plays again: after a stop, while playing, after an error.
		playsAgain(music, info, "after a stop");
		playsAgain(music, info, "while playing");
		shadowOf(player(music)).invokeErrorListener(1, -1004);
		playsAgain(music, info, "after an error");
		music.Music_Shutdown();
	}

	/**
	 * Sets the same asset and length again and expects it to be playing 10 ms after the play call.
	 */
	private void playsAgain(AndroidMusicProxy music, long[] info, String when) throws Exception {
		engine(music, "Music_SetCurrentMusicStream", "ASSET:music\\theme", 0, (int) info[1]);
		engine(music, "Music_PlayCurrentStream");
		idle(10);
		assertEquals("plays " + when, true, engine(music, "Music_IsStreamPlaying", -1));
	}

	@Test
	public void anErrorIsReportedAndThePlayerReplaced() throws Exception {
		launch();
		// No preparation delay in this test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		AndroidMusicProxy music = new AndroidMusicProxy();
		music.Music_Startup(5L);
		engine(music, "Music_SetCurrentMusicStream", "ASSET:music\\theme", 0, 10);
		AndroidMediaPlayer failed = player(music);
		shadowOf(failed).invokeErrorListener(1, -1004);
		// The error listener logs the first argument as the error number.
		assertTrue(logged("Music", "MediaPlayer error: 1 reported!"));
		engine(music, "Music_SetCurrentMusicStream", "ASSET:music\\theme", 0, 10);
		// After an error, setting the stream builds a new player rather than reusing the failed
		// one.
		assertNotSame(failed, player(music));
		shadowOf(player(music)).invokeCompletionListener();

		// As on a device, a call that the player's state refuses throws.
		shadowOf(player(music)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// A missing asset still returns true, but the player stays Idle.
		assertEquals(true, engine(music, "Music_SetCurrentMusicStream", "ASSET:music\\missing", 0, 10));
		assertEquals("a missing asset is not prepared", AndroidMediaPlayer.State_Idle, player(music).GetPlayerState());
		engine(music, "Music_Enable", false);
		// While music is disabled, play returns true and has no effect.
		assertEquals("play while disabled is ignored", true, engine(music, "Music_PlayCurrentStream"));
	}
}
