/*
 * Shows the user's saved favourite riddles as a tappable list. onCreate reads four ad weights,
 * lets AdChoose.choose pick one of four layouts (the admob layout for any result other than wiyun,
 * wooboo or youmi), then calls doSearch. doSearch reads every favourite row into data on a worker
 * thread and posts setView through handler to bind the list or show a toast. Tapping a row opens
 * RiddlesFavView with that row's _id, and both the out button and the back key start Main.
 */
package riddles.content;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RiddlesFavList extends Activity {
	
	private ListView listView = null;
	private ProgressDialog progressDialog = null;
	/**
	 * One map per favourite row, with string values under _id, riddlesid, question and answer;
	 * filled on the worker thread and read on the main thread after the handler post.
	 */
	private ArrayList<Map<String, Object>> data = null;
	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it run
	 * where views may be touched.
	 */
	private Handler handler = new Handler();
	private RiddlesDbAdapter mDbHelper;
	private Cursor c;
	private Button out;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        long[] weight = getWeight();
		String choose = AdChoose.choose(weight);
		if(choose.equals("wiyun")){
			setContentView(R.layout.favorites_joke_list_wiyun);
		}else if(choose.equals("wooboo")){
			setContentView(R.layout.favorites_joke_list_wooboo);
		}else if(choose.equals("youmi")){
			setContentView(R.layout.favorites_joke_list_youmi);
		}else{
			setContentView(R.layout.favorites_joke_list_admob);
		}
		
		listView = (ListView) findViewById(R.id.JokeList);
		
		out = (Button) findViewById(R.id.out);
		out.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(RiddlesFavList.this,Main.class);
				startActivity(i);
			}
		});
		out.setOnTouchListener(outListener);
		
		
		
		// Runs last because setView, reached through this call, needs listView already looked up.
		doSearch();
		
	}
	
	/**
	 * Shows an indeterminate progress dialog, then loads and displays the data off the main
	 * thread.
	 */
	private void doSearch() {
		progressDialog = ProgressDialog.show(RiddlesFavList.this,
				"请稍等...", "获取查询内容...", true);
		new Thread() {
			public void run() {
				try {
					PrepareData();
					updateView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached even when PrepareData or updateView throws, because the catch swallows
				// the exception first, so the dialog is always dismissed.
				progressDialog.dismiss();
			}
		}.start();
	}
	
	/**
	 * Runs on the worker thread; builds data from the cursor returned by getAllContent, in the
	 * cursor's order.
	 */
	private void PrepareData() {
		try {
			mDbHelper = new RiddlesDbAdapter(this);
			mDbHelper.open();
			
			c = mDbHelper.getAllContent();
			// Ties the cursor to the activity lifecycle so the activity deactivates and closes it.
			startManagingCursor(c);
			data = new ArrayList<Map<String, Object>>();
			
			// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and data stays empty, which makes setView show the toast.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Map<String, Object> item = new HashMap<String, Object>();
				
				int id = c.getColumnIndex("_id");
				int riddlesid = c.getColumnIndex("riddlesid");
				int question = c.getColumnIndex("question");
				int answer = c.getColumnIndex("answer");
				// The long id is turned into a string by concatenation, e.g. 7 becomes "7", which
				// listListener passes on as the extra.
				item.put("_id", c.getLong(id)+"");
				item.put("riddlesid", c.getString(riddlesid));
				item.put("question", c.getString(question));
				item.put("answer", c.getString(answer));
				
				data.add(item);
				c.moveToNext();
			}
		} catch (SQLException e) {
			setTitle("删除菜谱失败");
		} finally {
			// Closes the helper whether the read succeeded or threw SQLException, after all rows
			// have been copied into data.
			mDbHelper.close();
		}
	}
	
	private void updateView() {
		handler.post(new Runnable() {
			public void run() {
				setView();
			}
		});
	}

	private void setView() {
		// Binds the list when PrepareData found favourites. Otherwise it shows the toast.
		if(!data.isEmpty()){
			// 列表绑定
			SimpleAdapter adapter = new SimpleAdapter(RiddlesFavList.this,
					data, R.layout.list_item, new String[] {
							"", "question"},
					new int[] { R.id.name, R.id.content });
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(listListener);
		} else {
			showToast(Toast.LENGTH_LONG,"无收藏!");
		}
	}
	
	private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i = new Intent(RiddlesFavList.this,RiddlesFavView.class);
			// position indexes data directly because the adapter was built from data in the same
			// order.
			i.putExtra("_id", data.get(position).get("_id").toString());
			startActivity(i);
		}
	};
	
	/**
	 * Shows a toast built from the toast layout; type is the duration, Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	protected void showToast(int type, String content) {
		View view = inflateView(R.layout.toast);
		TextView tv = (TextView) view.findViewById(R.id.content);
		tv.setText(content);

		Toast toast = new Toast(RiddlesFavList.this);
		toast.setView(view);
		toast.setDuration(type);
		toast.show();
	}

	private View inflateView(int resource) {
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return vi.inflate(resource, null);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, is handled; returning true stops the
		// default finish, and Main is started instead.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent i = new Intent(RiddlesFavList.this,Main.class);
			startActivity(i);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Swaps the button background on press and release; returning false leaves the event
	 * unconsumed so the click listener still fires.
	 */
	View.OnTouchListener outListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				out.setBackgroundResource(R.drawable.outover);
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				out.setBackgroundResource(R.drawable.out);
			}
			return false;
		}
	};

	/**
	 * Returns weights in the order admob, youmi, wooboo, wiyun, each parsed from the first row as
	 * a decimal number, e.g. "3" gives 3; an empty table gives 1 for all four.
	 */
	private long[] getWeight() {
		WeightDbAdapter mDbHelper = new WeightDbAdapter(this);
		long[] l = new long[4];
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
				l[0] = new Long(c.getString(admob));
				l[1] = new Long(c.getString(youmi));
				l[2] = new Long(c.getString(wooboo));
				l[3] = new Long(c.getString(wiyun));

				c.close();
			} else {
				l[0] = 1;
				l[1] = 1;
				l[2] = 1;
				l[3] = 1;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDbHelper.close();
		}

		return l;
	}
	
}
