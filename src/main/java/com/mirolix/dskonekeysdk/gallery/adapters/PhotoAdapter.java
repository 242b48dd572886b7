/*
 * Backs a grid of photo thumbnails with square cells a third of the screen wide, and handles a tap
 * on a cell's confirm icon by turning the picked photo into a file path and closing the activity.
 * Which path is produced depends on a photo type saved to SharedPreferences by vChoosePhotoCache,
 * vChoosePhotoData or vChoosePhotoOrigin just before they start SelectPhotoActivity. For cache or
 * data, the photo is processed on a worker thread and the result is sent back on the UI thread to
 * whichever dialog's static choose flag is set. The origin type saves the file's own path.
 */
package com.mirolix.dskonekeysdk.gallery.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mirolix.dskonekeysdk.R;
import com.mirolix.dskonekeysdk.controller.AnimationController;
import com.mirolix.dskonekeysdk.controller.DialogController;
import com.mirolix.dskonekeysdk.controller.ToastController;
import com.mirolix.dskonekeysdk.dialogs.DialogMain;
import com.mirolix.dskonekeysdk.dialogs.DialogProfileEdit;
import com.mirolix.dskonekeysdk.dialogs.DialogSignUp;
import com.mirolix.dskonekeysdk.gallery.PhotoFragment;
import com.mirolix.dskonekeysdk.gallery.PhotoGalleryApplication;
import com.mirolix.dskonekeysdk.gallery.SelectPhotoActivity;
import com.mirolix.dskonekeysdk.gallery.bean.PhotoInfo;
import com.mirolix.dskonekeysdk.gallery.pa.RotateImageViewAware;
import com.mirolix.dskonekeysdk.gallery.utils.ThumbnailUtils;
import com.mirolix.dskonekeysdk.gallery.utils.UniversalImageLoadTool;
import com.mirolix.dskonekeysdk.photos.PhotoProcess;
import com.mirolix.dskonekeysdk.services.PhotoShareService;
import com.mirolix.dskonekeysdk.utils.FileUtils;

