/*
 * A base for Robolectric tests. serve writes the test's riddles and weights to a temporary folder,
 * starts RiddlesServer on a free port and points the JVM's HTTP proxy at it, and stopServer closes
 * it after each test. start drives an activity through setup and then settle, so that work started
 * on creation is finished before the test reads the screen. The remaining helpers check started
 * intents, share choosers, toasts and the images buttons show while pressed.
 */
package riddles.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.RiddlesServer;

/** Starts the riddles server stand-in on the test's own data and runs the app's worker threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServedTest {

	protected HttpServer server;

	/** Serves riddles ("id\tquestion\tanswer" lines) and weights (a properties text). */
	protected void serve(String riddles, String weights) throws Exception {
		Path dir = Files.createTempDirectory("riddles");
		Path riddlesFile = Files.write(dir.resolve("riddles.txt"), riddles.getBytes(StandardCharsets.UTF_8));
		Path weightsFile = Files.write(dir.resolve("weights.properties"), weights.getBytes(StandardCharsets.UTF_8));
		// Port 0 takes a free port, and the real one is read back below for the proxy setting.
		server = RiddlesServer.start(0, riddlesFile, weightsFile);
		// These are JVM-wide properties, so plain-HTTP requests go to this server whatever host
		// their URL names. RiddlesServer answers by path alone.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		// server is null when the test never called serve.
		if (server != null) {
			server.stop(0);
		}
	}

	/** Waits until the worker thread behind the latest progress dialog has dismissed it. */
	protected static void settle() throws InterruptedException {
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls for at most 200 rounds of 25 ms, about 5 s, running queued main-thread work each
		// round so the worker's dismissal can run. If the latest dialog is not a showing
		// ProgressDialog, the loop is skipped. Running out of time does not fail here, so the
		// caller's assertions catch it.
		for (int i = 0; i < 200 && progress instanceof ProgressDialog && progress.isShowing(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		// Runs whatever the dismissal, or an activity start with no dialog, left queued.
		ShadowLooper.idleMainLooper();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
		// setup() takes the activity through create, start, resume and visible.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	protected static void assertStarted(Activity from, Class<?> expected) {
		// Takes the oldest started intent not yet taken, so the checks must follow the order in
		// which intents were started.
		assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	protected static void assertShared(Intent chooser, String text) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share goes out as an ACTION_SEND wrapped in a chooser.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	protected static String toast(int textId) {
		// Toasts here use a custom view, so the text is read from the given view id, not from the
		// toast's message.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(textId)).getText().toString();
	}

	/** Each row: a button's id, its normal image and its pressed image. */
	protected static void assertPressedImages(Activity activity, int[][] buttons) throws InterruptedException {
		for (int[] button : buttons) {
			View view = activity.findViewById(button[0]);
			touch(view, MotionEvent.ACTION_DOWN);
			// Backgrounds are compared by the resource id they were made from: the pressed image
			// while down, the normal one after up.
			assertEquals(button[2], shadowOf(view.getBackground()).getCreatedFromResId());
			touch(view, MotionEvent.ACTION_UP);
			assertEquals(button[1], shadowOf(view.getBackground()).getCreatedFromResId());
			// The down-up pair can also count as a click and start work, so each press is settled
			// before the next button.
			settle();
		}
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Down and up are sent at (1, 1), inside the view, with the same timestamps.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}
}
