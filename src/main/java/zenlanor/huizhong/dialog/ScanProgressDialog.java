/*
 * Shows a progress dialog with a bar, a percentage label, a message line, a total line and a
 * cancel button. Callers push progress through setDialogPosition, which updates the bar on the
 * calling thread and closes the dialog once the position reaches mMax. startThread runs a
 * background loop that posts TITLE messages to mHandler every mSleepTime ms, and the handler
 * cycles zero to three dots after the stored title. dismiss stops that loop and clears queued
 * messages first, and the cancel button and the back key both report through the callback before
 * dismissing.
 */
package zenlanor.huizhong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import zenlanor.huizhong.FileBrowser.R;

public class ScanProgressDialog extends Dialog implements View.OnClickListener
{
    /**
     * Receives the cancel notification; the view passed is the cancel button, whether it was
     * tapped or the back key was released.
     */
    public interface OnDialogScanProgressListener
    {
        public void onClickOk(View v);
    }

    private static final String TAG                = "ScanProgressDialog";

    private static final boolean       DBG         = false;

    private ProgressBar                    mProgressBar;

    private TextView                       mMessage;

    private TextView                       mTotalValue;

    private TextView                       mProgress;

    private Button                         mCancel;

	private String					 mTitle = "";

	/**
	 * Number of dots currently appended to the title, cycling 0..MAX_TITLE_POINT.
	 */
	private int 					   mTitleIndex = 0;

	private int							mType = TYPE_OTHER;

	/**
	 * Upper bound checked by refreshProgress; a position at or above it fills the bar and closes
	 * the dialog.
	 */
	private int					  				mMax = MAX_PROGRESSBAR;

	/**
	 * Delay in milliseconds between title animation steps.
	 */
	private int									mSleepTime = 800;

	/**
	 * Last position given by setDialogPosition, on the same 0..1000 scale as the bar.
	 */
	private int									mPos = 0;

    public final static int				  MAX_TITLE_POINT  = 3;

    public final static int				 MAX_PROGRESSBAR = 1000;

    public static final int              TYPE_CUT =            1;

    public static final int              TYPE_COPY =           2;

    public static final int              TYPE_DEL =				  3;

    public static final int              TYPE_ZIP =		        4;

    public static final int              TYPE_OTHER =		        5;

    protected static final int		  TICK                  = 1;

    protected static final int		  TITLE		  = 2;

    /**
     * Non-null only while the animation loop should run; the loop exits once this no longer refers
     * to its own thread.
     */
    private Thread 							mScanThread;

    private final OnDialogScanProgressListener mCallback;

    /**
     * Uses the application name as the base title.
     */
    public ScanProgressDialog(Context context, OnDialogScanProgressListener callBack, int theme)
    {
        super(context, theme);
        setDialogTitle(context.getString(R.string.app_name));
        mCallback = callBack;
        init();
    }

    public ScanProgressDialog(Context context, OnDialogScanProgressListener callBack, int theme, String strTitle)
    {
        super(context, theme);
        setDialogTitle(strTitle);
        mCallback = callBack;
        init();
    }

    /**
     * Must run before any setter that touches a view, since it inflates the layout and binds the
     * fields; both constructors call it.
     */
    public void init()
    {
        setContentView(R.layout.dialog_scanprogress);

        mProgressBar = (ProgressBar) findViewById(R.id.ScanProgressBar);
        mCancel = (Button) findViewById(R.id.CancelScanButton);
        mMessage = (TextView) findViewById(R.id.tvProgressTitle);
        mTotalValue = (TextView) findViewById(R.id.TotalValue);
        mProgress = (TextView) findViewById(R.id.ProgressValue);
        mCancel.setOnClickListener(this);
    }

    public int getDialogType()
    {
    	return mType;
    }

    public void setDialogTitle(String strTitle)
    {
    	// Kept separately because refreshTitle rebuilds the visible title from this base on each
    	// tick.
    	mTitle = strTitle;
    	setTitle(strTitle);
    }

    public void setDialogMessage(String strMessage)
    {
    	mMessage.setText(strMessage);
    }

    public void setDialogCurrentTotal(String value)
    {
    	mTotalValue.setText(value);
    }

