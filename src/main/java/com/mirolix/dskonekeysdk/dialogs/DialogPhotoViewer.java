/*
 * Shows a full-screen photo viewer. It loads the URL last stored by vSaveRecentPhotoViewer through
 * Universal Image Loader, shows it in a zoomable PhotoViewAttacher view, and offers back, save,
 * share and rotate actions. The activity, fragment manager, image view, attacher and rotation
 * state are static, so the static rotate and vSetAs methods called from other classes act on the
 * viewer created most recently. Save, share and set-as process the bitmap on a new thread and then
 * switch back with runOnUiThread to close the loading dialog and act on the result. Dismissing
 * calls DialogMain.vLoadBeforeUrl, and the SDK touch button stays hidden from creation until
 * onDestroy.
 */
package com.mirolix.dskonekeysdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirolix.dskonekeysdk.R;
import com.mirolix.dskonekeysdk.controller.DialogController;
import com.mirolix.dskonekeysdk.controller.IntentController;
import com.mirolix.dskonekeysdk.controller.ToastController;
import com.mirolix.dskonekeysdk.mirolixSDK;
import com.mirolix.dskonekeysdk.photos.PhotoLoader;
import com.mirolix.dskonekeysdk.photos.PhotoProcess;
import com.mirolix.dskonekeysdk.utils.DialogUtils;
import com.mirolix.dskonekeysdk.utils.FileUtils;
import com.mirolix.dskonekeysdk.utils.PhotoUtils;
import com.mirolix.dskonekeysdk.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class DialogPhotoViewer extends DialogFragment implements View.OnClickListener{
	/**
	 * Static so that the static rotate and vSetAs methods can reach it; it is reassigned in each
	 * onAttach.
	 */
	static Activity mActivity;
	static FragmentManager fragmentManager;
	
	/**
	 * UI Component
	 */
	static ImageView ivTouch;
	private ImageView ivSpinner;
	private LinearLayout llPhotoOptions;
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// init Dialog
    	Dialog dialog = DialogUtils.getNewDialog(mActivity);
    	
    	dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut;
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setContentView(R.layout.dialog_photo_viewer);
		dialog.show();
		
		// Kept static so that vSetAs, which has no instance, can show DialogProfileEdit.
		fragmentManager = getFragmentManager();
		
		// init UI
		vInitUI(dialog);
		
		// init Photo
		vInitPhoto();
		
		// hide button touch
		mirolixSDK.hideButtonTouch();
		return dialog;
	}
	private void vInitUI(Dialog dialog) {
		ivTouch = (ImageView) dialog.findViewById(R.id.ivTouch);
		ivSpinner = (ImageView) dialog.findViewById(R.id.ivSpinner);
		llPhotoOptions = (LinearLayout) dialog.findViewById(R.id.llPhotoOptions);
		
		// Options
		dialog.findViewById(R.id.ibPhotoOptionBack).setOnClickListener(this);
		dialog.findViewById(R.id.ibPhotoOptionSave).setOnClickListener(this);
		dialog.findViewById(R.id.ibPhotoOptionShare).setOnClickListener(this);
		dialog.findViewById(R.id.ibPhotoOptionRotate).setOnClickListener(this);
	}
	private void vInitPhoto() {
		// The spinner, the image and the options bar are switched between the start, complete and
		// failure callbacks below.
		ImageLoader.getInstance().loadImage(getRecentPhotoViewer(mActivity)
				, PhotoLoader.displayImageOptions
				, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						ivTouch.setVisibility(View.VISIBLE);
						ivTouch.setImageBitmap(loadedImage);
						// The attacher is created only when loading succeeds; it is static so the
						// rotate methods can use it, and photo taps toggle the options bar.
						mAttacher = new PhotoViewAttacher(ivTouch);
				        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
				        
						ivSpinner.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.alpha));
						ivSpinner.setVisibility(View.GONE);
						llPhotoOptions.setVisibility(View.VISIBLE);
						super.onLoadingComplete(imageUri, view, loadedImage);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ivTouch.setVisibility(View.VISIBLE);
						// On failure the options bar is never made visible, so save, share and
						// rotate cannot be reached for a corrupt image.
						ivTouch.setImageResource(R.drawable.ic_photo_corrupt);
						
						ivSpinner.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.alpha));
						ivSpinner.setVisibility(View.GONE);
						super.onLoadingFailed(imageUri, view, failReason);
					}
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// While loading, only the rotating spinner is visible.
						ivTouch.setVisibility(View.GONE);
						llPhotoOptions.setVisibility(View.GONE);
						
						ivSpinner.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_spinner));
						super.onLoadingStarted(imageUri, view);
					}
				});
	}
	private static PhotoViewAttacher mAttacher;
	/**
	 * Rotation in degrees passed to setPhotoViewRotation; the fixed rotate methods overwrite it
	 * with an absolute angle.
	 */
	private static float currentRotation = 0;
	private static Handler handler = new Handler();
	/**
	 * True while rotateLoop keeps a callback scheduled on the handler.
	 */
	private static boolean rotating = false;
	public static void vRotateRight() {
		// Any running auto-rotation is cancelled first; otherwise its next tick, 15 ms later,
		// would move the picture away from the fixed angle.
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
			rotating=!rotating;
		}
		currentRotation = 270;
	    mAttacher.setPhotoViewRotation(currentRotation);
	}
	public static void vRotateLeft() {
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
			rotating=!rotating;
		}
		currentRotation = 90;
	    mAttacher.setPhotoViewRotation(currentRotation);
	}
	public static void vRotateReverse() {
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
			rotating=!rotating;
		}
		currentRotation = 180;
	    mAttacher.setPhotoViewRotation(currentRotation);
	}
	/**
	 * Toggles auto-rotation: the first call starts the loop and the next call removes the pending
	 * callback. The loop continues from the current angle, for example 91, 92 and so on after
	 * vRotateLeft set 90.
	 */
	public static void vRotateAuto() {
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
		} else {
			rotateLoop();
		}
		rotating=!rotating;
	}
	private static void rotateLoop() {
		// Each tick adds one degree and schedules the next tick 15 ms later, so a full turn takes
		// at least 360 × 15 = 5400 ms. The angle keeps growing past 360 without being wrapped.
		handler.postDelayed( new Runnable() {
		    public void run() {
		        currentRotation++;
		        mAttacher.setPhotoViewRotation(currentRotation);
		        rotateLoop();
		    }
		}, 15);
	}
	public static void vRotateNot() {
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
			rotating=!rotating;
		}
		currentRotation = 0;
	    mAttacher.setPhotoViewRotation(currentRotation);
	}
	// Set as Wall/Avatar
	public static int setAs = 0;
	static String filePath = null;
	public static void vSetAs() {
		// Processing runs only if the main folder's storage passes the SD card check; otherwise
		// only a toast is shown.
		if (Utils.isSDCardOK(FileUtils.folderMain)) {
			DialogController.vDialogLoadingShow(mActivity, mActivity.getString(R.string.dialogMessageProcessing), true);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Wall
					if (setAs==1) {
						filePath = PhotoProcess.getPathBitmapProcessedForWallAvatar(mActivity, FileUtils.folderCache, PhotoUtils.getOriginBitmapFromImageView(ivTouch));
					}
					// Avatar
					if (setAs==2) {
						filePath = PhotoProcess.getPathBitmapProcessedForWallAvatar(mActivity, FileUtils.folderCache, PhotoUtils.getOriginBitmapFromImageView(ivTouch));
					}
					
					// The result is handled on the UI thread because it closes the loading dialog
					// and shows a fragment.
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							DialogController.vDialogLoadingDismiss();
							
							// Cover
							if (setAs==1) {
								// Both branches above produce the same processed file; setAs only
								// decides whether it is saved as the cover or as the avatar path.
								DialogProfileEdit.vSaveCoverFilePath(mActivity, filePath);
							}
							// Avatar
							if (setAs==2) {
								DialogProfileEdit.vSaveAvatarFilePath(mActivity, filePath);
							}
							// DialogProfileEdit is shown only when isEnableShowDialogFragment
							// allows it for that class name's tag.
							if (DialogUtils.isEnableShowDialogFragment(fragmentManager, DialogProfileEdit.class.getSimpleName())) {
								new DialogProfileEdit().show(fragmentManager, DialogProfileEdit.class.getSimpleName());
							}
						}
					});
				}
			}).start();
		} else {
			ToastController.vToastSDCardNotOK(mActivity);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// Stops the static handler from posting further ticks once the dialog is no longer
		// visible, and resets the flag so the next vRotateAuto starts a new loop.
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
			rotating=!rotating;
		}
	}
	@Override
	public void onClick(final View v) {
		// Back
		if (v.getId()==R.id.ibPhotoOptionBack) {
			dismiss();
		}
		// Save
		// Share
		else if (v.getId()==R.id.ibPhotoOptionSave || v.getId()==R.id.ibPhotoOptionShare) {
			// Save and share both write the processed bitmap to folderSavePhotos. The final view
			// parameter decides which action runs after the thread finishes.
			if (Utils.isSDCardOK(FileUtils.folderMain)) {
				DialogController.vDialogLoadingShow(mActivity, mActivity.getString(R.string.dialogMessageProcessing), true);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						final String photoPath = PhotoProcess.getPathBitmapProcessed(mActivity, FileUtils.folderSavePhotos, PhotoUtils.getOriginBitmapFromImageView(ivTouch));
						
						mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								DialogController.vDialogLoadingDismiss();
								
								// Save registers the file with the gallery and shows a toast,
								// while share passes the same path to the share intent.
								if (v.getId()==R.id.ibPhotoOptionSave) {
									PhotoUtils.vUpdatePhotoToGallery(mActivity, photoPath);
									ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastPhotoSaved));
								} else {
									IntentController.vSharePhoto(mActivity, photoPath);
								}
							}
						});
					}
				}).start();
			} else {
				ToastController.vToastSDCardNotOK(mActivity);
			}
		}
		// Rotate
		else if (v.getId()==R.id.ibPhotoOptionRotate) {
			// The rotate option type is stored before the list dialog is shown.
			if (DialogUtils.isEnableShowDialogFragment(fragmentManager, DialogListOptions.class.getSimpleName())) {
				DialogListOptions.vSaveListOptionType(mActivity, DialogListOptions.optionsPhotoRotate);
				new DialogListOptions().show(getFragmentManager(), DialogListOptions.class.getSimpleName());
			}
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		DialogMain.vLoadBeforeUrl();
		super.onDismiss(dialog);
	}
	
	/**
	 * Each tap on the photo toggles the options bar, sliding it out or in.
	 */
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener{
		@Override
		public void onPhotoTap(View view, float x, float y) {
			if (llPhotoOptions.getVisibility()==View.VISIBLE) {
				llPhotoOptions.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_down_out));
				llPhotoOptions.setVisibility(View.GONE);
			} else {
				llPhotoOptions.setVisibility(View.VISIBLE);
				llPhotoOptions.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_up_in));
			}
		}
	}
	
	// Save to SharedPreferences
	private static String recentPhotoViewer = "recentPhotoViewer";
	public static void vSaveRecentPhotoViewer(Context mContext, String mPhotoURL) {
		SharedPreferences sp = mContext.getSharedPreferences(recentPhotoViewer, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(recentPhotoViewer, mPhotoURL);
		editor.commit();
	}
	/**
	 * Returns an empty string when no URL has been saved yet.
	 */
	private String getRecentPhotoViewer(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(recentPhotoViewer, Context.MODE_PRIVATE);
		return sp.getString(recentPhotoViewer,"");
	}
	
	// ADMOB
	private AdView adView;
	/**
	 * Same ad handling as the share dialog: the view becomes visible only after an ad loads, and
	 * it is set up again on every resume.
	 */
	private void vInitAdmob() {
		adView = (AdView) getDialog().findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		    	adView.setVisibility(View.VISIBLE);
		    }
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	@Override
	public void onResume() {
		vInitAdmob();
		if (adView!=null) {
			adView.resume();
		}
		super.onResume();
	}
	@Override
	public void onPause() {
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
		// Pairs with the hideButtonTouch call in onCreateDialog.
		mirolixSDK.showButtonTouch();
		super.onDestroy();
	}
}
