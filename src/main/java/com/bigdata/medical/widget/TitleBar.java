/*
 * Custom title bar that inflates common_title_bar into itself and exposes a center title plus
 * optional left and right image buttons. Each constructor inflates first and then binds views, so
 * every setter works right after construction. The bar registers itself as the click handler on
 * both buttons and forwards each click to the listener stored for that side. Listeners can
 * therefore be swapped at any time without touching the views. setLeftBack wires the left button
 * to hide the soft keyboard and finish the host activity.
 */
package com.bigdata.medical.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigdata.medical.R;

public class TitleBar extends RelativeLayout implements View.OnClickListener {
	private ImageButton leftButton;
	private ImageButton rightButton;
	private TextView textTitle;
	
	/**
	 * Stored callbacks; while one is null, clicks on that side do nothing.
	 */
	private OnClickListener leftOnClickListener;
	private OnClickListener rightOnClickListener;
	
	public TitleBar(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);
		findViews();
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);
		findViews();
	}
	
	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);
		findViews();
	}
	
	public void setLeftClickListener(OnClickListener listener) {
		leftOnClickListener = listener;
	}
	
	public void setRightClickListener(OnClickListener listener) {
		rightOnClickListener = listener;
	}
	
	public void setLeftDrawable(Drawable drawable) {
		leftButton.setImageDrawable(drawable);
		// Setting an image also makes the button visible; no method here hides it again.
		leftButton.setVisibility(View.VISIBLE);
	}
	
	public void setLeftDrawable(int id) {
		leftButton.setImageResource(id);
		leftButton.setVisibility(View.VISIBLE);
	}
	
	public void setRightDrawable(Drawable drawable) {
		rightButton.setImageDrawable(drawable);
		rightButton.setVisibility(View.VISIBLE);
	}
	
	public void setRightDrawable(int id) {
		rightButton.setImageResource(id);
		rightButton.setVisibility(View.VISIBLE);
	}
	
	public void setTitleText(String text) {
		textTitle.setText(text);
	}
	
	public void setTitleText(int textID) {
		textTitle.setText(textID);
	}
	
	/**
	 * Returns the current title as plain text, including text that was set from a resource id.
	 */
	public String getTileText() {
		return textTitle.getText().toString();
	}
	
	private void findViews() {
		textTitle = (TextView) findViewById(R.id.text_title);
		leftButton = (ImageButton) findViewById(R.id.left_button);
		rightButton = (ImageButton) findViewById(R.id.right_button);
		// The bar itself receives both clicks and dispatches them in onClick, so the stored
		// listeners stay replaceable.
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

    public void setLeftBack() {
        setLeftDrawable(R.drawable.btn_back);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view's context must be an Activity, or the cast fails. peekDecorView returns
                // null while the window has no decor yet, and then the keyboard step is skipped.
                View v = ((Activity) getContext()).getWindow().peekDecorView();
                if (v != null) {
                    InputMethodManager inputmanger = (InputMethodManager) ((Activity) getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard with no flags before the activity closes.
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                ((Activity) getContext()).finish();
            }
        });
    }

	@Override
	public void onClick(View v) {
		// Identity checks against the two buttons; any other view is ignored.
		if (v == leftButton) {
			if (leftOnClickListener != null) {
				leftOnClickListener.onClick(v);
			}
		} else if (v == rightButton) {
			if (rightOnClickListener != null) {
				rightOnClickListener.onClick(v);
			}
		}
	}

    public View getRightButton() {
        return rightButton;
    }
}
