/*
 * Shows one favourite riddle's question, starting from the _id extra, with buttons to delete,
 * share, reveal the answer and step to the previous or next favourite. It picks its ad layout the
 * same way as the list. The id field holds the current row's _id as a string; doSearch, doPre and
 * doNext each run a lookup on a worker thread, store the result in map and post updateView to
 * redraw the question. getPreMap and getNextMap also overwrite id with the row they found, so each
 * step continues from there; when none is found they return null and nextorpre makes updateView
 * show a first-or-last toast. Horizontal flings call doNext or doPre through MyGestureDetector.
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
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class RiddlesFavView extends Activity {

	private Cursor c;
	private RiddlesDbAdapter mDbHelper;
	/**
	 * Scratch map reused by every getter; each call replaces it with a new HashMap before filling
	 * it.
	 */
	private Map<String,Object> item;
	private ProgressDialog progressDialog = null;
	/**
	 * The riddle currently shown; read by updateView, the delete button and the answer dialog.
	 */
	private Map<String, Object> map;
	/**
	 * _id of the current row as a decimal string; parsed with new Long before each lookup.
	 */
	private String id;
	private TextView question;
	private Handler handler = new Handler();
	private Button delete,phone,answer,preButton,nextButton;
	/**
	 * Dialog id passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	private static final int ANSWERDIALOG = 2;
	/**
	 * "pre" or "next" when the last step found no row, otherwise empty; updateView reads it to
	 * pick the toast.
	 */
	private String nextorpre = "";
	/**
	 * Fling limits in pixels and pixels per second: at most 250 vertical drift, at least 120
	 * horizontal travel and more than 200 horizontal speed.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        long[] weight = getWeight();
		String choose = AdChoose.choose(weight);
		if(choose.equals("wiyun")){
			setContentView(R.layout.riddles_fav_view_wiyun);
		}else if(choose.equals("wooboo")){
			setContentView(R.layout.riddles_fav_view_wooboo);
		}else if(choose.equals("youmi")){
			setContentView(R.layout.riddles_fav_view_youmi);
		}else{
			setContentView(R.layout.riddles_fav_view_admob);
		}
		
		// The extra was put as a string by RiddlesFavList, hence the String cast.
		id = (String) getIntent().getExtras().get("_id");
		
		question = (TextView) findViewById(R.id.fav_riddles_content);
		
		delete = (Button) findViewById(R.id.fav_delete_riddles);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletes by the riddlesid of the riddle on screen, not by its _id.
				deleteItem((String) map.get("riddlesid"));
			}
		});
		delete.setOnTouchListener(delTouchListener);
		
		preButton = (Button) findViewById(R.id.joke_previous);
		preButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doPre();
			}
		});
		preButton.setOnTouchListener(previousListener);
		
		nextButton = (Button) findViewById(R.id.joke_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doNext();
			}
		});
		nextButton.setOnTouchListener(nextListener);
	
		answer = (Button) findViewById(R.id.fav_answer_riddles);
		answer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeDialog(ANSWERDIALOG);
				showDialog(ANSWERDIALOG);
			}
		});
		answer.setOnTouchListener(answerListener);
		
		
		phone = (Button) findViewById(R.id.fav_phone_riddles);
		phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shares the question text currently displayed, not the answer.
				sendSms(question.getText().toString());
			}
		});
		phone.setOnTouchListener(phoneListener);
		
		// Activity-level touches reach this detector through onTouchEvent, which forwards to
		// MyGestureDetector.
		gestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        
		doSearch();

	}

	private void doSearch() {
		progressDialog = ProgressDialog.show(RiddlesFavView.this,
				"请稍等...", "获取显示内容...", true);
		new Thread() {
			public void run() {
				try {
					map = getMap(new Long(id));
					updateView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		}.start();
	}

	/**
	 * When no earlier row exists, map is left unchanged and nextorpre becomes "pre", so updateView
	 * redraws the same question and shows the first-item toast.
	 */
	private void doPre() {
		progressDialog = ProgressDialog.show(RiddlesFavView.this,
				"请稍等...", "获取显示内容...", true);
		new Thread() {
			public void run() {
				try {
					Map<String,Object> cmap = getPreMap(new Long(id));
					if(cmap != null){
						map = cmap;
						// Cleared on success so a boundary toast from an earlier step is not shown
						// again.
						nextorpre = "";
					}else{
						nextorpre = "pre";
					}
					updateView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		}.start();
	}

	/**
	 * Mirror of doPre: a missing later row leaves map unchanged and sets nextorpre to "next" for
	 * the last-item toast.
	 */
	private void doNext() {
		progressDialog = ProgressDialog.show(RiddlesFavView.this,
				"请稍等...", "获取显示内容...", true);
		new Thread() {
			public void run() {
				try {
					Map<String,Object> cmap = getNextMap(new Long(id));
					if(cmap != null){
						map = cmap;
						nextorpre = "";
					}else{
						nextorpre = "next";
					}
					updateView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		}.start();
	}
	
	/**
	 * Reads the first row of the cursor from getNextContent for the given id and returns it as a
	 * map, or null when the cursor is empty or SQLException is caught.
	 */
	private Map<String,Object> getNextMap(Long rowId) {
		try {
			mDbHelper = new RiddlesDbAdapter(this);
			mDbHelper.open();

			c = mDbHelper.getNextContent(rowId);
			c.moveToFirst();
			if (!c.isAfterLast()) {
				item = new HashMap<String, Object>();

				int id = c.getColumnIndex("_id");
				// Moves the activity's current id before returning, e.g. from "5" to "8" if the
				// next row has _id 8, so the following step queries from 8.
				RiddlesFavView.this.id = c.getLong(id)+"";
				int riddlesid = c.getColumnIndex("riddlesid");
				int question = c.getColumnIndex("question");
				int answer = c.getColumnIndex("answer");
				item.put("_id", c.getLong(id)+"");
				item.put("riddlesid", c.getString(riddlesid));
				item.put("question", c.getString(question));
				item.put("answer", c.getString(answer));

				return item;
			}
		} catch (SQLException e) {
			setTitle("删除菜谱失败");
		} finally {
			// Runs before the returned map reaches the caller, so the cursor and helper are closed
			// on every path.
			c.close();
			mDbHelper.close();
		}
		return null;
	}

	/**
	 * Unlike the neighbour lookups, this leaves id unchanged; it only loads the row whose _id
	 * equals rowId.
	 */
	private Map<String, Object> getMap(Long rowId) {

		try {
			mDbHelper = new RiddlesDbAdapter(this);
			mDbHelper.open();

			c = mDbHelper.getContent(rowId);
			c.moveToFirst();
			if (!c.isAfterLast()) {
				item = new HashMap<String, Object>();

				int id = c.getColumnIndex("_id");
				int riddlesid = c.getColumnIndex("riddlesid");
				int question = c.getColumnIndex("question");
				int answer = c.getColumnIndex("answer");
				item.put("_id", c.getLong(id)+"");
				item.put("riddlesid", c.getString(riddlesid));
				item.put("question", c.getString(question));
				item.put("answer", c.getString(answer));
				
				return item;
			}
		} catch (SQLException e) {
			setTitle("查询问题失败");
		} finally {
			c.close();
			mDbHelper.close();
		}
		return null;
	}
	
	private Map<String,Object> getPreMap(Long rowId) {
		try {
			mDbHelper = new RiddlesDbAdapter(this);
			mDbHelper.open();

			// Same flow as getNextMap, but the row comes from getPreContent.
			c = mDbHelper.getPreContent(rowId);
			c.moveToFirst();
			if (!c.isAfterLast()) {
				item = new HashMap<String, Object>();

				int id = c.getColumnIndex("_id");
				RiddlesFavView.this.id = c.getLong(id)+"";
				int riddlesid = c.getColumnIndex("riddlesid");
				int question = c.getColumnIndex("question");
				int answer = c.getColumnIndex("answer");
				item.put("_id", c.getLong(id)+"");
				item.put("riddlesid", c.getString(riddlesid));
				item.put("question", c.getString(question));
				item.put("answer", c.getString(answer));

				return item;
			}
		} catch (SQLException e) {
			setTitle("删除菜谱失败");
		} finally {
			c.close();
			mDbHelper.close();
		}
		return null;
	}

	/**
	 * Posted to the main thread because the callers run on worker threads; the question is always
	 * redrawn, and a toast appears only when nextorpre is set.
	 */
	private void updateView() {
		handler.post(new Runnable() {
			public void run() {
				question.setText((String) map.get("question"));
				if(nextorpre.equals("pre")){
					showToast(Toast.LENGTH_SHORT,"这是第一篇");
				}else if(nextorpre.equals("next")){
					showToast(Toast.LENGTH_SHORT,"这是最后一篇");
				}
			}
		});
	}
	
	private Dialog answerDialog(Context context) {
		View textEntryView = LayoutInflater.from(RiddlesFavView.this).inflate(R.layout.alert_dialog_answer, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.default_icon);
		// The dialog title is the answer itself. onCreateDialog caches dialogs per id, so the answer
		// button removes the cached one, however it was dismissed, and showDialog rebuilds it with
		// the current riddle's answer.
		builder.setTitle((String) map.get("answer"));
		builder.setView(textEntryView);
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						removeDialog(ANSWERDIALOG);
					}
				});
		return builder.create();
	}
	
	/**
	 * Returns null for any id other than ANSWERDIALOG.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ANSWERDIALOG:
			dialog = answerDialog(this);
			break;
		}
		return dialog;
	}
	
	/**
	 * Runs on the main thread; after deleting it starts RiddlesFavList, which reloads the
	 * favourites from the database.
	 */
	private void deleteItem(String riddlesid) {
		try {
			mDbHelper = new RiddlesDbAdapter(this);
			mDbHelper.open();
			
			mDbHelper.deleteContent(riddlesid);
			
			Intent i = new Intent(RiddlesFavView.this,RiddlesFavList.class);
			startActivity(i);
			
		} catch (SQLException e) {
			setTitle("删除菜谱失败");
		} finally {
			mDbHelper.close();
		}
	}

	protected void showToast(int type, String content) {
		View view = inflateView(R.layout.toast);
		// Looks up the tips view in the toast layout.
		TextView tv = (TextView) view.findViewById(R.id.tips);
		tv.setText(content);

		Toast toast = new Toast(RiddlesFavView.this);
		toast.setView(view);
		toast.setDuration(type);
		toast.show();
	}

	private View inflateView(int resource) {
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return vi.inflate(resource, null);
	}
	
	/**
	 * Sends the text through ACTION_SEND as plain text, so the system chooser, titled with the
	 * activity title, lists every app that accepts it.
	 */
	private void sendSms(String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		startActivity(Intent.createChooser(intent, getTitle()));
	}
	
	/**
	 * The first back event, with repeat count 0, returns to RiddlesFavList instead of finishing;
	 * all other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent i = new Intent(RiddlesFavView.this,RiddlesFavList.class);
			startActivity(i);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Each of these five listeners swaps its button's background on press and release and returns
	 * false, so the click listener still fires.
	 */
	View.OnTouchListener previousListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				preButton.setBackgroundResource(R.drawable.previousover1);
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				preButton.setBackgroundResource(R.drawable.previous);
			}
			return false;
		}
	};
	
	View.OnTouchListener nextListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				nextButton.setBackgroundResource(R.drawable.nextover1);
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				nextButton.setBackgroundResource(R.drawable.next);
			}
			return false;
		}
	};
	
	View.OnTouchListener phoneListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				phone.setBackgroundResource(R.drawable.shareover);
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				phone.setBackgroundResource(R.drawable.share);
			}
			return false;
		}
	};
	
	View.OnTouchListener answerListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				answer.setBackgroundResource(R.drawable.daianover);
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				answer.setBackgroundResource(R.drawable.daian);
			}
			return false;
		}
	};
	
	View.OnTouchListener delTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				delete.setBackgroundResource(R.drawable.delover);
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				delete.setBackgroundResource(R.drawable.del);
			}
			return false;
		}
	};
	
	/**
	 * Touches not consumed by a child view go to the fling detector; its result is returned as the
	 * consumed flag.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if(Math.abs(e1.getY()-e2.getY())>SWIPE_MAX_OFF_PATH){  
					// too much vertical movement: not a horizontal swipe
                } else{  
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  			
                    	doNext();
                    }else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						doPre();	    
					}
				}
            } catch (Exception e) {
                // nothing
            }
            return false;

        }
    }
    
    /**
     * Same weight lookup as in RiddlesFavList: admob, youmi, wooboo, wiyun from the first row, or
     * 1 each when the table is empty.
     */
    private long[] getWeight(){
	 	WeightDbAdapter mDbHelper = new WeightDbAdapter(this);
		long[] l = new long[4];
		try{
			mDbHelper.open();
		    Cursor c = mDbHelper.getAllContent();
		    startManagingCursor(c);
		    if(c.getCount()>0){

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
		    }else{
		    	l[0] = 1;
		    	l[1] = 1;
		    	l[2] = 1;
		    	l[3] = 1;
		    }
		    
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			mDbHelper.close();
		}
	
	    return l;
   }
}
