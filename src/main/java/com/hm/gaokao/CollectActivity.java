/*
 * Shows the schools the user has collected, read from DataManager, with an empty-state layout when
 * there are none. Tapping opens CollegeMainActivity. A long press removes one school at once, and
 * the delete action starts an action mode with check boxes for batch removal in DeleteAsyncTask.
 * The activity registers as a collect-change listener on the application. Each callback is posted
 * through CollectHandler and reloads the list in UpdateAsyncTask, which replaces the adapter via
 * setData.
 */
package com.hm.gaokao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.hm.gaokao.ad.AdViewData;
import com.hm.gaokao.adapter.CollectAdapter;
import com.hm.gaokao.data.SchoolCollectInfo;
import com.hm.gaokao.provider.DataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CollectActivity extends SherlockActivity 
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnCollectChangedListener {
	private ListView mListView = null;
	private CollectAdapter mCollectAdapter = null;
	private ProgressDialog mProgressDialog = null;
	private ActionMode mMode = null;
	private CollectHandler mCollectHandler = null;
	private Dialog mContextDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect);
		setTitle("大学收藏");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);	
		// The handler is created before the listener is registered, so an early callback already
		// finds it.
		mCollectHandler = new CollectHandler(this);
		mListView = (ListView)findViewById(R.id.collect_listview);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// Registration here is paired with removal in onDestroy; without it the application would
		// keep calling a destroyed activity.
		GaoKaoApplication.getApplication(this).addCollectChangedListener(this);
		setData(DataManager.getInstance(this).getSchoolCollectList());
		
		AdViewData.addAdView(R.id.collect_adview, this);
	}
	
	/**
	 * A null list leaves any adapter as it was; a null or empty one shows the empty-state layout.
	 */
	private void setData(ArrayList<SchoolCollectInfo> list) {
		LinearLayout ll = (LinearLayout)findViewById(R.id.collect_null_ll);
		if (list != null) {
			mCollectAdapter = new CollectAdapter(this, list);
			mListView.setAdapter(mCollectAdapter);	
		}
		if ((list != null) && (list.size() > 0)) {
			ll.setVisibility(View.GONE);
		} else {
			ll.setVisibility(View.VISIBLE);
		}		
	}
	 
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    	menu.add(0, 0, 0, "删除")
	        	.setIcon(R.drawable.ic_delete)
	        	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    	return true;
	  }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Check boxes appear only while the action mode is active; onDestroyActionMode hides
			// them again.
			startActionMode(new AnActionModeOfEpicProportions());
			if (mCollectAdapter != null) {
				mCollectAdapter.setShowCheckBox(true);
				mCollectAdapter.notifyDataSetChanged();
			}
			return super.onOptionsItemSelected(item);
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);		
	}
	
	private void deleteItem(ActionMode mode) {
		// The mode is kept so onDeleteResult can close it once the background delete finishes.
		mMode = mode;
		if (mCollectAdapter != null) {
			if (mCollectAdapter.getSelectNum() > 0) {
				// A second tap while the progress dialog is still showing is ignored, so only one
				// DeleteAsyncTask runs at a time.
				if ((mProgressDialog == null) || (!mProgressDialog.isShowing())) {
					// The listener is detached while the background delete runs, so a
					// collect-change callback cannot start UpdateAsyncTask's reload, which would
					// replace the adapter, while the delete runs; onDeleteResult attaches it again.
					GaoKaoApplication.getApplication(this).removeCollectChangedListener(this);
					mProgressDialog = ProgressDialog.show(this, null, "正在取消收藏...", false, false);
					// The task gets a copy of the list, so its removals on the worker thread do
					// not change the list the adapter reads on the UI thread.
					new DeleteAsyncTask(new ArrayList<SchoolCollectInfo>(mCollectAdapter.getItems())).execute();
				}
			} else {
				Toast.makeText(this, "请选择要取消收藏的项！", Toast.LENGTH_SHORT).show();
			}
		}		
	}

	@Override
	protected void onDestroy() {
		GaoKaoApplication.getApplication(this).removeCollectChangedListener(this);
		super.onDestroy();
	}

	private void onDeleteResult(boolean result) {
		GaoKaoApplication.getApplication(this).addCollectChangedListener(this);
		if (mCollectAdapter != null) {
			mCollectAdapter.setShowCheckBox(false);
			mCollectAdapter.notifyDataSetChanged();
		}
		if (mMode != null) {
			mMode.finish();		
		}
		if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
			mProgressDialog.dismiss();
		}
		// mCollectAdapter is non-null here because deleteItem starts the task only when it is.
		if (mCollectAdapter.getCount() == 0) {
			LinearLayout ll = (LinearLayout)findViewById(R.id.collect_null_ll);
			ll.setVisibility(View.VISIBLE);
		}
		if (!result) {
			Toast.makeText(this, "取消收藏失败！", Toast.LENGTH_SHORT).show();
		}		
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SchoolCollectInfo info = (SchoolCollectInfo)mCollectAdapter.getItem(position);
		Intent intent = new Intent(this, CollegeMainActivity.class);
		intent.putExtra("SchoolSubInfo", info.toSchoolSubInfo());
		intent.putExtra("PaiMingData", info.toPaiMingData());
		startActivity(intent);		
	}

	/**
	 * No views are touched here; the change goes to the handler as a message with arg1 = id and
	 * arg2 = 1 or 0, so the work runs on the thread that created the handler in onCreate.
	 */
	@Override
	public void OnCollectChanged(boolean collected, int id) {
		if (mCollectHandler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = id;
			msg.arg2 = collected ? 1 : 0;
			mCollectHandler.sendMessage(msg);
		}
	}
	
	private void handleMessage(Message msg) {
		switch(msg.what) {
		case 0:
			updateCollect(msg.arg2 == 1, msg.arg1);
			break;
		}
	}
	
	/**
	 * Both arguments are ignored; any change reloads the whole list from the database.
	 */
	private void updateCollect(boolean isCollected, int id) {
		new UpdateAsyncTask().execute();
	}
	

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		showContextDlg(position);
		return true;
	}
	
	/**
	 * listItem is final so the click listener uses the position that was long-pressed.
	 */
	private void showContextDlg(final int listItem) {
		mContextDlg = new AlertDialog.Builder(this)
    	 	.setTitle(null)
    	 	.setItems(new String[] {"取消收藏"},  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	SchoolCollectInfo collect = (SchoolCollectInfo)mCollectAdapter.getItem(listItem);
                    if (collect != null) {
                    	RemoveCollect(collect);
                    }
                    mContextDlg.dismiss();
                }
            })
            .create();
		mContextDlg.show();		
	}
	
	/**
	 * This runs synchronously on the UI thread. The adapter is updated only when the database
	 * delete by _id succeeds; on failure nothing changes and no message is shown.
	 */
	private void RemoveCollect(SchoolCollectInfo collect) {
        if (DataManager.getInstance(this).deleteSchoolCollectInfo(collect._id)) {
            Toast.makeText(this, "已取消收藏\"" + collect.name + "\"。", Toast.LENGTH_SHORT).show();
            mCollectAdapter.deleteItem(collect._id);
            if (mCollectAdapter.getCount() == 0) {
                findViewById(R.id.collect_null_ll).setVisibility(View.VISIBLE);
            }
        }
	}	
	
	//action mode
    private final class AnActionModeOfEpicProportions implements ActionMode.Callback {
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        	menu.add("删除")
        		.setIcon(R.drawable.ic_delete_black)
        		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            return true;
        }
        
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode that the menu was not changed.
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        	deleteItem(mode);
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
    		if (mCollectAdapter != null) {
    			mCollectAdapter.setShowCheckBox(false);
    			mCollectAdapter.notifyDataSetChanged();
    		}        	
        }
    }
    
    /**
     * The weak reference keeps queued messages from holding a destroyed activity; once the
     * activity is collected, its messages are dropped.
     */
    private static class CollectHandler extends Handler {
        WeakReference<CollectActivity> mActivityRef;
        
        CollectHandler(CollectActivity activity) {
            mActivityRef = new WeakReference<CollectActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CollectActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }    	
    
	/**
	 * The list is read off the UI thread. A null result leaves the current list and adapter
	 * untouched.
	 */
	private class UpdateAsyncTask extends AsyncTask<Void, Void, ArrayList<SchoolCollectInfo>> {

		@Override
		protected ArrayList<SchoolCollectInfo> doInBackground(Void... params) {
			DataManager dbMgr = DataManager.getInstance(CollectActivity.this);
			return dbMgr.getSchoolCollectList();
		}

		@Override
		protected void onPostExecute(ArrayList<SchoolCollectInfo> result) {
			super.onPostExecute(result);
	        if (result != null) {
	        	setData(result);
	        }
		}
		
	}
	
    /**
     * Works on a copy of the adapter's items; onPostExecute, on the UI thread, keeps in the
     * adapter's list only the entries that were not removed.
     */
    private class DeleteAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private ArrayList<SchoolCollectInfo> mCollectList;
        
        public DeleteAsyncTask(ArrayList<SchoolCollectInfo> list) {
            mCollectList = list;
        }

        @Override
        protected Boolean doInBackground(Void... params) {                    
        	DataManager dbMgr = DataManager.getInstance(CollectActivity.this);
            // After each successful delete, the entry is removed and i is decremented, so the
            // entry that shifts into slot i is still checked. For example, with the first two
            // entries selected, deleting entry 0 moves the old entry 1 to slot 0, and i returns to
            // 0. The first failed delete returns false at once, and entries deleted before it are
            // already gone from the copy.
            for (int i = 0; i < mCollectList.size(); i++) {
                SchoolCollectInfo collect = mCollectList.get(i);
                if (collect.isSelected) {
                    if (dbMgr.deleteSchoolCollectInfo(collect._id)) {
                    	mCollectList.remove(i);
                    	i--;
                    } else {
                    	return false;
                    }
                }
            }    
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The copy holds the same object references as the adapter's list, so retainAll drops
            // exactly the entries deleted from the database, even after a partial failure.
            mCollectAdapter.getItems().retainAll(mCollectList);
            onDeleteResult(result);
        }
        
    }    	
    
}
