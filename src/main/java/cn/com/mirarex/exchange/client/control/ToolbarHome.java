/*
 * Builds a five-slot navigation bar from a layout, highlights one slot chosen by an XML attribute,
 * and makes each slot's image open its own screen. The constructor fills the image and text
 * arrays, then calls bindEvent, which reads the attribute and attaches the click listeners. Index
 * i of the image array, the text array and the intent array always refer to the same slot. A tap
 * starts the slot's activity with no transition animation, then broadcasts
 * TopUI.EventReciver.FINISH_ACTION through the application context.
 */
package cn.com.mirarex.exchange.client.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.ui.collection.CollectionListUI;
import cn.com.mirarex.exchange.client.ui.dial.DialUI;
import cn.com.mirarex.exchange.client.ui.TopUI;
import cn.com.mirarex.exchange.client.ui.ex.ExchangeUI;
import cn.com.mirarex.exchange.client.ui.more.MoreUI;
import cn.com.mirarex.exchange.client.ui.pim.PimUI;

public class ToolbarHome extends LinearLayout {
	private ImageView[] mImageView;
	private Context mContext;
	private TextView[] mToolBarText;
	/**
	 * Kept so that bindEvent can read this view's styled attributes after construction.
	 */
	private AttributeSet mAttrs;

	public ToolbarHome(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAttrs = attrs;
		// Passing this as the root attaches the inflated children to this layout, so findViewById
		// below can find them.
		LayoutInflater.from(context).inflate(R.layout.control_toolbar_home,this);
		mImageView = new ImageView[5];
		mImageView[0] = (ImageView) findViewById(R.id.control_toolbar_home_image0);
		mImageView[1] = (ImageView) findViewById(R.id.control_toolbar_home_image1);
		mImageView[2] = (ImageView) findViewById(R.id.control_toolbar_home_image2);
		mImageView[3] = (ImageView) findViewById(R.id.control_toolbar_home_image3);
		mImageView[4] = (ImageView) findViewById(R.id.control_toolbar_home_image4);

		mToolBarText = new TextView[5];
		mToolBarText[0] = (TextView) findViewById(R.id.toolbar_text_textview0);
		mToolBarText[1] = (TextView) findViewById(R.id.toolbar_text_textview1);
		mToolBarText[2] = (TextView) findViewById(R.id.toolbar_text_textview2);
		mToolBarText[3] = (TextView) findViewById(R.id.toolbar_text_textview3);
		mToolBarText[4] = (TextView) findViewById(R.id.toolbar_text_textview4);
		// Must run after both arrays are filled, because it indexes into them.
		bindEvent();
	}

