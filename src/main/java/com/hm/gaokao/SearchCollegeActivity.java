/*
 * Runs the college search screen: the user narrows results with three criteria bars (area,
 * property, type) or types a name in the action-bar search field, and results appear in a
 * pull-to-refresh list that loads further pages when pulled at its end. Each search builds a URL
 * and hands it to SearchAsyncTask, whose result comes back on the UI thread through searchResult.
 * The fields mIsLoading, mIsGetNew, mNextPageUrl and mIsSearchByKey are shared between the
 * starters, the task and searchResult. Together they decide whether a search replaces the list or
 * appends a page, and whether a new search may start at all.
 */
package com.hm.gaokao;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.hm.gaokao.ad.AdViewData;
import com.hm.gaokao.adapter.SchoolSubAdapter;
import com.hm.gaokao.bitmap.SDK11;
import com.hm.gaokao.data.ColleageSearchCriteria;
import com.hm.gaokao.data.CollegeSearchData;
import com.hm.gaokao.data.KeyValue;
import com.hm.gaokao.data.SchoolSubInfo;
import com.hm.gaokao.logic.HtmlMgr;
import com.hm.gaokao.logic.HtmlUnit;
import com.hm.gaokao.views.ListItemView;
import com.hm.gaokao.views.SearchBar;

import java.util.concurrent.RejectedExecutionException;

