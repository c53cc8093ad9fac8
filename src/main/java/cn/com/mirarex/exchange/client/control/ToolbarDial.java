/*
 * A five-button bottom toolbar whose first button toggles the dial panel and whose other buttons
 * switch to other screens. Buttons 1 to 4 start CollectionListUI, PimUI, ExchangeUI and MoreUI
 * with no transition, then broadcast TopUI's finish action through the application context. Button
 * 0 flips mDialShow and slides the bound panel in or out. The panel is set with bindPanelDial,
 * which must happen before button 0 is tapped or setDialShow is called. The starting mDialShow
 * comes from the first ToolbarDial styleable attribute and defaults to true. PanelDial calls
 * setDialShow(false) from its hide button.
 */
package cn.com.mirarex.exchange.client.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.ui.collection.CollectionListUI;
import cn.com.mirarex.exchange.client.ui.TopUI;
import cn.com.mirarex.exchange.client.ui.ex.ExchangeUI;
import cn.com.mirarex.exchange.client.ui.more.MoreUI;
import cn.com.mirarex.exchange.client.ui.pim.PimUI;

public class ToolbarDial extends LinearLayout {
    private ImageView[] mImageView;
    private TextView[] mToolBarText;
    private View mPanelDial;
    /**
     * Whether the dial panel should be visible; each tap on button 0 flips it.
     */
    private boolean mDialShow;
    private AttributeSet mAttrs;
    private Context mContext;
    public ToolbarDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAttrs = attrs;
        LayoutInflater.from(context).inflate(R.layout.control_toolbar_dial, this);

        /** 初始化5个按钮*/
        mImageView = new ImageView[5];
        mImageView[0] = (ImageView) findViewById(R.id.control_toolbar_home_image0);
        mImageView[1] = (ImageView) findViewById(R.id.control_toolbar_home_image1);
        mImageView[2] = (ImageView) findViewById(R.id.control_toolbar_home_image2);
        mImageView[3] = (ImageView) findViewById(R.id.control_toolbar_home_image3);
        mImageView[4] = (ImageView) findViewById(R.id.control_toolbar_home_image4);
        /** 初始化5个TextView*/
        mToolBarText = new TextView[5];
        mToolBarText[0] = (TextView) findViewById(R.id.toolbar_text_textview0);
        mToolBarText[1] = (TextView) findViewById(R.id.toolbar_text_textview1);
        mToolBarText[2] = (TextView) findViewById(R.id.toolbar_text_textview2);
        mToolBarText[3] = (TextView) findViewById(R.id.toolbar_text_textview3);
        mToolBarText[4] = (TextView) findViewById(R.id.toolbar_text_textview4);

        int[] attr = R.styleable.ToolbarDial;
        // Only attribute index 0 of the ToolbarDial styleable is read, and the array is recycled
        // right away.
        TypedArray array = mContext.obtainStyledAttributes(mAttrs, attr, -1, -1);
        mDialShow = array.getBoolean(0, true);
        array.recycle();
        bindEvent();
    }

    private void bindEvent() {
        // Index 0 has no intent because button 0 toggles the dial panel instead, which is why the
        // loop starts at 1.
        Intent[] itemIntents = new Intent[5];
        itemIntents[1] = new Intent(mContext, CollectionListUI.class);
        itemIntents[2] = new Intent(mContext, PimUI.class);
        itemIntents[3] = new Intent(mContext, ExchangeUI.class);
        itemIntents[4] = new Intent(mContext, MoreUI.class);
        for (int i = 1; i < 5; i++) {
            final Intent itemIntent = itemIntents[i];
            mImageView[i].setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext must be an Activity for the cast below; passing 0, 0 to
                    // overridePendingTransition turns off the screen-switch animation.
                    mContext.startActivity(itemIntent);
                    /** 去掉转画面效果*/
                    ((Activity) mContext).overridePendingTransition(0, 0);
                    /** 发送结束广播*/
                    Context appContext = mContext.getApplicationContext();
                    // The broadcast is sent only after startActivity, so the new screen has
                    // already been requested when receivers of FINISH_ACTION react.
                    Intent intent = new Intent();
                    intent.setAction(TopUI.EventReciver.FINISH_ACTION);
                    appContext.sendBroadcast(intent);
                }
            });
        }
		/* 设置拨号按钮 */
        mImageView[0].setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored state, so taps alternate between showing and hiding the panel.
                setDialShow(!mDialShow);
            }
        });
    }

    /**
     * Shows the panel at once, without animation, and marks button 0 as active, but leaves
     * mDialShow at the value read from the attributes.
     */
    public void bindPanelDial(View view) {
        mPanelDial = view;
        ImageView imageView = (ImageView) findViewById(R.id.control_toolbar_home_image0);
        /** 设置第一个按钮的图片为点击状态 */
        imageView.setImageResource(R.drawable.call_nav_click);
        mPanelDial.setVisibility(View.VISIBLE);
    }

    public boolean getDialShow() {
        return mDialShow;
    }

    public void setDialOnClickListener(ImageView.OnClickListener listener)
    {
        // Replaces the toggle listener set in bindEvent, because a view holds only one click
        // listener.
        mImageView[0].setOnClickListener(listener);
    }

    /**
     * Requires bindPanelDial first, since mPanelDial is null until then. Showing swaps in the
     * active icon, plays slide_in_from_bottom and makes the panel VISIBLE. Hiding plays
     * slide_out_to_bottom and makes it INVISIBLE, so the panel keeps its space.
     */
    public void setDialShow(boolean dialShow) {
        mDialShow = dialShow;
        ImageView imageView = (ImageView) findViewById(R.id.control_toolbar_home_image0);
        if (dialShow) {
            imageView.setImageResource(R.drawable.call_nav_click);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
            mPanelDial.setAnimation(animation);
            mPanelDial.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageResource(R.drawable.call_nav);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_bottom);
            mPanelDial.setAnimation(animation);
            mPanelDial.setVisibility(View.INVISIBLE);
        }
    }
}
