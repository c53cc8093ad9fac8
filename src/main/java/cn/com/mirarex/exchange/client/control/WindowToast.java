/*
 * Shows a one-line message as a window added straight to the WindowManager, pinned near the top of
 * the screen above other apps. The constructor inflates the layout, makes a tap close the message,
 * and builds the window parameters. The isToastShow flag pairs each addView with at most one
 * removeView, so a repeated show only changes the text and a repeated close does nothing. The
 * parameters are rebuilt after each close, and timerCloseToast closes the message after a fixed
 * delay.
 */
package cn.com.mirarex.exchange.client.control;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;

import java.util.Timer;
import java.util.TimerTask;

public class WindowToast extends LinearLayout{
	/**
	 * Delay in milliseconds before timerCloseToast closes the message: 10000 ms is 10 seconds.
	 */
	private final long TIMER_DELAY=10000;
	/**
	 * Whether this instance's view is added to the WindowManager.
	 */
	private boolean isToastShow=false;
	private Context _context=null;
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams =null;
	private LinearLayout windowToast;

	public WindowToast(Context context) {
		super(context);
		Log.i("myTag","WindowToast");
		try {
			_context = context;
			wmParams = new WindowManager.LayoutParams();
			// The layout is inflated into this view, and this view is the one added to the
			// WindowManager.
			LayoutInflater.from(_context).inflate(R.layout.control_callshow,this);
			windowToast=(LinearLayout)findViewById(R.id.toast_lay);
			windowToast.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					closeToast();
				}
			});
			// Sets wm, which showToast and closeToast both use.
			createToast();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createToast() {
        wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        wmParams.format = PixelFormat.RGBA_8888;
        // This overrides the type set two lines above, so TYPE_SYSTEM_ERROR is the type that takes
        // effect.
        wmParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // The window never takes focus, and touches outside its bounds pass through to the windows
        // behind it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.width = LayoutParams.MATCH_PARENT;
        wmParams.height = LayoutParams.WRAP_CONTENT;
        wmParams.alpha = 1.0f;//设置透明度  0.0为完全透明 1.0为完全不透明
        wmParams.gravity = Gravity.TOP;
        wmParams.x = 0;
        // With TOP gravity, the window spans the full width and sits 300 pixels below the top
        // edge.
        wmParams.y = 300;
	}
	
	public void closeToast(){
		if(isToastShow){
			wm.removeView(this);
			isToastShow=false;
		}
		// Runs even when nothing was shown, putting the parameters back to the values from
		// createToast.
		resetToast();
	}

	private void resetToast() {
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.width = LayoutParams.MATCH_PARENT;
        wmParams.height = LayoutParams.WRAP_CONTENT;
        wmParams.alpha = 1.0f;//设置透明度  0.0为完全透明 1.0为完全不透明
        wmParams.gravity = Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 300;
	}
	
	public void showToast(String text){
		((TextView) findViewById(R.id.toast_text)).setText(text);
		if(!isToastShow){
			Log.d("wx",text);
			wm.addView(this, wmParams);
			isToastShow=true;
		}
	}
	
	/**
	 * Each call starts its own Timer. run fires on the timer thread, hands the close to the main
	 * thread that added the view, and cancels the timer.
	 */
	public void timerCloseToast(){
		try {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							closeToast();
						}
					});
					// Cancelling after the single run ends the timer's thread.
					timer.cancel();
				}
			}, TIMER_DELAY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
