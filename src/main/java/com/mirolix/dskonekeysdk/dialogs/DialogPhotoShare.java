/*
 * Lets the user add a comment to the pending shared photo and hand it to PhotoShareService for
 * upload. onCreateDialog builds a slide-up dialog, loads the stored photo scaled to the screen and
 * calls mirolixSDK.hideButtonTouch, which onDestroy reverses with showButtonTouch. The right
 * header button, or Enter in the comment field, saves the comment and starts the service only when
 * the device is online, while the left button just closes. A banner ad is looked up and loaded on
 * each resume, then paused and destroyed along with the fragment.
 */
package com.mirolix.dskonekeysdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirolix.dskonekeysdk.R;
import com.mirolix.dskonekeysdk.controller.AnimationController;
import com.mirolix.dskonekeysdk.controller.ToastController;
import com.mirolix.dskonekeysdk.mirolixSDK;
import com.mirolix.dskonekeysdk.services.PhotoShareService;
import com.mirolix.dskonekeysdk.utils.DialogUtils;
import com.mirolix.dskonekeysdk.utils.NetworkUtils;
import com.mirolix.dskonekeysdk.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class DialogPhotoShare extends DialogFragment implements View.OnClickListener{
	private Activity mActivity;
	
	private ImageButton ibHeaderLeft, ibHeaderRight;
	private TextView tvHeaderTitle;
	private EditText etPhotoComment;
	private ImageView ivPhotoPost;
	
	@Override
	public void onAttach(Activity activity) {
		// Kept as the context for the network check, the service start, toasts and loading the
		// photo.
		this.mActivity = activity;
		super.onAttach(activity);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// init Dialog
    	Dialog dialog = DialogUtils.getNewDialog(this.mActivity);
    	
    	// mapping
    	dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideUpDown;
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setContentView(R.layout.dialog_photo_share);
		dialog.show();
		// Views are looked up only after setContentView, so findViewById finds this layout's
		// widgets.
		vInit(dialog);
		
		// hide button touch
		mirolixSDK.hideButtonTouch();
		return dialog;
	}
	private void vInit(Dialog dialog) {
		// init widget
		tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);
		ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft);
		ibHeaderRight = (ImageButton) dialog.findViewById(R.id.ibHeaderRight);
		ivPhotoPost = (ImageView) dialog.findViewById(R.id.ivPhotoPost);
		etPhotoComment = (EditText) dialog.findViewById(R.id.etPhotoComment);
		
		// init content
		tvHeaderTitle.setText(getString(R.string.dialogTitleSharePhoto));
		ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
		ibHeaderRight.setImageResource(R.drawable.ic_ok_white);
		
		// init event
		ibHeaderLeft.setOnClickListener(this);
		ibHeaderRight.setOnClickListener(this);
		// decodeFile returns null when the file at the stored path is missing or cannot be
		// decoded.
		Bitmap mBitmap = BitmapFactory.decodeFile(PhotoShareService.getPhotoPath(mActivity));
		mBitmap = Utils.getBitmapMatchScreen(mBitmap, mActivity);
		
		ivPhotoPost.setImageBitmap(mBitmap);
		etPhotoComment.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// if the event is a key up event on the enter button
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
					ibHeaderRight.performClick();
					return true;
		        }
				return false;
			}
		});
	}
	@Override
	public void onClick(View v) {
		AnimationController.vAnimationClick(v);
		// back
		if (v.getId()==R.id.ibHeaderLeft) {
			dismiss();
		}
		// save
		else if (v.getId()==R.id.ibHeaderRight) {
			// When offline, the dialog stays open with the typed comment kept, and only a toast is
			// shown.
			if (NetworkUtils.isInternetConnected(mActivity)) {
				// The comment is saved before the service starts, so it is already stored when the
				// service runs.
				PhotoShareService.vSavePhotoDes(mActivity, etPhotoComment.getText().toString());
				mActivity.startService(new Intent(mActivity, PhotoShareService.class));
				dismiss();
			} else {
				ToastController.vToastNoInternet(mActivity);
			}
		}
	}
	// ADMOB
	private AdView adView;
	private void vInitAdmob() {
		adView = (AdView) getDialog().findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		    	// The banner is made visible only after an ad has actually loaded.
		    	adView.setVisibility(View.VISIBLE);
		    }
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	@Override
	public void onResume() {
		// Runs on every resume, so each return to the fragment sets a new listener and requests a
		// new ad.
		vInitAdmob();
		if (adView!=null) {
			adView.resume();
		}
		super.onResume();
	}
	@Override
	public void onPause() {
		// The null check covers a pause or destroy that comes before any onResume has set adView.
		if (adView!=null) {
			adView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if (adView!=null) {
			adView.destroy();
		}
		mirolixSDK.showButtonTouch();
		super.onDestroy();
	}
}