public class SearchCollegeActivity extends SherlockActivity implements View.OnClickListener,
        ListItemView.OnValueSelectListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        SearchView.OnQueryTextListener, PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * These values are passed to each ListItemView as its type and come back as the type argument
     * of onItemSelect, which uses them to update the matching bar.
     */
    private static final int CRITERIA_TYPE_AREA = 0;
    private static final int CRITERIA_TYPE_PROPERTY = 1;
    private static final int CRITERIA_TYPE_TYPE = 2;

    private LinearLayout mLoadingLL = null;
    private ImageView mFailureFace = null;
    private SearchBar mAreaBar = null;
    private SearchBar mPropertyBar = null;
    private SearchBar mTypeBar = null;
    private LinearLayout mCriteriaLL = null;
    private ColleageSearchCriteria mSearchCriteria = null;
    private ListItemView mAreaCriteriaView = null;
    private ListItemView mPropertyCriteriaView = null;
    private ListItemView mTypeCriteriaView = null;
    private PullToRefreshListView mListView = null;
    /**
     * Records which criteria panel was opened last.
     */
    private int mCriteriaType = CRITERIA_TYPE_AREA;
    private SchoolSubAdapter mSchoolSubAdapter = null;
    /**
     * Set to true when a search starts and cleared only at the end of searchResult. While it is
     * true, criteria picks and key searches are refused with a toast, and a pull gesture does
     * nothing.
     */
    private boolean mIsLoading = false;
    /**
     * True for a fresh search, which shows the loading panel, hides the list and replaces the
     * adapter. False when the next page is appended to the existing adapter.
     */
    private boolean mIsGetNew = false;
    /**
     * Taken from result.nextPageUrl when that is non-empty, and reset to null whenever a fresh
     * search starts.
     */
    private String mNextPageUrl = null;
    /**
     * Passed into every task, so later page loads use the same fetch method as the search that
     * started them.
     */
    private boolean mIsSearchByKey = false;
    /**
     * Kept so onDestroy can cancel a search that is still running.
     */
    private SearchAsyncTask mCurrentTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchcollege);
        setTitle("院校搜索");

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When no criteria are available, only the failure image is shown. The bars, the list and
        // the first search are then never set up.
        mSearchCriteria = HtmlUnit.getColleageSearchCriteria();

        mLoadingLL = (LinearLayout) findViewById(R.id.searchcollege_loading_ll);
        ProgressBar pb = (ProgressBar) findViewById(R.id.searchcollege_loading_pb);
        Drawable draw = this.getResources().getDrawable(R.drawable.progressbar_loading);
        pb.setIndeterminateDrawable(draw);
        pb.setIndeterminate(true);
        mFailureFace = (ImageView) findViewById(R.id.image_failure);

        mCriteriaLL = (LinearLayout) findViewById(R.id.searchcollege_criteria_ll);

        if (null == mSearchCriteria) {
            mLoadingLL.setVisibility(View.GONE);
            mFailureFace.setVisibility(View.VISIBLE);
        } else {
            mAreaBar = (SearchBar) findViewById(R.id.searchcollege_area_bar);
            // Each bar starts on the first entry of its list. The KeyValue stored as the bar's tag
            // is what searchByOption later reads to build the URL.
            if (null != mSearchCriteria.areaList) {
                KeyValue kv = mSearchCriteria.areaList.get(0);
                mAreaBar.setText(kv.name);
                mAreaBar.setTag(kv);
            }
            mAreaBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCriteriaType = CRITERIA_TYPE_AREA;
                    showCriteriaView(mCriteriaType);
                }
            });

            mPropertyBar = (SearchBar) findViewById(R.id.searchcollege_property_bar);
            if (null != mSearchCriteria.propertyList) {
                KeyValue kv = mSearchCriteria.propertyList.get(0);
                mPropertyBar.setText(kv.name);
                mPropertyBar.setTag(kv);
            }
            mPropertyBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCriteriaType = CRITERIA_TYPE_PROPERTY;
                    showCriteriaView(mCriteriaType);
                }
            });

            mTypeBar = (SearchBar) findViewById(R.id.searchcollege_type_bar);
            if (null != mSearchCriteria.typeList) {
                KeyValue kv = mSearchCriteria.typeList.get(0);
                mTypeBar.setText(kv.name);
                mTypeBar.setTag(kv);
            }
            mTypeBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCriteriaType = CRITERIA_TYPE_TYPE;
                    showCriteriaView(mCriteriaType);
                }
            });

            mListView = (PullToRefreshListView) findViewById(R.id.searchcollege_listview);
            mListView.setOnRefreshListener(this);
            // Pulling at the bottom of the list loads the next page. searchResult switches the
            // mode to DISABLED once no next page is reported.
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            mListView.setLongClickable(true);
            mListView.setOnItemClickListener(this);
            mListView.getRefreshableView().setOnItemLongClickListener(this);

            // The first search is a fresh one, so its results create the adapter.
            mIsGetNew = true;

            mCriteriaLL.setVisibility(View.GONE);

            mIsSearchByKey = false;

            AdViewData.addAdView(R.id.searchcollege_adview, this);

            searchByOption();
        }
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute. Because of that,
        // searchResult never runs against the views of a destroyed activity.
        if (null != mCurrentTask && AsyncTask.Status.RUNNING == mCurrentTask.getStatus()) {
            mCurrentTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final SearchView searchView = new SearchView(this);
        searchView.setQueryHint("输入院校名称");
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(true);
        // Closing the search field runs a key search again with whatever text is still in it.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                Log.e("tester", "onClose");
                searchCollegeByKey(searchView.getQuery().toString());
                return true;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("tester", "OnSearchClickListener");
            }
        });
        // With COLLAPSE_ACTION_VIEW, the menu item shows only the icon until tapped, then expands
        // into the SearchView.
        menu.add("搜索").setIcon(R.drawable.ic_search).setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public boolean onItemSelect(int type, int index, KeyValue kv) {
        // A pick made during a search is refused and returns false. The bar keeps its old value
        // and the panel stays open.
        if (mIsLoading) {
            Toast.makeText(this, "正在搜索，请稍后...", Toast.LENGTH_SHORT).show();
            return false;
        }

        switch (type) {
            case CRITERIA_TYPE_AREA:
                mAreaBar.setText(kv.name);
                mAreaBar.setTag(kv);
                // Each case stores the chosen KeyValue on its bar, then empties and hides the
                // shared criteria panel.
                mCriteriaLL.removeAllViews();
                mCriteriaLL.setVisibility(View.GONE);
                break;
            case CRITERIA_TYPE_PROPERTY:
                mPropertyBar.setText(kv.name);
                mPropertyBar.setTag(kv);
                mCriteriaLL.removeAllViews();
                mCriteriaLL.setVisibility(View.GONE);
                break;
            case CRITERIA_TYPE_TYPE:
                mTypeBar.setText(kv.name);
                mTypeBar.setTag(kv);
                mCriteriaLL.removeAllViews();
                mCriteriaLL.setVisibility(View.GONE);
                break;
        }

        // Any pick leaves key mode and starts a fresh option search with all three current tags.
        mIsGetNew = true;
        mIsSearchByKey = false;
        searchByOption();

        return true;
    }

    /**
     * Starts a fresh search by name. Unlike searchByOption, it checks mIsLoading itself and clears
     * mNextPageUrl before building the URL.
     */
    public void searchCollegeByKey(String key) {
        if (mIsLoading) {
            Toast.makeText(this, "正在搜索，请稍后...", Toast.LENGTH_SHORT).show();
        } else {
            mIsGetNew = true;
            mIsLoading = true;
            mNextPageUrl = null;

            mLoadingLL.setVisibility(View.VISIBLE);
            mFailureFace.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);

            String url = HtmlUnit.createSearchUrl(key);
            mIsSearchByKey = true;
            mCurrentTask = new SearchAsyncTask(url, mIsSearchByKey);
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    SDK11.executeOnThreadPool(mCurrentTask);
                } else {
                    mCurrentTask.execute();
                }
            } catch (RejectedExecutionException e) {

            }
        }
    }

    /**
     * Does not check mIsLoading, so callers must. It either builds a fresh URL from the three bar
     * tags or reuses the stored next-page URL.
     */
    public void searchByOption() {
        mIsLoading = true;

        String url = null;
        // A fresh URL is also built when no next-page URL is stored, even if mIsGetNew is false.
        if (mIsGetNew || null == mNextPageUrl) {
            mNextPageUrl = null;
            KeyValue area = (KeyValue) mAreaBar.getTag();
            KeyValue property = (KeyValue) mPropertyBar.getTag();
            KeyValue type = (KeyValue) mTypeBar.getTag();
            // The 985 and 211 properties do not get an HtmlUnit URL. They get a pseudo-URL that
            // doInBackground splits on "-". For example, area "A" and type "B" give "985-A-B",
            // which splits into area "A" (index 1) and type "B" (index 2).
            if (property.name.startsWith("985")) {
                url = "985-" + area.name + "-" + type.name;
            } else if (property.name.startsWith("211")) {
                url = "211-" + area.name + "-" + type.name;
            } else {
                url = HtmlUnit.createSearchUrl(area, type, property);
            }
            mLoadingLL.setVisibility(View.VISIBLE);
            mFailureFace.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        } else {
            // When a page is appended, the list stays visible and the loading panel is not shown.
            // The pull-to-refresh footer shows the progress instead.
            url = mNextPageUrl;
        }

        mCurrentTask = new SearchAsyncTask(url, mIsSearchByKey);
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                SDK11.executeOnThreadPool(mCurrentTask);
            } else {
                mCurrentTask.execute();
            }
        } catch (RejectedExecutionException e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open criteria panel and only leaves the screen when no
                // panel is shown.
                if (mCriteriaLL.getVisibility() == View.VISIBLE) {
                    mCriteriaLL.setVisibility(View.GONE);
                    ret = true;
                } else {
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    /**
     * Builds one ListItemView per criterion on first use, caches it, and swaps it into the shared
     * panel. The panel is emptied first. If the criterion's list is null, nothing is added and the
     * panel's visibility is left as it was.
     */
    private void showCriteriaView(int index) {
        switch (index) {
            case CRITERIA_TYPE_AREA:
                mCriteriaLL.removeAllViews();
                if (null == mAreaCriteriaView && null != mSearchCriteria.areaList) {
                    mAreaCriteriaView = new ListItemView(this, CRITERIA_TYPE_AREA, mSearchCriteria.areaList);
                    mAreaCriteriaView.setOnValueSelectListener(this);
                    mAreaCriteriaView.setBackground(R.drawable.listitem_left_bg);
                }

                if (null != mAreaCriteriaView) {
                    mCriteriaLL.addView(mAreaCriteriaView);
                    mCriteriaLL.setVisibility(View.VISIBLE);
                }

                break;
            case CRITERIA_TYPE_PROPERTY:
                mCriteriaLL.removeAllViews();
                if (null == mPropertyCriteriaView && null != mSearchCriteria.propertyList) {
                    mPropertyCriteriaView = new ListItemView(this, CRITERIA_TYPE_PROPERTY,
                            mSearchCriteria.propertyList);
                    mPropertyCriteriaView.setOnValueSelectListener(this);
                    mPropertyCriteriaView.setBackground(R.drawable.listitem_mid_bg);
                }

                if (null != mPropertyCriteriaView) {
                    mCriteriaLL.addView(mPropertyCriteriaView);
                    mCriteriaLL.setVisibility(View.VISIBLE);
                }

                break;
            case CRITERIA_TYPE_TYPE:
                mCriteriaLL.removeAllViews();
                if (null == mTypeCriteriaView && null != mSearchCriteria.typeList) {
                    mTypeCriteriaView = new ListItemView(this, CRITERIA_TYPE_TYPE, mSearchCriteria.typeList);
                    mTypeCriteriaView.setOnValueSelectListener(this);
                    mTypeCriteriaView.setBackground(R.drawable.listitem_right_bg);
                }

                if (null != mTypeCriteriaView) {
                    mCriteriaLL.addView(mTypeCriteriaView);
                    mCriteriaLL.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Copies the URL and the key flag when created, so changes to the activity fields after start
     * do not affect the fetch that is already running.
     */
    private class SearchAsyncTask extends AsyncTask<Void, Void, CollegeSearchData> {
        private String mUrl = null;
        private boolean mIsSearchKey = false;

        public SearchAsyncTask(String url, boolean isSearchKey) {
            mUrl = url;
            mIsSearchKey = isSearchKey;
        }

        @Override
        protected CollegeSearchData doInBackground(Void... params) {
            CollegeSearchData result = null;

            // The 985 and 211 prefixes are checked before the key flag. Any other URL goes to the
            // HtmlMgr singleton, using the key-search method or the criteria-search method
            // according to the flag.
            if (mUrl.startsWith("985")) { // 985 标记，特殊处理
                String[] splix = mUrl.split("-");
                result = HtmlUnit.search985Colleges(SearchCollegeActivity.this, splix[1], splix[2]);
            } else if (mUrl.startsWith("211")) {
                String[] splix = mUrl.split("-");
                result = HtmlUnit.search211Colleges(SearchCollegeActivity.this, splix[1], splix[2]);
            } else {
                if (mIsSearchKey) {
                    result = HtmlMgr.getInstance().searchCollegeByKey(SearchCollegeActivity.this, mUrl);
                } else {
                    result = HtmlMgr.getInstance().searchCollege(SearchCollegeActivity.this, mUrl);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(CollegeSearchData result) {
            super.onPostExecute(result);

            // onPostExecute runs on the UI thread, which lets searchResult update views and the
            // adapter directly.
            searchResult(result);
        }

    }

    /**
     * Handles every search outcome: hides the loading panel, fills or extends the list, updates
     * paging, reports empty or failed results, and finally releases mIsLoading.
     */
    private void searchResult(CollegeSearchData result) {
        mLoadingLL.setVisibility(View.GONE);
        // The pull gesture's refreshing state is ended only when a page was being appended.
        if (!mIsGetNew) {
            mListView.onRefreshComplete();
        }

        if (null != result) {
            // An empty page only shows a toast. mNextPageUrl is left unchanged in that case, so
            // the next pull requests the same URL again.
            if (result.schoolSubList.size() > 0) {
                LoadingLayout loading = mListView.getFooterLoadingView();

                // A fresh search replaces the adapter. A page load adds its items to the adapter's
                // own list and then notifies it, so the scroll position is kept.
                if (mIsGetNew) {
                    mSchoolSubAdapter = new SchoolSubAdapter(this, result.schoolSubList);
                    mListView.setAdapter(mSchoolSubAdapter);
                } else {
                    mSchoolSubAdapter.getList().addAll(result.schoolSubList);
                    mSchoolSubAdapter.notifyDataSetChanged();
                }

                // A non-empty next URL keeps pull-from-end enabled and the footer visible.
                // Otherwise pulling is disabled and the footer's views are hidden.
                if (null != result.nextPageUrl && !result.nextPageUrl.equals("")) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    if (null != loading) {
                        loading.showInvisibleViews();
                    }

                    mNextPageUrl = result.nextPageUrl;
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    if (null != loading) {
                        loading.hideAllViews();
                    }
                }
                mListView.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, "没有查询到相应数据。", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The failure image is shown only after a failed fresh search. A failed page load
            // leaves the existing list visible and only shows a toast.
            if (mIsGetNew) {
                mFailureFace.setVisibility(View.VISIBLE);
            }
            Toast.makeText(this, "查询失败，请重试！", Toast.LENGTH_SHORT).show();
        }
        // Cleared on every path, so the next pick, key search or pull can start.
        mIsLoading = false;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!mIsLoading) {
            // Loads the stored next page when there is one. Otherwise it starts a fresh search
            // from the bars.
            mIsGetNew = (null == mNextPageUrl);
            searchByOption();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false, so long presses are not consumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, CollegeMainActivity.class);
        // Subtracting one converts the list position to the adapter index, because the list counts
        // one row before the adapter's items.
        intent.putExtra("SchoolSubInfo", (SchoolSubInfo) mSchoolSubAdapter.getItem(position - 1));
        startActivity(intent);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the SearchView's default submit handling in place.
        searchCollegeByKey(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does not trigger a search; searches start only on submit or when the field is
        // closed.
        return false;
    }
}
