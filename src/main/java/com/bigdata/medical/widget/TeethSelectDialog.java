/*
 * Dialog for choosing teeth, either with three toggle labels (whole mouth, upper jaw, lower jaw)
 * or with clickable children of a CircleLayout. Each toggle keeps its on/off state as a Boolean
 * tag. btn_click flips that tag, swaps the background and passes the choice to
 * view_circle.SelectChild. Clicks reported by the circle layout arrive in onClick, which turns
 * toggles off again. getResult reads the tags after setup, and the submit button gets whatever
 * listener setViewOnClick stored before onCreate ran.
 */
package com.bigdata.medical.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bigdata.medical.R;

public class TeethSelectDialog extends Dialog implements View.OnClickListener {

    TextView up_teeth;
    TextView all_teeth;
    TextView below_teeth;
    CircleLayout view_circle;
    TextView btn_submit;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views can only be looked up after the layout is set. initial must run before
        // setEvent, because setEvent attaches listeners to the fields that initial fills.
        setContentView(R.layout.view_select_teeth);  
        initial();
        setEvent();
    }
    
    private void initial(){
        up_teeth = (TextView) findViewById(R.id.up_teeth);
        // The tags start as false, so the Boolean casts in getResult and onClick do not meet a
        // null tag on these three views.
        up_teeth.setTag(false);
        all_teeth = (TextView) findViewById(R.id.all_teeth);
        all_teeth.setTag(false);
        below_teeth = (TextView) findViewById(R.id.below_teeth);
        below_teeth.setTag(false);
        view_circle = (CircleLayout) findViewById(R.id.view_circle);
        btn_submit = (TextView) findViewById(R.id.btn_submit);
    }
    
    private void setEvent(){
        up_teeth.setOnClickListener(btn_click);
        all_teeth.setOnClickListener(btn_click);
        below_teeth.setOnClickListener(btn_click);
        btn_submit.setOnClickListener(ViewOnClickListener);
        view_circle.setOnClickListener(this);
    }
    
    /**
     * Whole mouth wins over upper, and upper wins over lower. Only when all three are off is the
     * circle layout's own selection returned. For example, with whole mouth and upper both on, the
     * result is 全口. Calling this before onCreate fails because the fields are still null.
     */
    public String getResult(){
        String return_str;
        if ((Boolean) all_teeth.getTag()) {
            return_str = "全口";
        }else if((Boolean) up_teeth.getTag()){
            return_str = "上颌";
        }else if((Boolean) below_teeth.getTag()){
            return_str = "下颌";
        }else {
            return_str = view_circle.getSelect();
        }
        return return_str;
    }
    
    public TeethSelectDialog(Context context) {
        super(context, R.style.dialog);
    }
    
    private  View.OnClickListener ViewOnClickListener;
    
    public void setViewOnClick(View.OnClickListener ViewOnClickListener){
        this.ViewOnClickListener = ViewOnClickListener;
    }
    
    View.OnClickListener btn_click =  new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            TextView temp = (TextView) v;
            if (temp != null) {
                // A missing tag counts as off, so the first click on such a view turns it on.
                if (temp.getTag() != null && (Boolean) temp.getTag()) {

                    temp.setTag(false);
                    temp.setBackgroundResource(R.drawable.white_circle);

                    view_circle.SelectChild(false, temp.getId());

                } else {

                    temp.setTag(true);
                    temp.setBackgroundResource(R.drawable.blue_circle);

                    view_circle.SelectChild(true, temp.getId());

                }
            }
            
        }
    };

    @Override
    public void onClick(View v) {
        // Any click from the circle layout turns whole mouth off. The upper and lower toggles are
        // turned off only for views that belong to their lists.
        if ((Boolean) all_teeth.getTag()) {
            all_teeth.setTag(false);
            all_teeth.setBackgroundResource(R.drawable.white_circle);
        }
        if ((Boolean) up_teeth.getTag()) {
            // Only views held in view_list1 or view_list2 clear the upper toggle. The block below
            // does the same for view_list3, view_list4 and the lower toggle.
            if (view_circle.view_list1.contains(v) || view_circle.view_list2.contains(v)) {
                up_teeth.setTag(false);
                up_teeth.setBackgroundResource(R.drawable.white_circle);
            }

        }
        if ((Boolean) below_teeth.getTag() ) {
            if (view_circle.view_list3.contains(v) || view_circle.view_list4.contains(v)) {
                below_teeth.setTag(false);
                below_teeth.setBackgroundResource(R.drawable.white_circle);
               
            }

        }
        
    }

}
