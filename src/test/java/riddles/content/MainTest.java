/*
 * Runs Main against the local server with two riddles and weights in which only youmi is nonzero
 * among the four networks. The tests cover the shown riddle and the next one, the weights kept for
 * later starts, the answer dialog, sharing, keeping a favourite once, opening favourites, the
 * unreachable-server path, back, and pressed button images.
 */
package riddles.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class MainTest extends ServedTest {

	/**
	 * The server hands these out in turn, so the first Main shows riddle 7 and the Main started by
	 * next shows riddle 8.
	 */
	private static final String RIDDLES = "7\t什么东西越洗越脏？\t水\n8\t什么路最窄？\t冤家路窄\n";
	/**
	 * back1 and back2 are served and stored but take no slot in the array that getWeight returns.
	 */
	private static final String WEIGHTS = "admob=0\nyoumi=5\nwooboo=0\nwiyun=0\nback1=4\nback2=6\n";

	private Main served() throws Exception {
		serve(RIDDLES, WEIGHTS);
		return start(Main.class, null);
	}

	private static String shown(Main main) {
		return ((TextView) main.findViewById(R.id.content)).getText().toString();
	}

	@Test
	public void showsServedRiddleAndNextShowsAnother() throws Exception {
		Main main = served();
		assertEquals("什么东西越洗越脏？", shown(main));

		// Next starts a new Main rather than changing the text in place, and that new start
		// fetches the following riddle.
		main.findViewById(R.id.next).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertEquals("什么路最窄？", shown(start(Main.class, next)));
	}

	@Test
	public void keepsServedWeightsForTheNextStart() throws Exception {
		RiddlesFavList before = start(RiddlesFavList.class, null);
		// With nothing stored yet, getWeight gives 1 in every slot.
		assertArrayEquals(new long[] { 1, 1, 1, 1 }, weight(before));

		Main main = served();
		WeightDbAdapter store = new WeightDbAdapter(main).open();
		Cursor c = store.getAllContent();
		// One row after the fetch, holding the served strings as text.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("5", c.getString(c.getColumnIndex("youmi")));
		assertEquals("6", c.getString(c.getColumnIndex("back2")));
		store.close();
		RiddlesDbAdapter db = new RiddlesDbAdapter(main).open();
		// A favourite is added only so that RiddlesFavView has a row to open.
		Intent view = new Intent().putExtra("_id", db.insertContent("7", "问", "答") + "");
		db.close();
		// youmi's 5 lands in slot 1, the slot AdChooseTest maps to youmi. Main, the list and the
		// view must all read this same array.
		long[] served = { 0, 5, 0, 0 };
		assertArrayEquals(served, weight(start(Main.class, null)));
		assertArrayEquals(served, weight(start(RiddlesFavList.class, null)));
		assertArrayEquals(served, weight(start(RiddlesFavView.class, view)));
	}

	private static long[] weight(Object activity) throws Exception {
		// getDeclaredMethod looks only on the activity's own class, so each screen has to declare
		// its own private getWeight.
		Method getWeight = activity.getClass().getDeclaredMethod("getWeight");
		getWeight.setAccessible(true);
		return (long[]) getWeight.invoke(activity);
	}

	@Test
	public void answerDialogShowsTheAnswerUntilOk() throws Exception {
		Main main = served();
		main.findViewById(R.id.answer_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("水", shadowOf(dialog).getTitle().toString());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		main.findViewById(R.id.answer_button).performClick();
		// Each press builds a new dialog instead of showing the dismissed one again.
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sharesTheQuestion() throws Exception {
		Main main = served();
		main.findViewById(R.id.phone_button).performClick();
		assertShared(shadowOf(main).getNextStartedActivity(), "什么东西越洗越脏？");
	}

	@Test
	public void keepsTheRiddleOnceWithAToast() throws Exception {
		Main main = served();
		main.findViewById(R.id.keep).performClick();
		assertEquals("问题已收藏！", toast(R.id.tips));
		// A second keep of the same riddle must add no row, as the count of 1 below shows.
		main.findViewById(R.id.keep).performClick();

		RiddlesDbAdapter db = new RiddlesDbAdapter(main).open();
		Cursor c = db.getAllContent();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// Columns 1 to 3 hold the riddles id, question and answer.
		assertEquals("7", c.getString(1));
		assertEquals("什么东西越洗越脏？", c.getString(2));
		assertEquals("水", c.getString(3));
		db.close();
	}

	@Test
	public void fileButtonOpensFavourites() throws Exception {
		Main main = served();
		main.findViewById(R.id.file).performClick();
		assertStarted(main, RiddlesFavList.class);
	}

	@Test
	public void unreachableServerOpensFavourites() throws Exception {
		serve(RIDDLES, WEIGHTS);
		// With the port closed, Main's fetch fails, and Main starts the favourites list instead.
		server.stop(0);
		Main main = start(Main.class, null);
		assertStarted(main, RiddlesFavList.class);

		main.findViewById(R.id.keep).performClick();
		main.findViewById(R.id.answer_button).performClick();
		// With no riddle loaded, answer leaves no dialog showing, and keep stores nothing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		RiddlesDbAdapter db = new RiddlesDbAdapter(main).open();
		assertEquals(0, db.getAllContent().getCount());
		db.close();
	}

	@Test
	public void backLaunchesHome() throws Exception {
		Main main = served();
		// Back starts the home screen, ACTION_MAIN with CATEGORY_HOME, rather than finishing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertEquals(true, home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void pressedImages() throws Exception {
		Main main = served();
		assertPressedImages(main, new int[][] {
				{ R.id.next, R.drawable.next, R.drawable.nextover1 },
				{ R.id.phone_button, R.drawable.share, R.drawable.shareover },
				{ R.id.answer_button, R.drawable.daian, R.drawable.daianover },
				{ R.id.keep, R.drawable.keep, R.drawable.keepover },
				{ R.id.file, R.drawable.fail, R.drawable.failover } });
		assertStarted(main, RiddlesFavList.class);
	}
}
