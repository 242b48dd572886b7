/*
 * Shows a draggable floating button in its own window, added through WindowManager above the
 * activity. The constructor inflates the layout, attaches a touch listener, adds the view at a
 * saved or given position and loads an avatar into it. The touch listener moves the window while
 * dragging, and on release it either opens DialogMain, slides the button to the nearer side, moves
 * it to the top centre or hides it, depending on which dialogs are already shown. Positions live
 * in a separate preferences file, written frame by frame by moveToEdge and read by the no-position
 * constructor and moveToCurrent. Animations serve only as timers whose callbacks rewrite the
 * window's layout x and y.
 */
package com.mirolix.dskonekeysdk.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirolix.dskonekeysdk.R;
import com.mirolix.dskonekeysdk.dialogs.DialogChangePassword;
import com.mirolix.dskonekeysdk.dialogs.DialogMain;
import com.mirolix.dskonekeysdk.dialogs.DialogPhotoShare;
import com.mirolix.dskonekeysdk.dialogs.DialogPhotoShareGif;
import com.mirolix.dskonekeysdk.dialogs.DialogPhotoViewer;
import com.mirolix.dskonekeysdk.dialogs.DialogProfileEdit;
import com.mirolix.dskonekeysdk.dialogs.DialogSignUp;
import com.mirolix.dskonekeysdk.photos.PhotoLoader;
import com.mirolix.dskonekeysdk.settings.UserSigned;
import com.mirolix.dskonekeysdk.utils.DialogUtils;
import com.mirolix.dskonekeysdk.utils.ScreenUtils;
import com.mirolix.dskonekeysdk.utils.Utils;

public class TouchButton {

    // Activity
    private Activity                mActivity;
    // Fragment
    private FragmentManager         mFragmentManager;
    // Layout
    private View                    layoutButtonTouch;
    // Move Button
    private int                     screenWidth, screenHeight;
    /**
     * Offset of the finger inside the button at ACTION_DOWN, subtracted from raw screen
     * coordinates while dragging so the button does not jump under the finger.
     */
    private float                   deltaX, deltaY;
    /**
     * Start time of the current touch; ACTION_UP compares against it to tell a tap from a drag.
     */
    private long                    timeTouchDown;

    /**
     * Holds dp until a constructor multiplies it by density, and pixels afterwards; for example 37
     * at density 2.0 becomes 74.
     */
    private int                     buttonSize = 37;
    private float                   density;
    /**
     * Initial window position in pixels, copied into the layout params by attachView.
     */
    private int                     mPositionX = 0, mPositionY = 0;
    /**
     * Top of the window's visible frame, set by getStatusBarHeight and subtracted from the raw y
     * while dragging.
     */
    private int                     mStatusBarHeight;
    /**
     * Name of the preferences file for the saved position; the next two fields are the int keys
     * inside that file.
     */
    private String                  currentPosition  = "currentPosition";
    private String                  currentPositionX = "currentPositionX";
    private String                  currentPositionY = "currentPositionY";

    // Construction
    public TouchButton(Activity mActivity, FragmentManager mFragmentManager) {
        // Reference
        this.mActivity = mActivity;
        this.mFragmentManager = mFragmentManager;
        // Common
        this.mPositionX = this.getCurrentPositionX(this.mActivity);
        this.mPositionY = this.getCurrentPositionY(this.mActivity);
        // Variable
        this.density    = this.mActivity.getResources().getDisplayMetrics().density;
        // Must run before the touch listener or the move methods read buttonSize, since they treat
        // it as pixels.
        this.buttonSize = (int) (this.buttonSize * this.density);
        this.screenWidth = this.mActivity.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.mActivity.getResources().getDisplayMetrics().heightPixels;
        // Statusbar
        this.getStatusBarHeight();
        // Init
        this.initView();
        // Attach
        this.attachView();
        // The order matters: initView creates layoutButtonTouch, attachView gives it the
        // WindowManager.LayoutParams that the touch listener and the move methods cast to, and
        // vInitAvatar fills the ImageView inside it.
        this.vInitAvatar();
    }

