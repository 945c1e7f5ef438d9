package zenlanor.huizhong.videoplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import zenlanor.huizhong.FileBrowser.R;

/**
 * Plays a video in the layout's VideoView: the loading indicator shows until it is ready, the
 * place is kept across pause and resume, and an unplayable video is reported.
 */
public class MovieViewControl implements MediaPlayer.OnPreparedListener, 
MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
    private final VideoView mVideoView;
    private final View mProgressView;
    private final Context mContext;
    // Saved by onPause; -1 when there is nothing to restore.
    private int mPositionWhenPaused = -1;
    private boolean mWasPlayingWhenPaused = false;

    public MovieViewControl(View rootView, Context context, Uri videoUri) {
        mContext = context;
        mVideoView = (VideoView) rootView.findViewById(R.id.surface_view);
        mProgressView = rootView.findViewById(R.id.progress_indicator);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setVideoURI(videoUri);
        mVideoView.setMediaController(new MediaController(context));
        mVideoView.requestFocus();
        // The video starts once it is prepared.
        mVideoView.start();
    }

    public void onPrepared(MediaPlayer mp) {
        mProgressView.setVisibility(View.GONE);
    }

    /**
     * Shows the error instead of the VideoView's own dialog; its button ends the playback as a
     * completion does.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mProgressView.setVisibility(View.GONE);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.video_name)
                .setMessage(R.string.video_no_play)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onCompletion();
                    }
                })
                .setCancelable(false)
                .show();
        // Returning true marks the error as handled, so the player neither shows its own dialog
        // nor calls the completion listener.
        return true;
    }

    public void onCompletion(MediaPlayer mp) {
        onCompletion();
    }

    /**
     * Called at the end of the video; the owner overrides it.
     */
    public void onCompletion() {
    }

    /**
     * Suspending frees the player, so the place is kept here.
     */
    public void onPause() {
        // The position is read before suspend frees the player.
        mPositionWhenPaused = mVideoView.getCurrentPosition();
        mWasPlayingWhenPaused = mVideoView.isPlaying();
        mVideoView.suspend();
    }

    /**
     * MovieView may call this twice in a row (resume and focus); only the first restores.
     */
    public void onResume() {
        if (mPositionWhenPaused >= 0) {
            mVideoView.seekTo(mPositionWhenPaused);
            mVideoView.resume();
            if (mWasPlayingWhenPaused) {
                mVideoView.start();
            }
            // The reset makes a second call in a row do nothing.
            mPositionWhenPaused = -1;
        }
    }
}
