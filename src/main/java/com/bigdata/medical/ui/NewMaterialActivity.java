/*
 * Adds an implant material for the current user. The spinner lists the name of every type from
 * App.getAllMaterialTypes. Pressing the title bar's right button checks name and price, maps the
 * chosen name back to its type code with App.getMaterialTypeByName, passes a Material with the
 * integer price to DD.saveSingle, and closes.
 */
package com.bigdata.medical.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.bigdata.medical.App;
import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Material;
import com.bigdata.medical.entity.MaterialType;
import com.bigdata.medical.utils.T;
import com.bigdata.medical.utils.UserInfoCache;
import com.veltatix.mydb.in.DD;

import java.util.List;

public class NewMaterialActivity extends BaseActivity {
	EditText mMaterialName;
	EditText mMaterialPrice;
	
	Spinner mMaterialSpinner;
	ArrayAdapter<String> mLevelAdapter;
	String mLevelData[] ;
	
	@Override
	protected void onInitView(Bundle arg0) {
		setContentViewWithActionBar(R.layout.activity_new_material);
		
		mTitleBar.setTitleText("添加种植体");
		mTitleBar.setLeftBack();
		mTitleBar.setRightDrawable(R.drawable.btn_complet);
		
		mMaterialPrice = (EditText) findViewById(R.id.new_material_price);
		mMaterialName = (EditText) findViewById(R.id.new_material_name);
		mMaterialSpinner = (Spinner) findViewById(R.id.spinner_material);
		// The names must be loaded before the adapter is built, because the ArrayAdapter is given
		// this array.
		mLevelData = getAllMaterialType();
		mLevelAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mLevelData);
		mMaterialSpinner.setAdapter(mLevelAdapter);
	}
	@Override
	protected void onInitData() {
		
	}
	@Override
	protected void onSetEvent() {
			mTitleBar.setRightClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 完成按钮
					String name = mMaterialName.getText().toString().trim();
					String price = mMaterialPrice.getText().toString().trim();
					// Errors are shown on the fields themselves. The name is checked first, so an
					// empty price is only reported once a name is entered.
					if (name.equals("")) {
						mMaterialName.setError("姓名不能为空");
					} else {
						if (price.equals("")) {
							mMaterialPrice.setError("价钱不能为空");
						} else {
							String m_t_name = mMaterialSpinner.getSelectedItem().toString();
							int type = App.getMaterialTypeByName(m_t_name);  //通过种植体的类型名称，得到种植体的类型编码。
							// The price is a whole number: the field takes digits only.
							int m_t_price =Integer.parseInt(price);
							
							Material m = new Material(name,m_t_price,type,UserInfoCache.getInstance().getUser().getId());
							DD.saveSingle(m);
							T.showToast("创建成功", 1);
							finish();
						}
						
					}
					
				}
			});
	}
	
	/**
	 * 获得所有种植体类型名称
	 */
	private String[] getAllMaterialType(){
		// The names keep the list's order, so spinner position i shows type i, and an empty list
		// gives an empty array.
		List<MaterialType> materialType=App.getAllMaterialTypes();
		
		String ss[] = new String[materialType.size()];
		for(int i=0; i<materialType.size(); i++){
			ss[i] = materialType.get(i).name;
		}
		return ss;
	}

}
