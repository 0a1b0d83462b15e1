/*
 * Lets the user build a list of material expense rows for a patient and, for type 2322, a case.
 * newInstance checks the ids and type and stores them. onCreateView inflates the views and makes
 * sure the datas list exists. init, reached from onActivityCreated, registers on EventBus, fills
 * the spinner with a placeholder followed by every material name, and then either clears the list
 * (2321) or draws the rows passed in (2322). The add button and getAllMedicalExpense both turn the
 * current spinner choice and count into a MedicalExpense. Deletions arrive as
 * MaterialItem.DeleteMaterialEvent, which removes the row from the list and the screen.
 */
package com.bigdata.medical.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Material;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.widget.MaterialItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MedicalMaterialFragment extends BaseFragment {
	private String pat_id = "";
	private String case_id = "";
	private List<MedicalExpense> datas;
	private LinearLayout linearDatas;
	private ImageButton imageAddMaterial;
	private List<Material> materials;
	private EditText editNum;
	private Spinner spinnerMaterial;

	/**
	 * The type goes into the arguments so getType can read it later. pat_id is required for every
	 * type. case_id is required, and datas kept, only for 2322. Any type other than 2321 or 2322
	 * throws.
	 */
	public static MedicalMaterialFragment newInstance(int type,
			String pat_id,
			String case_id, List<MedicalExpense> datas) {
		MedicalMaterialFragment fragment = new MedicalMaterialFragment();

		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		if (pat_id == null || pat_id.isEmpty()) {
			throw new RuntimeException("case id  or pat id error: <0");
		}
		fragment.setPat_id(pat_id);
		if (type == 2322) {
			// An empty list is not stored, so datas stays null and onCreateView supplies a fresh
			// list.
			if (datas != null && !datas.isEmpty()) {
				fragment.setDatas(datas);
			}
			if (case_id == null || case_id.isEmpty()) {
				throw new RuntimeException("case id  or pat id error: <0");
			}
			fragment.setCase_id(case_id);

		} else if (type != 2321) {
			throw new RuntimeException("no defiened type find :" + type);
		}

		return fragment;
	}

	public String getPat_id() {
		return pat_id;
	}

	public void setPat_id(String pat_id) {
		this.pat_id = pat_id;
	}

	public void setCase_id(String case_id) {
		this.case_id = case_id;
	}

	/**
	 * Turns a choice that is still pending in the spinner into a row before returning. It returns
	 * the fragment's own list, not a copy.
	 */
	public List<MedicalExpense> getAllMedicalExpense() {
		int selectedPosition = spinnerMaterial.getSelectedItemPosition();
		if (selectedPosition != 0) {
			// Spinner index 0 is the placeholder, so position 3 maps to materials.get(2).
			Material material = materials.get(selectedPosition - 1);
			String num = editNum.getText().toString();
			// The count defaults to 1 when the text is empty or not a number: "" gives 1 and "4"
			// gives 4. The total is price times count, so price 30 and count 4 give 120.
			int nums = 1;
			try {
				nums = Integer.parseInt(num);
			} catch (Exception e) {
			}
			// Resetting the inputs means a later call does not add the same choice again.
			spinnerMaterial.setSelection(0);
			editNum.setText("");

			MedicalExpense me = new MedicalExpense(pat_id, case_id,
					material.ckeyid, nums, material.mat_price, material.mat_price
							* nums, UserInfoCache.getInstance().getUser()
							.getId());
			datas.add(me);

		}
		return datas;
	}

	public void setDatas(List<MedicalExpense> datas) {
		this.datas = datas;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_add_material, container,
				false);

		findViews(v);
		// Guards add, clear and remove against a null list when newInstance stored no datas.
		if (datas == null) {
			datas = new ArrayList<MedicalExpense>();
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void init() {
		EventBus.getDefault().register(this);
		materials = Laoye.getAllMaterial();
		// The array holds one more slot than materials, for the placeholder at index 0 ("无",
		// none).
		String[] mItems = new String[materials.size() + 1];
		mItems[0] = "无";
		for (int j = 0; j < materials.size(); j++) {
			mItems[j + 1] = materials.get(j).mat_name;
		}

		ArrayAdapter<String> materialAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, mItems);
		spinnerMaterial.setAdapter(materialAdapter);

		int type = getType();
		if (type == 2321) {
			// Field values outlive a recreated view, so rows from an earlier visit would otherwise
			// remain.
			datas.clear(); // 每次进入都要清空
		} else if (type == 2322) {
			updateView();
		}

	}

	private void findViews(View v) {
		linearDatas = (LinearLayout) v.findViewById(R.id.linear_datas);
		spinnerMaterial = (Spinner) v.findViewById(R.id.spinner_material);
		editNum = (EditText) v.findViewById(R.id.edit_num);
		imageAddMaterial = (ImageButton) v.findViewById(R.id.image_add_material);
		imageAddMaterial.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Does the same conversion as getAllMedicalExpense, and also draws the new row and posts
		// AddMaterialEvent.
		if (v == imageAddMaterial) {
			int selectedPosition = spinnerMaterial.getSelectedItemPosition();
			if (selectedPosition == 0) {
				Toast.makeText(getActivity(), "没有选择材料", Toast.LENGTH_LONG)
						.show();
			} else {
				Material material = materials.get(selectedPosition - 1);
				String num = editNum.getText().toString();
				int nums = 1;
				try {
					nums = Integer.parseInt(num);
				} catch (Exception e) {
				}
				spinnerMaterial.setSelection(0);
				editNum.setText("");

				MedicalExpense me = new MedicalExpense(pat_id, case_id,
						material.ckeyid, nums, material.mat_price, material.mat_price
								* nums, UserInfoCache.getInstance().getUser()
								.getId());
				datas.add(me);
				addView(me);

				EventBus.getDefault().post(new AddMaterialEvent());
			}

		}
	}

	/**
	 * Looks up the material through App by the row's mat_id and appends a MaterialItem for it to
	 * linearDatas.
	 */
	private void addView(MedicalExpense me) {
		Material m = App.getMaterialByID(me.mat_id);
		int expense_num  = me.expense_num ;
		MaterialItem item = new MaterialItem(getActivity(), m,me);
		linearDatas.addView(item);
		linearDatas.postInvalidate();
	}

	public int getType() {
		// Returns -1 when no type argument exists, and neither branch in init matches that value.
		int type = getArguments().getInt("type", -1);
		return type;
	}

	public void updateView() {
		if (datas != null && !datas.isEmpty()) {
			for (MedicalExpense me : datas) {
				addView(me);
			}

			// The event is posted once after all rows are drawn, not once per row.
			EventBus.getDefault().post(new AddMaterialEvent());

		}

	}

	public static class AddMaterialEvent {
	}

	/**
	 * Received because init registered this fragment. List.remove matches by equals. Only rows
	 * with a non-empty case_id go to Laoye.FrontDelete by ckeyid; other rows are removed from
	 * memory only.
	 */
	public void onEvent(MaterialItem.DeleteMaterialEvent event) {
		L.h("删除material" + event.item.getMaterial().mat_name);
		datas.remove(event.item.getMe()); // 现在列表中删除

		MedicalExpense record = event.item.getMe();
		if (record.case_id != null && !record.case_id.equals("")) {
			Laoye.FrontDelete(MedicalExpense.class, "ckeyid = ?", record.ckeyid);
		}

		// 界面刷新显示
		linearDatas.removeView(event.item);
		linearDatas.postInvalidate();
	}
}
