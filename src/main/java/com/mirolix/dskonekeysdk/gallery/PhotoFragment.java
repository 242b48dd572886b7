/*
 * Fills a grid with every image the media store reports, newest first. onCreateView queries the
 * external images table for each row's id and file path, sorted by DATE_ADDED descending. It wraps
 * each row in a PhotoInfo and hands the list to a PhotoAdapter on the gvPhoto grid. The query runs
 * synchronously each time the view is created.
 */
package com.mirolix.dskonekeysdk.gallery;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.mirolix.dskonekeysdk.R;
import com.mirolix.dskonekeysdk.gallery.adapters.PhotoAdapter;
import com.mirolix.dskonekeysdk.gallery.bean.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class PhotoFragment extends Fragment {

    /**
     * Callback type that receives a list of PhotoInfo; SelectPhotoActivity implements it.
     */
    public interface OnPhotoSelectClickListener {
        void onPhotoSelectClickListener(List<PhotoInfo> list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_fragment_photo, container, false);

        List<PhotoInfo> list = new ArrayList<PhotoInfo>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // no media provider: no photos
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 is _ID and 1 is DATA, the file
                // path.
                list.add(new PhotoInfo(cursor.getInt(0), cursor.getString(1)));
            }
            cursor.close();
        }

        GridView gvPhoto = (GridView) view.findViewById(R.id.gvPhoto);
        gvPhoto.setAdapter(new PhotoAdapter(getActivity(), list));
        return view;
    }
}