	private void bindEvent() {
		// Slot order here must match the image ids: 0 dial, 1 collection list, 2 PIM, 3 exchange,
		// 4 more.
		final Intent[] itemIntents = new Intent[5];
		itemIntents[0] = new Intent(mContext, DialUI.class);
		itemIntents[1] = new Intent(mContext, CollectionListUI.class);
		itemIntents[2] = new Intent(mContext, PimUI.class);
		itemIntents[3] = new Intent(mContext, ExchangeUI.class);
		// Only the exchange screen's intent carries the "toolBar" extra.
		itemIntents[3].putExtra("toolBar", true);
		itemIntents[4] = new Intent(mContext, MoreUI.class);
		int[] toolbarAttrs = R.styleable.ToolbarHome;
		TypedArray ta = mContext.obtainStyledAttributes(mAttrs,toolbarAttrs, -1, -1);
		// Reads the first attribute of the ToolbarHome styleable as an int. It returns -1 when the
		// XML does not set it, and then no branch below matches, so every slot keeps the look set
		// by the layout.
		int currentIndex = ta.getInt(0, -1);
		// The TypedArray is returned to the pool once the single value has been read.
		ta.recycle();
		// Each branch gives the selected slot its "_click" drawable and blue text, and gives the
		// other four slots the plain drawable and grey800 text. For example, index 3 sets
		// yytxl_nav_click on image 3 and colours text 3 blue.
		if (currentIndex == 0){
			mImageView[0].setBackgroundResource(R.drawable.call_nav_click);
			mImageView[1].setBackgroundResource(R.drawable.collection_nav);
			mImageView[2].setBackgroundResource(R.drawable.contacts_nav);
			mImageView[3].setBackgroundResource(R.drawable.yytxl_nav);
			mImageView[4].setBackgroundResource(R.drawable.more_nav);
			mToolBarText[0].setTextColor(getResources().getColor(R.color.blue));
			mToolBarText[1].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[2].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[3].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[4].setTextColor(getResources().getColor(R.color.grey800));
		}else if(currentIndex == 1){
			mImageView[0].setBackgroundResource(R.drawable.call_nav);
			mImageView[1].setBackgroundResource(R.drawable.collection_nav_click);
			mImageView[2].setBackgroundResource(R.drawable.contacts_nav);
			mImageView[3].setBackgroundResource(R.drawable.yytxl_nav);
			mImageView[4].setBackgroundResource(R.drawable.more_nav);
			mToolBarText[0].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[1].setTextColor(getResources().getColor(R.color.blue));
			mToolBarText[2].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[3].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[4].setTextColor(getResources().getColor(R.color.grey800));
		}else if(currentIndex == 2){
			mImageView[0].setBackgroundResource(R.drawable.call_nav);
			mImageView[1].setBackgroundResource(R.drawable.collection_nav);
			mImageView[2].setBackgroundResource(R.drawable.contacts_nav_click);
			mImageView[3].setBackgroundResource(R.drawable.yytxl_nav);
			mImageView[4].setBackgroundResource(R.drawable.more_nav);
			mToolBarText[0].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[1].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[2].setTextColor(getResources().getColor(R.color.blue));
			mToolBarText[3].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[4].setTextColor(getResources().getColor(R.color.grey800));
		}else if(currentIndex == 3){
			mImageView[0].setBackgroundResource(R.drawable.call_nav);
			mImageView[1].setBackgroundResource(R.drawable.collection_nav);
			mImageView[2].setBackgroundResource(R.drawable.contacts_nav);
			mImageView[3].setBackgroundResource(R.drawable.yytxl_nav_click);
			mImageView[4].setBackgroundResource(R.drawable.more_nav);
			mToolBarText[0].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[1].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[2].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[3].setTextColor(getResources().getColor(R.color.blue));
			mToolBarText[4].setTextColor(getResources().getColor(R.color.grey800));
		}else if(currentIndex == 4){
			mImageView[0].setBackgroundResource(R.drawable.call_nav);
			mImageView[1].setBackgroundResource(R.drawable.collection_nav);
			mImageView[2].setBackgroundResource(R.drawable.contacts_nav);
			mImageView[3].setBackgroundResource(R.drawable.yytxl_nav);
			mImageView[4].setBackgroundResource(R.drawable.more_nav_click);
			mToolBarText[0].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[1].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[2].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[3].setTextColor(getResources().getColor(R.color.grey800));
			mToolBarText[4].setTextColor(getResources().getColor(R.color.blue));
		}
		for (int i = 0; i < 5; i++) {
			// A final local copy lets the anonymous listener capture this slot's intent.
			final Intent itemIntent = itemIntents[i];
			mImageView[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The tapped slot's activity is started even when that slot is the one already
					// highlighted.
					mContext.startActivity(itemIntent);
					((Activity) mContext).overridePendingTransition(0, 0);
					Context appContext = mContext.getApplicationContext();
					Intent intent = new Intent();
					intent.setAction(TopUI.EventReciver.FINISH_ACTION);
					// Sent after the new activity has been started, through the application
					// context rather than the activity.
					appContext.sendBroadcast(intent);
				}
			});
		}
	}
}