    // Construction
    public TouchButton(Activity mActivity, FragmentManager mFragmentManager, int positionX, int positionY) {
        // Reference
        this.mActivity = mActivity;
        this.mFragmentManager = mFragmentManager;
        // Common
        this.mPositionX = positionX;
        // Explicit coordinates bypass the saved position; nothing is saved until moveToEdge runs.
        this.mPositionY = positionY;
        // Variable
        this.density    = this.mActivity.getResources().getDisplayMetrics().density;
        this.buttonSize = (int) (this.buttonSize * this.density);
        this.screenWidth = this.mActivity.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.mActivity.getResources().getDisplayMetrics().heightPixels;
        // Statusbar
        this.getStatusBarHeight();
        // Init
        this.initView();
        // Attach
        this.attachView();
        this.vInitAvatar();
    }

    /**
     * Stores, rather than returns, the top edge of the window's visible display frame in
     * mStatusBarHeight.
     */
    public void getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = this.mActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        this.mStatusBarHeight = rectangle.top;
    }

    // Init view
    public void initView() {
        // Inflated with no parent because the view becomes the root of its own window in
        // attachView.
        this.layoutButtonTouch = LayoutInflater.from(this.mActivity).inflate(R.layout.ui_button_touch, null);
        this.layoutButtonTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Remember touch start
                    timeTouchDown = System.currentTimeMillis();
                    // getX and getY are relative to the view, so they record where inside the
                    // button the finger landed.
                    deltaX = event.getX();
                    deltaY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Move
                    float marginLeft = event.getRawX() - deltaX;
                    float marginTop = event.getRawY() - deltaY;
                    // Raw y is in screen coordinates; removing the visible frame's top gives the
                    // window's y. For example, raw y 500, a finger 30 px down inside the button
                    // and a 60 px frame top give y 410.
                    marginTop = marginTop - mStatusBarHeight;
                    // Keep inside the screen
                    if (marginLeft < 0) { marginLeft = 0; }
                    // Clamped so the whole button stays on screen; with a 1080 px wide screen and
                    // a 74 px button, x stays between 0 and 1006.
                    if (marginLeft > screenWidth - buttonSize) { marginLeft = screenWidth - buttonSize; }
                    if (marginTop < 0) { marginTop = 0; }
                    if (marginTop > screenHeight - buttonSize) { marginTop = screenHeight - buttonSize; }
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) layoutButtonTouch.getLayoutParams();
                    lp.x = (int) marginLeft;
                    lp.y = (int) marginTop;
                    layoutButtonTouch.setLayoutParams(lp);
                    WindowManager windowManager = mActivity.getWindowManager();
                    // updateViewLayout applies the new x and y to the floating window.
                    windowManager.updateViewLayout(layoutButtonTouch, lp);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release within 100 ms of the press counts as a tap, however far the finger
                    // moved.
                    if (System.currentTimeMillis() - timeTouchDown < 100) {
                        // Short tap opens the main dialog
                        if (DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogMain.class.getSimpleName()) == true) {
                            // Shown only when no fragment is tagged with DialogMain's simple name,
                            // so repeated taps do not stack copies.
                            new DialogMain().show(mFragmentManager, DialogMain.class.getSimpleName());
                        }
                    } else {
                        // Touch auto - move left or right side
                        if (DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogMain.class.getSimpleName()) == true) {
                            // With DialogMain closed the button snaps to the nearer side.
                            // Otherwise it goes to the top centre, unless one of the six listed
                            // dialogs is also open, in which case it is hidden.
                            moveToEdge();
                        } else {
                            if (DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogSignUp.class.getSimpleName()) == true &&
                                    DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogProfileEdit.class.getSimpleName()) == true &&
                                        DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogPhotoViewer.class.getSimpleName()) == true &&
                                        DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogPhotoShare.class.getSimpleName()) == true &&
                                        DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogPhotoShareGif.class.getSimpleName()) == true &&
                                    DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogChangePassword.class.getSimpleName()) == true) {
                                moveToTop();
                            } else {
                                hide();
                            }
                        }
                    }
                }
                // Returning true consumes every event, so the listener keeps receiving the move
                // and up events of the gesture.
                return true;
            }
        });

    }

    // Add view to screen
    public void attachView() {
        // Added as a TYPE_PHONE window that does not take focus, so key input keeps going to the
        // activity while the button floats above it.
        WindowManager windowManager = (WindowManager) this.mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        // TOP|LEFT gravity makes x and y offsets from the top-left corner, which is the frame the
        // touch listener and the move methods compute in.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = mPositionX;
        params.y = mPositionY;
        windowManager.addView(this.layoutButtonTouch, params);
    }

    public void vUpdateCountNotify(int mCountNotify) {
        TextView tvCount = (TextView) this.layoutButtonTouch.findViewById(R.id.tvCount);
        // Zero or negative counts hide the badge and clear its text.
        if (mCountNotify > 0) {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(Integer.toString(mCountNotify));
        } else {
            tvCount.setVisibility(View.GONE);
            tvCount.setText("");
        }
    }

    public void vInitAvatar() {
        // Avatar
        if (UserSigned.isUserLogged(mActivity) == true) {
            ImageView ivTouch = (ImageView) this.layoutButtonTouch.findViewById(R.id.ivTouch);
            PhotoLoader.loadAvatarButtonTouch(UserSigned.getUserAvatar(mActivity), ivTouch, this.mActivity);
        } else {
            ImageView ivTouch = (ImageView) this.layoutButtonTouch.findViewById(R.id.ivTouch);
            ivTouch.setImageBitmap(Utils.getBitmapAvatarCircle(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_avatar_default), this.mActivity));
        }
    }

    // Move to edge of screen
    public void moveToEdge() {
        // Move current position to the edge of the screen
        final WindowManager windowManager = (WindowManager) this.mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) this.layoutButtonTouch.getLayoutParams();
        final int marginLeft = lp.x;
        final int marginTop = lp.y;
        // Distance to the right edge: x 600 on a 1080 px screen with a 74 px button leaves 406,
        // and since 600 >= 406 the button goes right; ties also go right.
        final int marginRight = this.screenWidth - this.buttonSize - lp.x;

        Animation animation;
        if (marginLeft >= marginRight) {
            animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    ((WindowManager.LayoutParams) layoutButtonTouch.getLayoutParams()).x = (int) (marginLeft + (screenWidth - buttonSize - marginLeft) * interpolatedTime);
                    windowManager.updateViewLayout(layoutButtonTouch, layoutButtonTouch.getLayoutParams());

                    // These expressions reduce to x = screenWidth - buttonSize and y = marginTop,
                    // the resting point, which is saved on every frame.
                    int newPositionX = marginLeft + (screenWidth - buttonSize - marginLeft);
                    int newPositionY = (screenHeight - buttonSize) - ((screenHeight - buttonSize) - marginTop);
                    vSaveCurrentPosition(mActivity, newPositionX, newPositionY);
                }
            };
        } else {
            animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    ((WindowManager.LayoutParams) layoutButtonTouch.getLayoutParams()).x = (int) (marginLeft - (marginLeft * interpolatedTime));
                    windowManager.updateViewLayout(layoutButtonTouch, layoutButtonTouch.getLayoutParams());

                    // Reduces to x 0 with y unchanged, while the frame's x shrinks from marginLeft
                    // toward 0.
                    int newPositionX = marginLeft - (marginLeft);
                    int newPositionY = (screenHeight - buttonSize) - ((screenHeight - buttonSize) - marginTop);
                    vSaveCurrentPosition(mActivity, newPositionX, newPositionY);
                }
            };
        }
        animation.setDuration(2000);
        // OvershootInterpolator pushes interpolatedTime past 1 before settling, so the button
        // slides slightly beyond its target and back within the 2000 ms.
        animation.setInterpolator(new OvershootInterpolator());
        // The Animation only drives applyTransformation callbacks; the base applyTransformation
        // changes nothing, so the inner view is not transformed and all movement comes from the
        // window params.
        this.layoutButtonTouch.findViewById(R.id.layoutButtonTouch).startAnimation(animation);
    }

    public void moveToTop() {
        final int currentX = ((WindowManager.LayoutParams) this.layoutButtonTouch.getLayoutParams()).x;
        final int currentY = ((WindowManager.LayoutParams) this.layoutButtonTouch.getLayoutParams()).y;
        // Horizontal centre for the button, e.g. 1080 / 2 - 74 / 2 = 503, while the target y is
        // 10. Unlike moveToEdge, this position is not saved.
        final int nextX    = (this.screenWidth / 2) - (this.buttonSize / 2);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                ((WindowManager.LayoutParams) layoutButtonTouch.getLayoutParams()).x = (int) (currentX + (nextX - currentX) * interpolatedTime);
                ((WindowManager.LayoutParams) layoutButtonTouch.getLayoutParams()).y = (int) (currentY + (10 - currentY) * interpolatedTime);
                WindowManager windowManager = (WindowManager) mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.updateViewLayout(layoutButtonTouch, layoutButtonTouch.getLayoutParams());
            }
        };
        animation.setDuration(2000);
        animation.setInterpolator(new OvershootInterpolator());
        this.layoutButtonTouch.findViewById(R.id.layoutButtonTouch).startAnimation(animation);
    }

    // Show button
    public void show() {
        // Only switches from GONE to VISIBLE; an INVISIBLE view is left as it is.
        if (this.layoutButtonTouch != null && this.layoutButtonTouch.getVisibility() == View.GONE) {
            this.layoutButtonTouch.setVisibility(View.VISIBLE);
        }
    }

    // Hide button
    public void hide() {
        if (this.layoutButtonTouch != null && this.layoutButtonTouch.getVisibility() == View.VISIBLE) {
            this.layoutButtonTouch.setVisibility(View.GONE);
        }
    }

    public void moveToCurrent() {
        final int currentX = ((WindowManager.LayoutParams) this.layoutButtonTouch.getLayoutParams()).x;
        final int currentY = ((WindowManager.LayoutParams) this.layoutButtonTouch.getLayoutParams()).y;
        // Targets are reread from preferences on every frame, so the button heads to the last
        // saved position, or to the default one if none is saved.
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                ((WindowManager.LayoutParams) layoutButtonTouch.getLayoutParams()).x = (int) (currentX + (getCurrentPositionX(mActivity) - currentX) * interpolatedTime);
                ((WindowManager.LayoutParams) layoutButtonTouch.getLayoutParams()).y = (int) (currentY + (getCurrentPositionY(mActivity) - currentY) * interpolatedTime);
                WindowManager windowManager = (WindowManager) mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.updateViewLayout(layoutButtonTouch, layoutButtonTouch.getLayoutParams());
            }
        };
        animation.setDuration(2000);
        animation.setInterpolator(new OvershootInterpolator());
        this.layoutButtonTouch.findViewById(R.id.layoutButtonTouch).startAnimation(animation);
    }

    public void onDestroy() {
        // Removed through the application context's WindowManager, the same one attachView added
        // it to, so attachView must have run first.
        this.layoutButtonTouch.setVisibility(View.GONE);
        ((WindowManager) this.mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this.layoutButtonTouch);
    }

    // Save Current Position
    private void vSaveCurrentPosition(Context mContext, int positionX, int positionY) {
        // A separate file from the settings classes, named by the currentPosition field; commit
        // writes synchronously, and moveToEdge calls this on every animation frame.
        SharedPreferences sp = mContext.getSharedPreferences(this.currentPosition, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(this.currentPositionX, positionX);
        editor.putInt(this.currentPositionY, positionY);
        editor.commit();
    }

    // Get Current Position (X)
    private int getCurrentPositionX(Activity mActivity) {
        SharedPreferences sp = mActivity.getSharedPreferences(this.currentPosition, Context.MODE_PRIVATE);
        // With no saved x, the default is the width reported by ScreenUtils.getScreenWidth.
        return sp.getInt(this.currentPositionX, ScreenUtils.getScreenWidth(mActivity));
    }

    // Get Current Position (Y)
    private int getCurrentPositionY(Activity mActivity) {
        SharedPreferences sp = mActivity.getSharedPreferences(this.currentPosition, Context.MODE_PRIVATE);
        // The default y is two thirds down the screen: for a 1920 px height, 1920 - 1920 / 3 =
        // 1920 - 640 = 1280.
        return sp.getInt(this.currentPositionY, ((ScreenUtils.getScreenHeight(mActivity) - (ScreenUtils.getScreenHeight(mActivity) / 3))));
    }
}
