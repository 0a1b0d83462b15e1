/*
 * A tab indicator made of a name and an underline divider. All three constructors inflate
 * item_patient_case_indicator, so the tab works whether it is created in code or from XML. Callers
 * set the label with setTabName and switch the highlight with setTabIsSeLected.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigdata.medical.R;

public class TabView extends FrameLayout {
    private TextView mTabName;
    private View mDivider;

    public TabView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_patient_case_indicator, this);
        mTabName = (TextView) findViewById(R.id.tv_patient_case_indicator);
        mDivider = findViewById(R.id.divider_case_chosen);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_patient_case_indicator, this);
        mTabName = (TextView) findViewById(R.id.tv_patient_case_indicator);
        mDivider = findViewById(R.id.divider_case_chosen);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.item_patient_case_indicator, this);
        mTabName = (TextView) findViewById(R.id.tv_patient_case_indicator);
        mDivider = findViewById(R.id.divider_case_chosen);
    }

    public void setTabName(String name) {
        mTabName.setText(name);
    }

    /**
     * A selected tab uses the text_blue color for both the text and the divider; an unselected one
     * gets opaque black text and an opaque white divider.
     */
    public void setTabIsSeLected(boolean isSelected) {
        if (isSelected) {
            mTabName.setTextColor(getResources().getColor(R.color.text_blue));
            mDivider.setBackgroundColor(getResources().getColor(R.color.text_blue));
        } else {
            mTabName.setTextColor(0xff000000);
            mDivider.setBackgroundColor(0xffffffff);
        }
    }
}
