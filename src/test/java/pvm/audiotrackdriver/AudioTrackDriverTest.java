/*
 * Checks AudioTrackDriver against Robolectric's ShadowAudioTrack. A listener records, per PCM
 * encoding, the last buffer written and its track, so tests see what each driver's audio thread
 * plays. Drivers made through create are stopped in tearDown. tearDown then fails if any live
 * thread still has an audio_thread frame on its stack.
 */
package pvm.audiotrackdriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import dfc.core.niocore.GameLaunch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class AudioTrackDriverTest {
	private final List<AudioTrackDriver> drivers = new ArrayList<>();
	// last data written, and its track, per encoding
	private final Map<Integer, byte[]> written = new ConcurrentHashMap<>();
	private final Map<Integer, AudioTrack> tracks = new ConcurrentHashMap<>();
	/**
	 * Called from the audio threads, which is why both maps are concurrent.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
		written.put(format.getEncoding(), data);
		tracks.put(format.getEncoding(), track);
	};

	@Before
	public void setUp() throws Exception {
		Class.forName("dfc.core.niocore.AppCtrl"); // loads the engine library
		ShadowAudioTrack.addAudioDataListener(listener);
	}

	@After
	public void tearDown() {
		for (AudioTrackDriver driver : drivers) {
			driver.stopSoundThread();
		}
		ShadowAudioTrack.removeAudioDataListener(listener);
		assertFalse("an audio thread outlived its driver", audioThreadRunning());
	}

	private static boolean audioThreadRunning() {
		// Looks for a frame named audio_thread in every live thread's stack, so a driver's thread
		// is found without holding a reference to it.
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getMethodName().equals("audio_thread")));
	}

	private AudioTrackDriver create(int rate, int bps, boolean stereo) {
		// A null driver, as returned for unsupported depths, is not tracked, so tearDown has
		// nothing to stop for it.
		AudioTrackDriver driver = AudioTrackDriver.createDriver(1, rate, bps, stereo, 200);
		if (driver != null) {
			drivers.add(driver);
		}
		return driver;
	}

	@Test
	public void driversWriteWhatTheEngineFills() {
		// game.audio_fills counts engine fills; starting both drivers must add more than one fill.
		long fills = Long.parseLong(System.getProperty("game.audio_fills", "0"));
		AudioTrackDriver stereo16 = create(44100, 16, true);
		AudioTrackDriver mono8 = create(22050, 8, false);
		GameLaunch.waitFor(() -> written.size() == 2);
		assertTrue(Long.parseLong(System.getProperty("game.audio_fills")) > fills + 1);

		// min buffer 1024 bytes (ShadowAudioTrack): 512 samples, twice in stereo
		assertEquals(1024 * 1000 / 44100 / 2, stereo16.getCurrentBufferLengthMS());
		// The stereo 16-bit buffer is twice the 1024-byte minimum. 1024 * 1000 / 44100 is 23 in
		// integer division, halved to 11 ms; the mono case gives 1024 * 1000 / 22050 = 46 ms.
		assertEquals(2048, stereo16.getCurrentBufferLengthInBytes());
		// Each write is a quarter of the buffer: 512 zero bytes for 16-bit, and 256 bytes of 128,
		// the unsigned 8-bit silence level, for 8-bit.
		byte[] silence16 = new byte[2048 / 4];
		assertArrayEquals(silence16, written.get(AudioFormat.ENCODING_PCM_16BIT));
		assertEquals(2, tracks.get(AudioFormat.ENCODING_PCM_16BIT).getChannelCount());

		assertEquals(1024 * 1000 / 22050, mono8.getCurrentBufferLengthMS());
		assertEquals(1024, mono8.getCurrentBufferLengthInBytes());
		byte[] silence8 = new byte[1024 / 4];
		Arrays.fill(silence8, (byte) 128);
		assertArrayEquals(silence8, written.get(AudioFormat.ENCODING_PCM_8BIT));
		assertEquals(1, tracks.get(AudioFormat.ENCODING_PCM_8BIT).getChannelCount());
	}

	@Test
	public void otherDepthsGiveNoDriverAndNoThread() {
		// Depths 24 and 0 give null, and no audio thread is started for them.
		assertNull(create(44100, 24, true));
		assertNull(create(44100, 0, false));
		assertFalse(audioThreadRunning());
	}

	@Test
	public void suspendPausesUntilResumeAndBufferChangeRestartsTheThread() throws Exception {
		AudioTrackDriver driver = create(44100, 16, true);
		GameLaunch.waitFor(() -> !written.isEmpty());
		AudioTrack track = tracks.get(AudioFormat.ENCODING_PCM_16BIT);

		driver.suspendDevice();
		// Suspending pauses the track and the thread stops writing, so nothing arrives during 50
		// ms.
		GameLaunch.waitFor(() -> driver.isDeviceSuspended() && track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED);
		written.clear();
		Thread.sleep(50);
		assertTrue(written.isEmpty());

		driver.resumeDevice();
		GameLaunch.waitFor(() -> !written.isEmpty());
		assertFalse(driver.isDeviceSuspended());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());

		// changeBufferLength replaces driver.thread. The old thread must end within 5 seconds, and
		// the new one must write again.
		Thread old = driver.thread;
		driver.changeBufferLength(100);
		old.join(5000);
		assertFalse(old.isAlive());
		assertNotSame(old, driver.thread);
		assertTrue(driver.thread.isAlive());
		written.clear();
		GameLaunch.waitFor(() -> !written.isEmpty());

		// a change while paused stops the waiting thread before it returns
		driver.suspendDevice();
		GameLaunch.waitFor(driver::isDeviceSuspended);
		old = driver.thread;
		driver.changeBufferLength(200);
		assertFalse(old.isAlive());
		written.clear();
		GameLaunch.waitFor(() -> !written.isEmpty());
	}
}