import java.io.File;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {

    /**
     * Owned by the caller; the adapter reads it and flips each item's choose flag, then hands the
     * whole list to the listener.
     */
    private List<PhotoInfo> list;
    private LayoutInflater mInflater;
    private Activity mActivity;
    private ViewHolder viewHolder;
    private PhotoFragment.OnPhotoSelectClickListener onPhotoSelectClickListener;
    /**
     * Starts at 1, so it is the number of chosen items plus one; the cap of 10 allows nine choose
     * steps from a fresh adapter.
     */
    private int hasSelect = 1;

    /**
     * Written on the worker thread in the click handler and read afterwards in the Runnable it
     * posts to the UI thread.
     */
    private String photoPath;
    /**
     * Used both as the SharedPreferences file name and as the key inside it; the type constant
     * below works the same way.
     */
    private static String recentPhotoPath = "recentPhotoPath";
    private static String recentPhotoType = "recentPhotoType";
    /**
     * Three stored codes for where a picked photo ends up: processed into the cache folder,
     * processed into the data folder, or kept at its original path.
     */
    private static int recentPhotoTypeCache = 1;
    private static int recentPhotoTypeData = 2;
    private static int recentPhotoTypeOrigin = 3;

    /**
     * Fixed when the adapter is built, with integer division: a 1080 px wide screen gives 360, and
     * so does 1081.
     */
    private int width = PhotoGalleryApplication.getDisplayMetrics().widthPixels / 3;


    public PhotoAdapter(Activity mActivity, List<PhotoInfo> list){
        this.mActivity = mActivity;
        this.mInflater = LayoutInflater.from(mActivity);
        this.list = list;
        // The field is always null here, so the activity must implement
        // PhotoFragment.OnPhotoSelectClickListener, or the cast throws ClassCastException.
        if(onPhotoSelectClickListener == null)
            onPhotoSelectClickListener = (PhotoFragment.OnPhotoSelectClickListener) mActivity;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled views keep their holder in the tag, so the two ImageViews are looked up only
        // when a view is first inflated.
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gallery_item_selectphoto, null);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
            viewHolder.ivOk = (ImageView) convertView.findViewById(R.id.ivOk);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        // Set again on every call because a recycled view may have shown another position; the
        // final position gives the click its own row.
        viewHolder.ivOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationController.vAnimationClick(v);
                final PhotoInfo photoInfo = list.get(position);
                final File file = new File(photoInfo.getPhotoPath());
                if(file.exists()){
                    // The type defaults to cache when none was ever saved, so only an explicit
                    // vChoosePhotoOrigin skips processing.
                    if(getRecentPhotoType(mActivity) != recentPhotoTypeOrigin) {
                        DialogController.vDialogLoadingShow(mActivity, mActivity.getString(R.string.dialogMessageProcessing), true);
                        // Processing runs off the UI thread; the loading dialog opened above stays
                        // until the posted Runnable dismisses it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if(getRecentPhotoType(mActivity) == recentPhotoTypeCache){
                                    photoPath = PhotoProcess.getPathPhotoProcessed(mActivity, FileUtils.folderCache,
                                            photoInfo.getPhotoPath());
                                }
                                else{
                                    photoPath = PhotoProcess.getPathPhotoProcessed(mActivity, FileUtils.folderData,
                                            photoInfo.getPhotoPath());
                                }
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked in order, so the first set flag takes the path;
                                        // if no flag is set, the path is stored as the recent
                                        // photo path.
                                        if(DialogSignUp.isChooseCover)
                                            DialogSignUp.vSaveCoverFilePathSignUp(mActivity, photoPath);
                                        else if(DialogSignUp.isChooseAvatar)
                                            DialogSignUp.vSaveAvatarFilePathSignUp(mActivity, photoPath);
                                        else if(DialogProfileEdit.isChooseCover)
                                            DialogProfileEdit.vSaveCoverFilePath(mActivity, photoPath);
                                        else if(DialogProfileEdit.isChooseAvatar)
                                            DialogProfileEdit.vSaveAvatarFilePath(mActivity, photoPath);
                                        else if(DialogMain.isChoosePhoto) {
                                            PhotoShareService.vSavePhotoPath(mActivity, photoPath);
                                            // Besides the path stored through PhotoShareService,
                                            // this flag turns the share dialog on in DialogMain.
                                            DialogMain.isEnableDialogSharePhoto = true;
                                        }
                                        else
                                            vSaveRecentPhotoPath(mActivity, photoPath);

                                        DialogController.vDialogLoadingDismiss();
                                        Log.i(PhotoAdapter.class.getSimpleName(), "Photo path: " + photoPath);
                                        // The activity closes only after the path has been
                                        // delivered and the dialog dismissed.
                                        mActivity.finish();
                                    }
                                });

                            }
                        }).start();

                    }
                    else{
                        // Origin mode does no processing and stores the file's own path at once.
                        vSaveRecentPhotoPath(mActivity, photoInfo.getPhotoPath());
                        Log.i(PhotoAdapter.class.getSimpleName(), "Photo path: " + photoInfo.getPhotoPath());
                        mActivity.finish();
                    }

                    // finish() does not end this method, so the choose toggle and listener call
                    // below still run; in the processing branch they run before the worker thread
                    // is done.
                    if(list.get(position).isChoose() && hasSelect > 1){
                        list.get(position).setChoose(false);
                        hasSelect--;
                    }
                    else{
                        // Choosing is ignored once the counter reaches 10; unchoosing needs the
                        // counter above 1.
                        if(hasSelect < 10){
                            list.get(position).setChoose(true);
                            hasSelect++;
                        }
                    }
                    // The listener always gets the full list, not just the tapped item.
                    onPhotoSelectClickListener.onPhotoSelectClickListener(list);
                }
                else{
                    // A missing file only shows a toast; no path is saved and the choose state
                    // stays as it was.
                    ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastErrorFileNotFound));
                }
            }
        });

        /*
            設定大小
         */
        ViewGroup.LayoutParams layoutParams = viewHolder.iv.getLayoutParams();
        // Square cells: three of them fill the screen width, using the width worked out once in
        // the field.
        layoutParams.width = width;
        layoutParams.height = width;
        viewHolder.iv.setLayoutParams(layoutParams);

        PhotoInfo photoInfo = list.get(position);
        if (photoInfo != null){
            // The thumbnail URI comes from the image id and file path, while the absolute path
            // goes to the view wrapper; the loading drawable shows until the image arrives.
            UniversalImageLoadTool.display(ThumbnailUtils.getThumbnailUri(photoInfo.getImageId(), photoInfo.getFilePath()),
                    new RotateImageViewAware(viewHolder.iv, photoInfo.getAbsolutePath()), R.drawable.ic_photo_loading);
        }

        return convertView;
    }

    /**
     * commit() writes synchronously, so the path can be read right after the activity finishes.
     */
    public static void vSaveRecentPhotoPath(Context mContext, String photoPath){
        SharedPreferences sp = mContext.getSharedPreferences(recentPhotoPath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(recentPhotoPath, photoPath);
        editor.commit();
    }

    /**
     * Returns an empty string when no path was ever saved or after vResetRecentPhotoPath.
     */
    public static String getRecentPhotoPath(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(recentPhotoPath, Context.MODE_PRIVATE);
        return sp.getString(recentPhotoPath, "");
    }

    public static void vResetRecentPhotoPath(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(recentPhotoPath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(recentPhotoPath, "");
        editor.commit();
    }

    private static void vSaveRecentPhotoType(Context mContext, int photoType){
        SharedPreferences sp = mContext.getSharedPreferences(recentPhotoType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(recentPhotoType, photoType);
        editor.commit();
    }

    /**
     * Instance method reading the static type; with no saved value it returns the cache code, 1.
     */
    private int getRecentPhotoType(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(recentPhotoType, Context.MODE_PRIVATE);
        return sp.getInt(recentPhotoType, recentPhotoTypeCache);
    }

    /**
     * Each of these three launchers saves its type before starting the activity, so the adapter
     * built there reads the right mode.
     */
    public static void vChoosePhotoCache(Activity mActivity){
        vSaveRecentPhotoType(mActivity, recentPhotoTypeCache);
        mActivity.startActivity(new Intent(mActivity, SelectPhotoActivity.class));
    }

    public static void vChoosePhotoData(Activity mActivity){
        vSaveRecentPhotoType(mActivity, recentPhotoTypeData);
        mActivity.startActivity(new Intent(mActivity, SelectPhotoActivity.class));
    }

    public static void vChoosePhotoOrigin(Activity mActivity){
        vSaveRecentPhotoType(mActivity, recentPhotoTypeOrigin);
        mActivity.startActivity(new Intent(mActivity, SelectPhotoActivity.class));
    }

    /**
     * Holds a cell's thumbnail view and its confirm icon, kept in the view's tag for reuse.
     */
    public class ViewHolder {
        public ImageView iv;
        public ImageView ivOk;
    }

}
