/*
 * Row showing a material's name and count for a MedicalExpense, with an optional delete button.
 * The constructors chain down to the context-only one, which inflates item_material and looks up
 * the views before the other constructors fill them. Pressing delete posts a DeleteMaterialEvent
 * holding this row, so a subscriber can read getMe and getMaterial and remove it. setNoBac
 * switches between a white card and a transparent background.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Material;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.utils.Utils;

import de.greenrobot.event.EventBus;

public class MaterialItem extends LinearLayout implements View.OnClickListener{
	private ImageButton imageDelete;
	private TextView textMaterialName,textMaterialNum,brick_name,brick_num;
	private MedicalExpense me;
	private boolean showDelete;
	private Material material;
	private View all;
	
	public MaterialItem(Context context, Material  material, MedicalExpense me) {
		// Defaults to showing the delete button.
		this(context,material,me,true); 
	}

	public MaterialItem(Context context, Material  material, MedicalExpense me,boolean showDelete) {
		this(context);
		// A null material fails fast here, before any field is set.
		if(material==null)throw new RuntimeException("材料为空");
		this.me=me;
		this.showDelete=showDelete;
		this.material=material;
		textMaterialName.setText(material.mat_name);		
		textMaterialNum.setText(me.expense_num+"");
		if(showDelete){
			imageDelete.setVisibility(VISIBLE);
			// Deletable rows get the white background with grey text; read-only rows are
			// transparent with black text.
			setNoBac(false);
		}			
		else {		
			imageDelete.setVisibility(GONE);
			setNoBac(true);			
		}
		imageDelete.setOnClickListener(this);
	}
	
	public MaterialItem(Context context) {
		super(context);
		Utils.inflate(R.layout.item_material, this, true);		
		findViews();
	}
	public MedicalExpense getMe() {
		return me;
	}
	private void findViews() {
		textMaterialName = (TextView) findViewById(R.id.text_material_name);
		textMaterialNum = (TextView) findViewById(R.id.text_material_num);
		imageDelete = (ImageButton) findViewById(R.id.image_delete);
		brick_name=(TextView) findViewById(R.id.brick_name);
		brick_num=(TextView) findViewById(R.id.brick_num);
		all=findViewById(R.id.all);

	}	
	
	@Override
	public void onClick(View v) {
		if (v == imageDelete) {
			EventBus.getDefault().post(new DeleteMaterialEvent(this));
		}
	}

	/**
	 * This constructor neither inflates nor looks up views, so the view fields stay null.
	 */
	public MaterialItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * 删除材料时发出
	 *	
	 */
	public static class DeleteMaterialEvent{
		public MaterialItem item;
		public DeleteMaterialEvent(MaterialItem item) {
			super();
			this.item = item;
		}		
	}
	public Material getMaterial(){
		return material;
	}
	/**
	 * Replaces only the displayed text. The material is looked up by mat_id through App, while the
	 * me and material fields keep their constructor values and the delete button is hidden.
	 */
	public void setData(MedicalExpense medicalExpense) {
		imageDelete.setVisibility(GONE);
		Material m=App.getMaterialByID(medicalExpense.mat_id);
		textMaterialName.setText(m.mat_name);
		textMaterialNum.setText(medicalExpense.expense_num+"");		
	}
	private void setcolor(int color){
		textMaterialName.setTextColor(color);
		textMaterialNum.setTextColor(color);
		brick_name.setTextColor(color);
		brick_num.setTextColor(color);
	}
	public void setNoBac(boolean noBac){
		if(noBac){
			 all.setBackgroundColor(Color.TRANSPARENT);
			 setcolor(Color.BLACK);
		}
		else{
			all.setBackgroundColor(Color.WHITE);
			setcolor(Color.parseColor("#666666"));
		}
	}
}
