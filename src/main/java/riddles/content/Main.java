/*
 * Shows one riddle fetched from the server, choosing among four layouts by ad weights stored on
 * the device. onCreate reads the stored weights, picks the layout, wires the buttons, then starts
 * a worker thread that fetches the riddle, posts it to the UI through the handler and replaces the
 * stored weights with those sent along with it, so each launch uses the weights saved by the
 * previous fetch. The buttons open a new instance for the next riddle, share the question, save it
 * to the favourites database, open the favourites list, or show the answer dialog.
 */
package riddles.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Main extends Activity {

	/**
	 * Dialog id shared by showDialog, onCreateDialog and removeDialog.
	 */
	private static final int ANSWERDIALOG = 2;
	private TextView content;
	private ProgressDialog progressDialog = null;
	private RiddlesPo po = null;
	private String question;
	/**
	 * Created while the activity is built on the UI thread, so runnables posted to it run there
	 * and may touch views.
	 */
	private Handler handler = new Handler();

	private Button nextButton = null;
	private Button phoneButton = null;
	private Button answerButton = null;
	private Button keepButton = null;
	private Button favButton = null;

	private RiddlesDbAdapter mDbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Weights are read before setContentView because the chosen layout depends on them.
		long[] weightShow = getWeight();
		String strWeight = AdChoose.choose(weightShow);
		if (strWeight.equals("wiyun")) {
			setContentView(R.layout.mainwi);
		}else if(strWeight.equals("wooboo")){
			setContentView(R.layout.main3);
		}else if (strWeight.equals("youmi")) {
			setContentView(R.layout.main4);
		}else{
			setContentView(R.layout.main);
		}
		content = (TextView) findViewById(R.id.content);
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Next starts a fresh instance of this activity, whose own onCreate fetches
				// another riddle.
				Intent i = new Intent(Main.this, Main.class);
				startActivity(i);

			}
		});
		// The touch listeners only swap button backgrounds on press and release; they return false
		// so the click listeners still fire.
		nextButton.setOnTouchListener(nextListener);

		phoneButton = (Button) findViewById(R.id.phone_button);
		phoneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendSms(question);
			}
		});
		phoneButton.setOnTouchListener(phoneListener);

		keepButton = (Button) findViewById(R.id.keep);
		keepButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				insertItem();
			}
		});
		keepButton.setOnTouchListener(keepListener);

		favButton = (Button) findViewById(R.id.file);
		favButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Main.this, RiddlesFavList.class);
				startActivity(i);
			}
		});
		favButton.setOnTouchListener(favListener);

		answerButton = (Button) findViewById(R.id.answer_button);
		answerButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// po stays null until the fetch succeeds, and answerDialog reads from it.
				if (po != null)
					showDialog(ANSWERDIALOG);
			}
		});
		answerButton.setOnTouchListener(answerButtonListener);

		doSearch();

	}

	/**
	 * 搜索
	 */
	private void doSearch() {

		// The indeterminate progress dialog stays up until the worker thread dismisses it after
		// the try, whether or not the fetch succeeded.
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取内容...",
				true);
		new Thread() {
			public void run() {
				try {
					Api api = new Api();
					po = api.getContentPO();
					// A failed fetch sends the user to the saved riddles instead of this empty
					// screen.
					if (po != null) {

						updateView();
					} else {
						Intent i = new Intent(Main.this, RiddlesFavList.class);
						startActivity(i);

					}
					// Replaces the stored weights with the ones that came with this riddle, so the
					// next onCreate picks its layout from them.
					insertWeightItem(po.getWpo());

				} catch (Exception e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		}.start();
	}

	/**
	 * The worker thread may not touch views, so the update is posted to the UI thread through the
	 * handler.
	 */
	private void updateView() {

		handler.post(new Runnable() {
			public void run() {
				setView();
			}
		});

	}

	private void setView() {

		// Kept in a field so the share button can send the question text.
		question = po.getQuestion();
		content.setText(question);

	}

	View.OnTouchListener nextListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent e) {

			if (e.getAction() == MotionEvent.ACTION_DOWN)

				nextButton.setBackgroundResource(R.drawable.nextover1);

			else if (e.getAction() == MotionEvent.ACTION_UP) {

				nextButton.setBackgroundResource(R.drawable.next);
			}

			return false;

		}

	};

	View.OnTouchListener phoneListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent e) {

			if (e.getAction() == MotionEvent.ACTION_DOWN)

				phoneButton.setBackgroundResource(R.drawable.shareover);

			else if (e.getAction() == MotionEvent.ACTION_UP) {

				phoneButton.setBackgroundResource(R.drawable.share);
			}

			return false;

		}

	};

	View.OnTouchListener answerButtonListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent e) {

			if (e.getAction() == MotionEvent.ACTION_DOWN)

				answerButton.setBackgroundResource(R.drawable.daianover);

			else if (e.getAction() == MotionEvent.ACTION_UP) {

				answerButton.setBackgroundResource(R.drawable.daian);
			}

			return false;

		}

	};

	View.OnTouchListener keepListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent e) {

			if (e.getAction() == MotionEvent.ACTION_DOWN)

				keepButton.setBackgroundResource(R.drawable.keepover);

			else if (e.getAction() == MotionEvent.ACTION_UP) {

				keepButton.setBackgroundResource(R.drawable.keep);
			}

			return false;

		}

	};

	View.OnTouchListener favListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent e) {

			if (e.getAction() == MotionEvent.ACTION_DOWN)

				favButton.setBackgroundResource(R.drawable.failover);

			else if (e.getAction() == MotionEvent.ACTION_UP) {

				favButton.setBackgroundResource(R.drawable.fail);
			}

			return false;

		}

	};

	/**
	 * The Activity creates the dialog once per id and reuses it until removeDialog is called.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {

		case ANSWERDIALOG:

			dialog = answerDialog(this);

			break;

		default:

			dialog = null;

		}

		return dialog;

	}

	private Dialog answerDialog(Context context) {

		final View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_answer, null);

		// The answer is shown as the title, so po must already be set when the dialog is built: the
		// answer button only shows it once po is set.
		return new AlertDialog.Builder(context).setIcon(
				R.drawable.default_icon).setTitle(po.getAnswer()).setView(
				textEntryView).setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Removing the dialog instead of dismissing it makes the next showDialog
						// rebuild it, so the title always shows the current riddle's answer.
						removeDialog(ANSWERDIALOG);
					}
				}).create();
	}

	/**
	 * Sends the text through the system share chooser; before a riddle loads, question is still
	 * null.
	 */
	private void sendSms(String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		Intent chooser = Intent.createChooser(intent, getTitle());
		startActivity(chooser);
	}

	private void insertItem() {
		// Nothing to keep before a riddle has loaded or after the fetch failed.
		if (po == null)
			return;
		try {
			// A new adapter is opened for each save and closed in finally; insertContent first
			// deletes any row with the same riddle id, so saving a riddle twice keeps one copy.
			mDbHelper = new RiddlesDbAdapter(this);
			mDbHelper.open();
			mDbHelper.insertContent(po.getId(), po.getQuestion(), po
					.getAnswer());
			showToastCollectioned(Toast.LENGTH_SHORT);
		} catch (SQLException e) {
			e.printStackTrace();
			setTitle("保存问题失败");
		} finally {
			mDbHelper.close();
		}
	}

	protected void showToastCollectioned(int type) {
		View view = inflateView(R.layout.toast);
		TextView text = (TextView) view.findViewById(R.id.tips);
		String msg = "问题已收藏！";
		text.setText(msg);
		Toast toast = new Toast(this);
		toast.setView(view);
		toast.setDuration(type);
		toast.show();
	}

	private View inflateView(int resource) {
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return vi.inflate(resource, null);
	}

	/**
	 * Back with no key repeat launches the home screen, then the key still goes to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			Intent intent = new Intent();
			// 为Intent设置Action属性
			intent.setAction(Intent.ACTION_MAIN);
			// 为Intent添加类别属性
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}

		return super.onKeyDown(keyCode, event); // 可继续进行其他操作

	}

	/**
	 * Reads the first row of the weight table into indexes 0 to 3 as admob, youmi, wooboo and
	 * wiyun, the order AdChoose's scaled array uses. With an empty table every weight is 1.
	 */
	private long[] getWeight() {
		WeightDbAdapter mDbHelper = new WeightDbAdapter(this);
		long[] longWeight = new long[4];
		try {
			mDbHelper.open();
			Cursor c = mDbHelper.getAllContent();

			startManagingCursor(c);
			if (c.getCount() > 0) {
				c.moveToFirst();
				
				int admob = c.getColumnIndex("admob");
				int youmi = c.getColumnIndex("youmi");
				int wooboo = c.getColumnIndex("wooboo");
				int wiyun = c.getColumnIndex("wiyun");

				longWeight[0] = new Long(c.getString(admob));
				longWeight[1] = new Long(c.getString(youmi));
				longWeight[2] = new Long(c.getString(wooboo));
				longWeight[3] = new Long(c.getString(wiyun));

				c.close();

			}else{
				longWeight[0] = 1;
				longWeight[1] = 1;
				longWeight[2] = 1;
				longWeight[3] = 1;
			}

		} catch (SQLException e) {
			e.printStackTrace();
			
		} finally {
			mDbHelper.close();
		}
		return longWeight;
	}

	/**
	 * Deleting every row before inserting keeps the weight table at a single row, the one
	 * getWeight reads.
	 */
	private void insertWeightItem(WeightPo po) {
		WeightDbAdapter mDbHelper = new WeightDbAdapter(this);
		try {
			mDbHelper.open();
			mDbHelper.deleteAllContent();
			mDbHelper.insertContent(po.getAdmob(), po.getYoumi(), po
					.getWooboo(), po.getWiyun(), 1, po.getBack1(), po.getBack2());
		} catch (SQLException e) {
			setTitle("保存菜谱失败");
		} finally {
			mDbHelper.close();
		}
	}

}
