/*
 * Checks the device services the engine asks for: exit confirmation, saving a photo to the
 * gallery, vibration, screenshots and sound recording through SoundMeter. Engine requests go
 * through AlertMessage.onSendMessage, and replies are read from EngineShadow. Dialog, vibrator and
 * recorder state are read from Robolectric shadows. SoundMeter keeps its MediaRecorder in a static
 * field named mediaRecorder, which the recorder tests reach by reflection, and RefusingRecorder
 * makes prepare and stop throw so the failure paths can be tested.
 */
package com.fendatia.texaspoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Process;
import android.os.Vibrator;

import com.dorviria.AlertMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowProcess;

import standin.EngineShadow;
import standin.GameHost;

/** What the engine asks of the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	/**
	 * A fresh host for every test; the files each test writes go in its activity's cache
	 * directory.
	 */
	private GameHost host;
	private File dir;

	@Before
	public void setUp() throws Exception {
		host = GameHost.start();
		dir = host.activity.getCacheDir();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Idles the main looper so the dialog is shown, clicks the button, then idles again so the
	 * click's work runs before the assertions.
	 */
	private static void click(int which) {
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** 90: cancel keeps the game, OK ends the process. */
	@Test
	public void exitAsksFirst() {
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_EXITGAME);
		// Cancel leaves the process alive, so the second request shows a fresh dialog.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_EXITGAME);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** 112: an image goes to the gallery; a file that is no image is reported failed. */
	@Test
	public void savePhoto() throws Exception {
		// Writes an 8x8 red PNG, a real image the gallery save can decode.
		File png = new File(dir, "hand.png");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_SAVE_PHOTO, png.getPath());
		assertNotNull(EngineShadow.await("SavePhotoSuccess"));

		File text = new File(dir, "note.txt");
		Files.write(text.toPath(), "no image".getBytes("UTF-8"));
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_SAVE_PHOTO, text.getPath());
		// A text file is reported as SavePhotoFail, and the success count stays at 1.
		assertNotNull(EngineShadow.await("SavePhotoFail"));
		assertEquals(1, EngineShadow.named("SavePhotoSuccess").size());
	}

	/** 113 */
	@Test
	public void shakeVibrates300ms() {
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_SHAKE);
		ShadowLooper.idleMainLooper();
		// The Vibrator service's shadow gives the length of the last vibration.
		assertEquals(300, shadowOf(host.activity.getSystemService(Vibrator.class)).getMilliseconds());
	}

	/** getScreenShot writes the window as PNG, or JPEG for "jpg". */
	@Test
	public void screenShotWritesImage() throws Exception {
		File png = new File(dir, "shot.png");
		File jpg = new File(dir, "shot.jpg");
		assertTrue(AlertMessage.getScreenShot(png.getPath(), "png", 0));
		assertTrue(AlertMessage.getScreenShot(jpg.getPath(), "jpg", 0));
		byte[] p = Files.readAllBytes(png.toPath());
		byte[] j = Files.readAllBytes(jpg.toPath());
		// PNG files start with byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3 are
		// checked.
		assertEquals("PNG", new String(p, 1, 3, "ISO-8859-1"));
		// JPEG files start with the two bytes 0xFF 0xD8.
		assertEquals(0xFFD8, ((j[0] & 0xFF) << 8) | (j[1] & 0xFF));
	}

	/** SoundMeter drives the shared recorder. */
	@Test
	public void soundMeterRecords() throws Exception {
		String path = new File(dir, "voice.aac").getPath();
		SoundMeter.start(path);
		assertTrue(SoundMeter.isStart());
		// The field is static, so it is read with a null target.
		Field field = SoundMeter.class.getDeclaredField("mediaRecorder");
		field.setAccessible(true);
		// Checks that recording is under way from the microphone, in AAC ADTS format, into the
		// given path.
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(null));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.AAC_ADTS, recorder.getOutputFormat());
		assertEquals(path, recorder.getOutputPath());
		// stop leaves the recorder released and isStart false.
		SoundMeter.stop();
		assertFalse(SoundMeter.isStart());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
	}

	/** A recorder that can neither prepare nor stop, as a device refuses one. */
	@Implements(MediaRecorder.class)
	public static class RefusingRecorder extends ShadowMediaRecorder {
		/**
		 * Installed only for soundMeterReleasesAFailedRecorder through its Config annotation.
		 */
		@Implementation
		@Override
		protected void prepare() {
			throw new IllegalStateException("prepare refused");
		}

		@Implementation
		@Override
		protected void stop() {
			throw new IllegalStateException("stop refused");
		}
	}

	/** A recording that fails to start is not reported started; a failed stop still releases. */
	@Test
	@Config(shadows = RefusingRecorder.class)
	public void soundMeterReleasesAFailedRecorder() throws Exception {
		// prepare throws, so start does not report recording.
		SoundMeter.start(new File(dir, "voice.aac").getPath());
		assertFalse(SoundMeter.isStart());
		MediaRecorder unstarted = new MediaRecorder();
		Field field = SoundMeter.class.getDeclaredField("mediaRecorder");
		field.setAccessible(true);
		// Places a recorder that never started in the static field, so stop's release can be
		// checked on it even though the shadow's stop throws.
		field.set(null, unstarted);
		SoundMeter.stop();
		// The recorder must end RELEASED even though its stop threw.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(unstarted).getState());
	}
}
