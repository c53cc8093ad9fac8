/*
 * A title bar view that inflates control_titlebar with a back button, a title and a command
 * button, and sets them up from the TitleBar styleable attributes given in the layout XML. The
 * constructor stores the context and the attributes before setStyleable reads them. After that,
 * callers change the texts, the visibility and the listeners of the buttons through the public
 * setters and getters.
 */
package cn.com.mirarex.exchange.client.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;

public class TitleBar extends LinearLayout {
    private AttributeSet mAttrs;
    private Button mBack;
    private Button mCommand;
    private Context mContext;
    private TextView mText;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Kept so setStyleable can read the XML attributes after inflation.
        mAttrs = attrs;
        LayoutInflater.from(context).inflate(R.layout.control_titlebar, this);
        mBack = (Button) findViewById(R.id.titlebar_back);
        mText = (TextView) findViewById(R.id.titlebar_text);
        mCommand = (Button) findViewById(R.id.titlebar_command);
		/*调用自己的样式*/
        setStyleable();

    }

    private void setStyleable() {
        int[] attr = R.styleable.TitleBar;
        // Attributes are read by their index in R.styleable.TitleBar, so indexes 1, 3, 4, 5 and 6
        // must match the order in which that styleable is declared; indexes 0 and 2 are not read.
        TypedArray array = mContext.obtainStyledAttributes(mAttrs, attr, 0, 0);
        // Defaults when an attribute is absent: secretary mode off, back and command buttons
        // shown; missing texts come back as null.
        boolean secretaryDisplay = array.getBoolean(1, false);
        boolean backDisplay = array.getBoolean(3, true);
        String commandText = array.getString(4);
        boolean commandDisplay = array.getBoolean(5, true);
        String titleText = array.getString(6);
        // The TypedArray is recycled as soon as the values have been copied out, before any view
        // is changed.
        array.recycle();
        mCommand.setText(commandText);
        mText.setText(titleText);
        // In secretary mode the back button is removed from the layout (GONE) whatever backDisplay
        // says. Otherwise a hidden back button is INVISIBLE and keeps its space.
        if (secretaryDisplay) {
            mBack.setVisibility(View.GONE);
            if (!commandDisplay)
                mCommand.setVisibility(View.INVISIBLE);
        } else {
			/* 添加按钮参数 */
            if (!backDisplay)
                mBack.setVisibility(View.INVISIBLE);
            if (!commandDisplay)
                mCommand.setVisibility(View.INVISIBLE);
        }
    }

    public String getTitleText() {
        return this.mText.getText().toString();
    }

    public CharSequence getBackText() {
        return mBack.getText();
    }

    public Button getCommand() {
        return this.mCommand;
    }

    public CharSequence getCommandText() {
        return this.mCommand.getText();
    }

    public CharSequence getText() {
        return mText.getText();
    }

    public void setBackOnClickListener(View.OnClickListener listener) {
        this.mBack.setOnClickListener(listener);
    }

    public void setBackText(CharSequence text) {
        this.mBack.setText(text);
    }

    /**
     * Hiding uses INVISIBLE, so the button keeps its space; this setter never uses GONE the way
     * secretary mode does.
     */
    public void setBackVisible(boolean visible) {
        if (visible)
            mBack.setVisibility(View.VISIBLE);
        else
            mBack.setVisibility(View.INVISIBLE);
    }

    public void setCommandOnClickListener(View.OnClickListener listener) {
        this.mCommand.setOnClickListener(listener);
    }

    public void setCommandOnCreateContextMenuListener(View.OnCreateContextMenuListener listener) {
        this.mCommand.setOnCreateContextMenuListener(listener);
    }

    public void setCommandOnLongClickListener(View.OnLongClickListener listener) {
        this.mCommand.setOnLongClickListener(listener);
    }

    public void setCommandText(CharSequence text) {
        this.mCommand.setText(text);
    }

    public void setCommandVisible(boolean visible) {
        if (visible)
            mCommand.setVisibility(View.VISIBLE);
        else
            mCommand.setVisibility(View.INVISIBLE);
    }

    public void setSecretaryOnClickListener(View.OnClickListener listener) {
    }

    public void setSecretaryText(CharSequence text) {
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }
}
