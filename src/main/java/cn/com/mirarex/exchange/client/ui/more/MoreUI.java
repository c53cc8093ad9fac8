/*
 * Shows the "more" menu as a list built from two parallel arrays of string and icon resources, and
 * acts on a tap by the string resource at that position. The rows open account settings, the
 * contacts download screen, BulkSmsUI with a share message passed as "smsinfo", the update check,
 * or an about dialog showing the version.
 */
package cn.com.mirarex.exchange.client.ui.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.adapter.MoreAdapter;
import cn.com.mirarex.exchange.client.context.ApplicationContext;
import cn.com.mirarex.exchange.client.ui.TopUI;
import cn.com.mirarex.exchange.client.ui.more.account.AccountUI;
import cn.com.mirarex.exchange.client.ui.more.bulksms.BulkSmsUI;

public class MoreUI extends TopUI {
	
	/**
	 * Share message text with the download link, built once when the class loads from
	 * ApplicationContext.localVersionName.
	 */
	private static final String APK_URL="翼云通讯录下载地址："+ "http://downloads.example/apks/exchange"+ApplicationContext.localVersionName+".apk";
	private static final String VERSION_INFO="翼云通讯录 v"+ApplicationContext.localVersionName;
	/**
	 * textArr and iconArr must keep the same length and order, since index i of each forms row i;
	 * the click handler matches on textArr's value, so reordering entries moves rows without
	 * changing their actions.
	 */
	private static final int[] textArr = new int[] { R.string.more_item_sync,R.string.more_item_share, R.string.more_item_account
			 ,R.string.more_item_update, R.string.more_item_about 
			};

	/**
	 * The update row reuses the download icon.
	 */
	private static final int[] iconArr = new int[] {R.drawable.more_download,R.drawable.more_share, R.drawable.more_person
			,R.drawable.more_download, R.drawable.more_about 
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_more);
		ListView listView = (ListView) findViewById(R.id.more_list_view);
		MoreAdapter adapter = new MoreAdapter(this, textArr, iconArr);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each check is independent, but since every textArr entry equals one id, a tap
				// triggers at most one of these branches.
				if (textArr[position] == R.string.more_item_account) {
					Intent i = new Intent(MoreUI.this, AccountUI.class);
					startActivity(i);
				}
				if (textArr[position] == R.string.more_item_sync) {
					Intent i = new Intent(MoreUI.this, DownloadUI.class);
					startActivity(i);
				}
				if (textArr[position] == R.string.more_item_sms) {
					Intent i = new Intent(MoreUI.this, BulkSmsUI.class);
					i.putExtra("smsinfo", "");
					startActivity(i);
				}
				if (textArr[position] == R.string.more_item_share) {
					Intent i = new Intent(MoreUI.this, BulkSmsUI.class);
					try {
						i.putExtra("smsinfo", APK_URL);
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(i);
				}
				if (textArr[position] == R.string.more_item_update) {
					Intent i = new Intent(MoreUI.this, SoftUpdateUI.class);
					startActivity(i);
				}
				if (textArr[position] == R.string.more_item_about) {
					// The about dialog's confirm button only closes it.
					new AlertDialog.Builder(MoreUI.this).setTitle("关于").setMessage(VERSION_INFO).setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();

				}
			}
		});

	}

}
