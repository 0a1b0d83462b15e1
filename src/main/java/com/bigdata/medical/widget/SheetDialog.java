/*
 * Shows a bottom-anchored choice dialog with photo, album and cancel entries, and broadcasts the
 * user's pick. The static display() goes through get(), which keeps one cached SheetDialog and
 * builds a new one only when App reports a different activity context than the one it was built
 * with. A photo or album tap dismisses the dialog and then posts a PhotoPickEvent on the default
 * EventBus, so receivers registered elsewhere can react. Cancel only dismisses.
 */
package com.bigdata.medical.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.entity.PicPick;

import de.greenrobot.event.EventBus;

public class SheetDialog extends BDG {

    private static Dialog instance;
    private TextView textPhoto;
    private TextView textAblum;
    private TextView textCancel;

    public SheetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sheet);
        Window window = getWindow();
        // Full width and content height, pinned to the bottom edge, with the
        // popup_from_bottom_anim window animation.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popup_from_bottom_anim);
        // Views exist only after setContentView, so the lookup must come after it.
        findViews();
    }

    private void findViews() {
        textPhoto = (TextView) findViewById(R.id.text_photo);
        textAblum = (TextView) findViewById(R.id.text_ablum);
        textCancel = (TextView) findViewById(R.id.text_cancel);
        textPhoto.setOnClickListener(this);
        textAblum.setOnClickListener(this);
        textCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the three cached views; a click from any other view is
        // ignored.
        if (v == textPhoto) {
            dismiss();
            EventBus.getDefault().post(new PhotoPickEvent(PicPick.PHOTO));
        } else if (v == textAblum) {
            dismiss();
            EventBus.getDefault().post(new PhotoPickEvent(PicPick.ABLUM));
        } else if (v == textCancel) {
            dismiss();
        }
    }

    public static class PhotoPickEvent {

        /**
         * Which source was chosen, PHOTO or ABLUM, as set in onClick.
         */
        public PicPick pp;

        public PhotoPickEvent(PicPick pp) {
            this.pp = pp;
        }
    }

    /**
     * The activity context the cached instance was built with, compared by reference in get().
     */
    private static Context context;

    // Reuses the dialog while the current activity context is unchanged
    private static Dialog get() {
        // With no current activity there is no dialog to build, so null is returned.
        if (App.getActivityContext() == null) {
            return null;
        }
        if (context != App.getActivityContext() || instance == null) {
            instance = new SheetDialog(App.getActivityContext());
            context = App.getActivityContext();
            if (instance.isShowing())
                instance.dismiss();
        }
        return instance;
    }

    public static void display() {
        // If get() returns null, or show() throws, the exception is printed and swallowed.
        try {
            get().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
