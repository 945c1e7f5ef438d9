/*
 * Plays the video named by the launching intent's data URI, handing playback to a MovieViewControl
 * built on the layout's root view. If the intent or its URI is missing, the activity finishes at
 * once. Playback resumes only when the activity is both resumed and focused, which mResumed and
 * mFocused track. It pauses in onPause only if it had been resumed. MediaStore intent extras can
 * set the screen orientation and whether the activity closes when playback completes, which it
 * does by default.
 */
package zenlanor.huizhong.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.R;

public class MovieView extends Activity 
implements View.OnCreateContextMenuListener,FileBrowserUtils.Defs
{
    private static final String TAG = "MovieView";

    private MovieViewControl mControl;
    private boolean mFinishOnCompletion;
    private boolean mResumed = false;
    private boolean mFocused = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.movie_view);
        View rootView = findViewById(R.id.root);
        Intent intent = getIntent();
        if (intent == null || intent.getData() == null) {
        	finish();
        	return;
        }

        // The anonymous subclass reads mFinishOnCompletion when playback completes, so the value
        // assigned further down applies even though it is set after construction.
        mControl = new MovieViewControl(rootView, this, intent.getData()) {
            @Override
            public void onCompletion() {
                if (mFinishOnCompletion) {
                    MovieView.this.finish();
                }
            }
        };

        if (intent.hasExtra(MediaStore.EXTRA_SCREEN_ORIENTATION)) {
            int orientation = intent.getIntExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // setRequestedOrientation is called only when the requested orientation differs from
            // the current request.
            if (orientation != getRequestedOrientation()) {
                setRequestedOrientation(orientation);
            }
        }
        mFinishOnCompletion = intent.getBooleanExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The guard ensures mControl.onPause runs only after a matching resume.
        if (mResumed) {
            mControl.onPause();
        }
        mResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        // The window may gain focus before or after onResume, so both callbacks test both flags,
        // and the later of the two resumes playback.
        if (mFocused && mResumed) {
            mControl.onResume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus only clears the flag and does not pause; pausing is left to onPause.
        mFocused = hasFocus;
        if (mFocused && mResumed) {
            mControl.onResume();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false suppresses the search UI during playback.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Id 3 is the value onOptionsItemSelected matches to show the About dialog.
        menu.add(0, 3, 0, R.string.menu_about).setIcon(android.R.drawable.ic_menu_info_details);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean bRet=false;
    	switch (item.getItemId()) 
		{
		case 3:
			{
				int icon_id=R.drawable.icon_video;
				String module_name= this.getString(R.string.video_name);
				FileBrowserUtils.funcAbout(MovieView.this,icon_id, module_name);
				bRet = true;
			}
			break;
		// Selecting an item with id 16 closes the activity.
		case 16:
			finish();
			bRet = true;
			break;
		default:
			break;
		}

        // Ids not handled here return false, reporting the selection as not consumed.
        return bRet;
    }
}
