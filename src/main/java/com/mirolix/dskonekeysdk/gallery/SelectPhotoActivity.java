/*
 * Shows a PhotoFragment as the whole content of the activity and implements its selection callback
 * with an empty body.
 */
package com.mirolix.dskonekeysdk.gallery;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mirolix.dskonekeysdk.gallery.bean.PhotoInfo;

import java.util.List;

public class SelectPhotoActivity extends FragmentActivity implements PhotoFragment.OnPhotoSelectClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on a fresh start. After a recreation the fragment manager
        // restores the earlier PhotoFragment, and adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PhotoFragment()).commit();
        }
    }

    @Override
    public void onPhotoSelectClickListener(List<PhotoInfo> list) {
        // PhotoAdapter keeps the chosen photo's path and finishes this activity itself
    }
}
