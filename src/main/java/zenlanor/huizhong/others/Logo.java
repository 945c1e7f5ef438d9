/*
 * Shows a splash screen with two logo images and closes itself once an animation ends. onCreate
 * sets a title-less window and its layout, then initData loads both animations, makes the second
 * image fully transparent, hooks end listeners that call finish(), and starts the first animation
 * on the first image.
 */
package zenlanor.huizhong.others;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import zenlanor.huizhong.FileBrowser.R;

public class Logo extends Activity {
	private ImageView mImageViewLogo1;
	private ImageView mImageViewLogo2;
	private Animation mAnimLogo1;
	private Animation mAnimLogo2;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android rejects the feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_logo);
		
		initData();
	}

	protected void initData() {
		mAnimLogo1 = AnimationUtils.loadAnimation(this, R.anim.anim_logo1);
		mAnimLogo2 = AnimationUtils.loadAnimation(this, R.anim.anim_logo2);
		
		mImageViewLogo1 = (ImageView)findViewById(R.id.ImageViewLogo1);
		mImageViewLogo2 = (ImageView)findViewById(R.id.ImageViewLogo2);
		// ImageView alpha runs from 0 to 255, so 0x00 makes the second logo fully invisible.
		mImageViewLogo2.setAlpha(0x00);
		
		mAnimLogo1.setAnimationListener(new Animation.AnimationListener() {	
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The first logo is set fully transparent before the activity closes.
				mImageViewLogo1.setAlpha(0x00);
				finish();
			}
		});	
		mImageViewLogo1.startAnimation(mAnimLogo1);
		
		mAnimLogo2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The end of this animation also closes the activity.
				finish();
			}
		});
	}
}
