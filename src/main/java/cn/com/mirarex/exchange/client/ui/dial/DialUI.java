/*
 * Dial pad screen that filters contacts as digits are typed. Each text change on PanelDial stores
 * the number in preDialNumber and starts a FilterDialDataTask. The task runs
 * ContactDao.getTop50ByPY off the UI thread into filterData, then onPostExecute copies the result
 * into bindData and sets a new DialListAdapter given the typed number. Tapping a row puts that
 * contact's dialNumber into the pad. The starting list is the same query with an empty string,
 * sorted with DialDataComparator.
 */
package cn.com.mirarex.exchange.client.ui.dial;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.adapter.DialListAdapter;
import cn.com.mirarex.exchange.client.bean.DialDataComparator;
import cn.com.mirarex.exchange.client.bean.DialDataModel;
import cn.com.mirarex.exchange.client.control.PanelDial;
import cn.com.mirarex.exchange.client.control.ToolbarDial;
import cn.com.mirarex.exchange.client.database.dao.ContactDao;
import cn.com.mirarex.exchange.client.database.dao.DepartmentDao;
import cn.com.mirarex.exchange.client.ui.TopUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DialUI extends TopUI {
	// 拨号面板
	private PanelDial mPanelDial;
	private ToolbarDial mToolbarDial;
	private DepartmentDao deptDao;

	// 联系人列表
	private ListView listview;
	// 联系人数据集
	private ArrayList<DialDataModel> bindData = new ArrayList<DialDataModel>();
	/**
	 * Maps a keypad key to the characters it covers, for example "2" to "2abc" and "0" to "0+";
	 * filled by initDialNumberMapping.
	 */
	private HashMap<String, String> dialNumberHash = new HashMap<String, String>();
	// listview 适配器
	private DialListAdapter mAdapter;
	// 过滤数据集
	private ArrayList<DialDataModel> filterData = new ArrayList<DialDataModel>();
	// 当前键入号码
	private String preDialNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_dial);

		deptDao = new DepartmentDao(appContext.getDbHelper());
		mPanelDial = (PanelDial) findViewById(R.id.dial_paneldial);
		mToolbarDial = (ToolbarDial) findViewById(R.id.dial_toolbar_dial);
		// The panel and the toolbar are bound to each other in both directions before any input
		// arrives.
		mPanelDial.bindToolbarDial(mToolbarDial);
		mToolbarDial.bindPanelDial(mPanelDial);

		listview = (ListView) findViewById(R.id.dial_listview);

		mPanelDial.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				preDialNumber = s.toString();

				// Every keystroke starts its own task carrying the number as it was at that
				// moment.
				new FilterDialDataTask().execute(preDialNumber);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		initDialNumberMapping();

		ContactDao contactDao = new ContactDao(appContext.getDbHelper());
		// Only this starting list is sorted with DialDataComparator; filtered results keep the
		// order the DAO returns.
		bindData = contactDao.getTop50ByPY("");
		Collections.sort(bindData, new DialDataComparator());

		mAdapter = new DialListAdapter(appContext, bindData, preDialNumber, deptDao);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// bindData stays the same list object for the life of the activity because
				// onPostExecute refills it in place, so this lookup matches the current adapter's
				// rows.
				DialDataModel item = bindData.get(position);
				mPanelDial.setNumber(item.dialNumber);
			}
		});

	}

	private void initDialNumberMapping() {
		// Clearing first means repeated calls leave the same entries.
		dialNumberHash.clear();
		dialNumberHash.put("1", "1");
		dialNumberHash.put("2", "2abc");
		dialNumberHash.put("3", "3def");
		dialNumberHash.put("4", "4ghi");
		dialNumberHash.put("5", "5jkl");
		dialNumberHash.put("6", "6mno");
		dialNumberHash.put("7", "7pqrs");
		dialNumberHash.put("8", "8tuv");
		dialNumberHash.put("*", "*");
		dialNumberHash.put("0", "0+");
		dialNumberHash.put("#", "#");
	}

	private void filterDialData(String dialNumber) {
		ContactDao contactDao = new ContactDao(appContext.getDbHelper());
		// This runs on the task's background thread, so the database query stays off the UI thread
		// and only the copy into filterData holds the lock.
		ArrayList<DialDataModel> contactDataSet = contactDao.getTop50ByPY(dialNumber);
		// filterData is shared with onPostExecute, which copies it into bindData on the UI thread,
		// so both hold its lock.
		synchronized (filterData) {
			filterData.clear();
			filterData.addAll(contactDataSet);
		}
	}

	private class FilterDialDataTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			// params[0] is the number captured when the task started, which may be older than
			// preDialNumber by the time this runs.
			filterDialData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Contents are swapped in place so the item click listener's list stays valid; a new
			// adapter carries the typed number for highlighting.
			bindData.clear();
			synchronized (filterData) {
				bindData.addAll(filterData);
			}
			mAdapter = new DialListAdapter(appContext, bindData, preDialNumber, deptDao);
			listview.setAdapter(mAdapter);
		}
	}
}
