/*
 * Writes three favourites straight to RiddlesDbAdapter before each test, then opens RiddlesFavList
 * or RiddlesFavView through ServedTest's start and reads the shown text back from the views. A
 * favourite is opened by passing its database row id, as a string, in the "_id" extra. The tests
 * check list order, paging by buttons and by flings, the answer dialog, sharing, deletion, back
 * navigation and pressed button images against that insertion order.
 */
package riddles.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class FavouritesTest extends ServedTest {

	/**
	 * Row ids of the three favourites, indexed in insertion order, held as strings because they
	 * travel as the "_id" extra.
	 */
	private final String[] ids = new String[3];

	/** Three favourites, kept oldest first: riddles 11, 12 and 13. */
	@Before
	public void keep() {
		RiddlesDbAdapter db = new RiddlesDbAdapter(RuntimeEnvironment.getApplication()).open();
		for (int i = 0; i < 3; i++) {
			// The first argument becomes the riddles ids "11" to "13". The returned row id is
			// appended to "" to make it a string.
			ids[i] = db.insertContent("1" + (i + 1), "问题" + (i + 1), "答案" + (i + 1)) + "";
		}
		db.close();
	}

	private RiddlesFavView view(int index) throws InterruptedException {
		// index 0 is the oldest favourite and index 2 the newest.
		return start(RiddlesFavView.class, new Intent().putExtra("_id", ids[index]));
	}

	private static String shown(RiddlesFavView view) {
		return ((TextView) view.findViewById(R.id.fav_riddles_content)).getText().toString();
	}

	private static String[] listed(RiddlesFavList list) {
		ListAdapter adapter = ((ListView) list.findViewById(R.id.JokeList)).getAdapter();
		String[] questions = new String[adapter.getCount()];
		for (int i = 0; i < questions.length; i++) {
			// Builds each row with no convertView or parent and reads its R.id.content text, which
			// holds the question.
			TextView row = adapter.getView(i, null, null).findViewById(R.id.content);
			questions[i] = row.getText().toString();
		}
		return questions;
	}

	@Test
	public void listsNewestFirst() throws Exception {
		// Inserted 1, 2, 3, listed 3, 2, 1.
		assertArrayEquals(new String[] { "问题3", "问题2", "问题1" },
				listed(start(RiddlesFavList.class, null)));
	}

	@Test
	public void tappingARowOpensIt() throws Exception {
		RiddlesFavList list = start(RiddlesFavList.class, null);
		// Position 1 is the middle row, 问题2, so the intent must carry ids[1].
		shadowOf((ListView) list.findViewById(R.id.JokeList)).performItemClick(1);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(RiddlesFavView.class.getName(), opened.getComponent().getClassName());
		assertEquals(ids[1], opened.getStringExtra("_id"));
		// Starting the view from the captured intent proves that the extra opens that same riddle.
		assertEquals("问题2", shown(start(RiddlesFavView.class, opened)));
	}

	@Test
	public void outAndBackReturnToMain() throws Exception {
		RiddlesFavList list = start(RiddlesFavList.class, null);
		// Both the out button and the back key start Main rather than just finishing the list.
		list.findViewById(R.id.out).performClick();
		assertStarted(list, Main.class);
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertStarted(list, Main.class);
	}

	@Test
	public void pagesWithButtonsAndStopsAtBothEnds() throws Exception {
		RiddlesFavView view = view(2);
		assertEquals("问题3", shown(view));
		// Starting at the newest, next walks toward older riddles: 3 to 2 to 1, then stays on 1.
		// Previous then goes 2, 3 and stays on 3.
		String[] expected = { "问题2", "问题1", "问题1", "问题2", "问题3", "问题3" };
		int[] buttons = { R.id.joke_next, R.id.joke_next, R.id.joke_next,
				R.id.joke_previous, R.id.joke_previous, R.id.joke_previous };
		for (int i = 0; i < buttons.length; i++) {
			view.findViewById(buttons[i]).performClick();
			// settle waits for the page change to finish before the text is read.
			settle();
			assertEquals(expected[i], shown(view));
			if (i == 2) {
				// The third next press is the one that finds no older riddle.
				assertEquals("这是最后一篇", toast(R.id.tips));
			}
		}
		// The last toast comes from the third previous press, which found no newer riddle.
		assertEquals("这是第一篇", toast(R.id.tips));
	}

	@Test
	public void pagesWithFlings() throws Exception {
		RiddlesFavView view = view(1);
		// A leftward fling, from x 300 to 100, acts like next. The rightward fling back acts like
		// previous.
		fling(view, 300, 100);
		assertEquals("问题1", shown(view));
		fling(view, 100, 300);
		assertEquals("问题2", shown(view));
	}

	/**
	 * Sends down, a move at the midpoint and up 40 ms after the down, all at y 200, then settles.
	 */
	private static void fling(Activity activity, float fromX, float toX) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 200, 0));
		settle();
	}

	@Test
	public void answerDialogFollowsThePage() throws Exception {
		RiddlesFavView view = view(1);
		view.findViewById(R.id.fav_answer_riddles).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("答案2", shadowOf(dialog).getTitle().toString());
		// OK dismisses the dialog, and idling the looper lets the dismissal run before isShowing
		// is checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());

		// The dialog's title must follow the page, showing 答案1 after next and 答案2 again after
		// previous.
		view.findViewById(R.id.joke_next).performClick();
		settle();
		view.findViewById(R.id.fav_answer_riddles).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("答案1", shadowOf(dialog).getTitle().toString());
		// Back also closes the dialog without breaking the next answer press.
		dialog.onBackPressed();

		view.findViewById(R.id.joke_previous).performClick();
		settle();
		view.findViewById(R.id.fav_answer_riddles).performClick();
		assertEquals("答案2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void upgradeRecreatesTheTable() {
		// Opening the same database name at version 2 runs onUpgrade over the version-1 file that
		// keep() filled. The table comes back empty, so an upgrade drops the kept favourites.
		RiddlesDbAdapter.DatabaseHelper helper = new RiddlesDbAdapter.DatabaseHelper(
				RuntimeEnvironment.getApplication(), "happydatabaseriddles", null, 2);
		Cursor c = helper.getWritableDatabase().query("riddles_content", null, null, null, null, null, null);
		assertEquals(0, c.getCount());
		helper.close();
	}

	@Test
	public void sharesTheShownQuestion() throws Exception {
		RiddlesFavView view = view(2);
		view.findViewById(R.id.fav_phone_riddles).performClick();
		assertShared(shadowOf(view).getNextStartedActivity(), "问题3");
	}

	@Test
	public void deleteRemovesByRiddlesIdAndReturnsToTheList() throws Exception {
		RiddlesFavView view = view(1);
		// Deleting the middle favourite, riddle 12, must start the list, which then shows only 问题3
		// and 问题1.
		view.findViewById(R.id.fav_delete_riddles).performClick();
		Intent list = shadowOf(view).getNextStartedActivity();
		assertEquals(RiddlesFavList.class.getName(), list.getComponent().getClassName());
		assertArrayEquals(new String[] { "问题3", "问题1" },
				listed(start(RiddlesFavList.class, list)));
	}

	@Test
	public void backReturnsToTheList() throws Exception {
		RiddlesFavView view = view(1);
		// Back from a favourite starts the list rather than just finishing.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertStarted(view, RiddlesFavList.class);
	}

	@Test
	public void pressedImages() throws Exception {
		assertPressedImages(start(RiddlesFavList.class, null), new int[][] {
				{ R.id.out, R.drawable.out, R.drawable.outover } });
		assertPressedImages(view(1), new int[][] {
				{ R.id.joke_previous, R.drawable.previous, R.drawable.previousover1 },
				{ R.id.joke_next, R.drawable.next, R.drawable.nextover1 },
				{ R.id.fav_answer_riddles, R.drawable.daian, R.drawable.daianover },
				{ R.id.fav_phone_riddles, R.drawable.share, R.drawable.shareover },
				{ R.id.fav_delete_riddles, R.drawable.del, R.drawable.delover } });
	}
}
