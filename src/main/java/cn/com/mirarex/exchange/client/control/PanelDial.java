/*
 * A custom dial pad view that inflates control_panel_dial and keeps the number being typed in a
 * TextView. Each of the twelve key layouts adds its character through addNumber. Backspace removes
 * the last character, a long press on it clears the number, and a long press on # sets a fixed
 * number. The call button starts an ACTION_CALL intent for "tel:" plus the current text. The hide
 * button asks the bound ToolbarDial to hide the panel, so bindToolbarDial must be called before
 * that button is tapped. Other code can watch the number through addTextChangedListener.
 */
package cn.com.mirarex.exchange.client.control;

import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.net.Uri;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;

public class PanelDial extends LinearLayout {
    private TextView mNumber;
    /**
     * Key layouts in pad order 1 to 9, *, 0, #; mDialNumber and mDialTone use the same index for
     * the same key.
     */
    private LinearLayout[] mPanelDialButton;
    private Button mDialHide;
    private Button mDialBackspace;
    private ImageButton mDialCall;
    private ToolbarDial mToolbarDial = null;
    private String[] mDialNumber;
    private int[] mDialTone;
    /**
     * The context passed in; the call button starts its activity from it.
     */
    private Context mContext;
    public PanelDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The layout is inflated into this view itself, so the findViewById calls below search its
        // children.
        LayoutInflater.from(context).inflate(R.layout.control_panel_dial, this);
        mDialHide = (Button) findViewById(R.id.panel_dial_hide);
        mNumber = (TextView) findViewById(R.id.panel_dial_number);
        mDialBackspace = (Button) findViewById(R.id.panel_dial_backspace);
        mDialCall = (ImageButton) findViewById(R.id.panel_dial_call);
        // bindEvent uses the views found above, so it has to run after them.
        bindEvent();
    }

    private void bindEvent() {
        mPanelDialButton = new LinearLayout[12];
        mPanelDialButton[0] = (LinearLayout) findViewById(R.id.panel_dial_1);
        mPanelDialButton[1] = (LinearLayout) findViewById(R.id.panel_dial_2);
        mPanelDialButton[2] = (LinearLayout) findViewById(R.id.panel_dial_3);
        mPanelDialButton[3] = (LinearLayout) findViewById(R.id.panel_dial_4);
        mPanelDialButton[4] = (LinearLayout) findViewById(R.id.panel_dial_5);
        mPanelDialButton[5] = (LinearLayout) findViewById(R.id.panel_dial_6);
        mPanelDialButton[6] = (LinearLayout) findViewById(R.id.panel_dial_7);
        mPanelDialButton[7] = (LinearLayout) findViewById(R.id.panel_dial_8);
        mPanelDialButton[8] = (LinearLayout) findViewById(R.id.panel_dial_9);
        mPanelDialButton[9] = (LinearLayout) findViewById(R.id.panel_dial_star);
        mPanelDialButton[10] = (LinearLayout) findViewById(R.id.panel_dial_0);
        mPanelDialButton[11] = (LinearLayout) findViewById(R.id.panel_dial_sharp);
        // The characters follow the order of the key layouts, for example index 9 is the * key and
        // index 10 the 0 key.
        mDialNumber = new String[12];
        mDialNumber[0] = "1";
        mDialNumber[1] = "2";
        mDialNumber[2] = "3";
        mDialNumber[3] = "4";
        mDialNumber[4] = "5";
        mDialNumber[5] = "6";
        mDialNumber[6] = "7";
        mDialNumber[7] = "8";
        mDialNumber[8] = "9";
        mDialNumber[9] = "*";
        mDialNumber[10] = "0";
        mDialNumber[11] = "#";
        mDialTone = new int[12];
        mDialTone[0] = ToneGenerator.TONE_DTMF_1;
        mDialTone[1] = ToneGenerator.TONE_DTMF_2;
        mDialTone[2] = ToneGenerator.TONE_DTMF_3;
        mDialTone[3] = ToneGenerator.TONE_DTMF_4;
        mDialTone[4] = ToneGenerator.TONE_DTMF_5;
        mDialTone[5] = ToneGenerator.TONE_DTMF_6;
        mDialTone[6] = ToneGenerator.TONE_DTMF_7;
        mDialTone[7] = ToneGenerator.TONE_DTMF_8;
        mDialTone[8] = ToneGenerator.TONE_DTMF_9;
        mDialTone[9] = ToneGenerator.TONE_DTMF_S;
        mDialTone[11] = ToneGenerator.TONE_DTMF_P;

		/* 关闭面板 */
        mDialHide.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws NullPointerException if bindToolbarDial has not been called yet.
                mToolbarDial.setDialShow(false);
            }
        });
      // A long press on # replaces the whole number instead of adding to it. Returning true stops
      // the normal click from also adding "#".
      mPanelDialButton[11].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setNumber("118114");
                return true;
            }
        });
		/* 回格 */
        mDialBackspace.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNumber();
            }
        });
        mDialBackspace.setOnLongClickListener(new Button.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on backspace clears the number. Returning true stops the click from
                // also deleting a character.
                setNumber("");
                return true;
            }
        });
        for (int i = 0; i < mPanelDialButton.length; i++) {
            // Copied into a final local so each listener keeps its own key's character.
            final String number = mDialNumber[i];
            mPanelDialButton[i].setOnClickListener(new ImageButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addNumber(number);
                }
            });
        }
		/* 拨打电话 */
        mDialCall.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly and needs the CALL_PHONE permission. With
                // an empty number the URI is just "tel:".
                Uri uri = Uri.parse("tel:" + getNumber());
                Intent t = new Intent(Intent.ACTION_CALL, uri);
                mContext.startActivity(t);
            }
        });
    }

    public void bindToolbarDial(ToolbarDial toolbarDial) {
        mToolbarDial = toolbarDial;
    }

    public void setNumber(String number) {
        StringBuffer sb = new StringBuffer(number);
        mNumber.setText(sb.toString());
    }

    private void addNumber(String str) {
        // Adds str to the end of the current text, for example "12" plus "3" gives "123"; empty
        // text simply becomes str.
        String s = mNumber.getText().toString();
        if (s != null && s.length() > 0) {
            mNumber.setText(new StringBuilder(s).append(str).toString());
        } else {
            mNumber.setText(str);
        }
    }

    private void deleteNumber() {
        String s = mNumber.getText().toString();
        // Drops the last character, for example "123" becomes "12"; an empty number is left as it
        // is.
        if (s != null && s.length() > 0) {
            mNumber.setText(s.substring(0, s.length() - 1));
        }
    }

    public String getNumber() {
        return mNumber.getText().toString();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mNumber.addTextChangedListener(watcher);
    }
}