    public void setDialogPosition(int position)
    {
    	// Position is on a 0..1000 scale, so 250 shows "25%"; the divisor is MAX_PROGRESSBAR rather
    	// than mMax.
    	String text = new StringBuilder().append(position*100/MAX_PROGRESSBAR).append("%").toString();
    	// Storing the raw position lets refreshProgress compare it with mMax.
    	mPos = position;
    	mProgress.setText(text);
    	refreshProgress();
    }

    /**
     * Resets the bar to zero and blanks the percentage label without closing the dialog.
     */
    public void setDialogPositionNull()
    {
    	mPos = 0;
    	mProgress.setText("");
    	refreshProgress();
    }

    public void setDialogType(int type)
    {
    	mType = type;
    }

    /**
     * The back key acts like the cancel button.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Both ACTION_DOWN and ACTION_UP of BACK are consumed; only ACTION_UP calls onClick.
        switch ((event.getKeyCode()))
        {
            case KeyEvent.KEYCODE_BACK:
            {
            	switch ((event.getAction()))
            	{
                case KeyEvent.ACTION_DOWN:
	                return true;
                case KeyEvent.ACTION_UP:
	                if (DBG) Log.d(TAG, "BACK Key Pressed");
	                // Routed through onClick with the cancel button so the callback fires just as
	                // for a tap.
	                onClick(mCancel);
	                return true;
            	}
	            // Other BACK actions, such as ACTION_MULTIPLE, reach the default dispatch.
	            break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void dismiss()
    {
    	// Stopping first removes pending TITLE messages, so no title update runs after the dialog
    	// is gone.
    	stopThread();
        super.dismiss();
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.CancelScanButton)
        {
            // mCallback is invoked only for the cancel button; any other view just closes the
            // dialog.
            mCallback.onClickOk(v);
        }
        dismiss();
    }

    public void startThread()
    {
    	// Calls while a loop runs do nothing; after stopThread clears the field a new thread can
    	// be started.
    	if (mScanThread == null)
    	{
			mScanThread = new Thread(null, mUpdateProgressTask, "TimeUpdater");
			mScanThread.start();
    	}
    }

    public void stopThread()
    {
    	mHandler.removeMessages(TICK);
    	mHandler.removeMessages(TITLE);
        if (mScanThread != null)
        {
            // Clearing the field before interrupting makes the loop condition fail, and the
            // interrupt cuts the sleep short so the thread ends without waiting out mSleepTime.
            Thread moribund = mScanThread;
            mScanThread = null;
            moribund.interrupt();
        }
    }

    /**
     * Created with no looper argument, so it runs on the thread that builds the dialog, normally
     * the UI thread; view updates happen here rather than in the background loop.
     */
    final Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case TICK:
            	refreshProgress();
                break;
            case ScanProgressDialog.TITLE:
            	refreshTitle();
            	break;
            }
        }
    };

    private Runnable mUpdateProgressTask = new Runnable()
    {
        public void run()
        {
            // Each pass posts one TITLE message, then sleeps; an interrupt is caught and the
            // condition is rechecked, which ends the loop after stopThread.
            while (Thread.currentThread() == mScanThread)
            {
                mHandler.sendEmptyMessage(TITLE);

                try
                {
                    Thread.sleep(mSleepTime);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    private void refreshProgress()
    {
        // Example: position 600 sets the bar to 600; position 1000 or more pins it at 1000 and
        // closes the dialog, which also stops the title thread.
        if (mPos < mMax)
        {
        	mProgressBar.setProgress(mPos);
        }
        else
        {
        	mProgressBar.setProgress(mMax);
        	this.dismiss();
        }
    }

    private void refreshTitle()
    {
        mTitleIndex++;
        // Example with title "Copying": successive ticks show "Copying.", "Copying..",
        // "Copying...", then "Copying" again.
        if (mTitleIndex > MAX_TITLE_POINT) mTitleIndex = 0;
        StringBuffer buffer = new StringBuffer();
        buffer.append(mTitle);
        for (int i = 0; i < mTitleIndex; i++)
        {
            buffer.append(".");
        }

        setTitle(buffer.toString());
    }
}
