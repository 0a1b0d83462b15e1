/*
 * Shows one medical case looked up by its id: its key dates, its repair doctor, a gallery of CT
 * images, and collapsible lists of records and expenses. The id comes from the intent extra set by
 * open, or from the saved state bundle, and is stored in cid during onInitView. Each onResume
 * calls getData, which re-reads the case and its CT, record and expense rows, then rebuilds the
 * gallery adapter and both lists; any exception there is only logged. The expand and collapse
 * clicks in onClick depend on the tags and the first two rows that initRecord and initMaterial set
 * up.
 */
package com.bigdata.medical.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.CTGalleryAdapter;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.Material;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.MedicalRecord;
import com.bigdata.medical.db.RepairDoctor;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.widget.CustomeGallery;
import com.bigdata.medical.widget.MaterialItem;
import com.bigdata.medical.widget.RecoidItem;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import java.util.ArrayList;
import java.util.List;

public class MedicalCaseDetail extends BaseActivity {

	/**
	 * Intent extra key under which open passes the case id that onInitView reads back.
	 */
	private final static String KEY_CID = "c_i_d";

	protected ImageView mLeftGalleryImageView;
	protected ImageView mRightGalleryImageView;

	private CustomeGallery galleryCt;
	private TextView gallery_pos;

	private TextView textNextReserveTime;
	private TextView textPlantTime;
	private TextView textRepairTime;
	private TextView textRepairdoctor;

	private Button buttonMoreRecord;
	private ImageButton imageShowMoreRecord;
	private LinearLayout container_record;
	/**
	 * True while the record list shows only its first two rows, so the next toggle click expands
	 * it; onClick flips it after each toggle.
	 */
	private boolean recordSwitch = true;

	private Button buttonMoreMaterial;
	private ImageButton imageShowMoreMaterial;
	private LinearLayout container_material;
	/**
	 * Same expand/collapse state as recordSwitch, but for the expense list.
	 */
	private boolean materialSwitch = true;

	private CTGalleryAdapter adapter;
	private MedicalCase mc;

	// ===================data from db=============
	private List<MedicalRecord> records; // 病案相关记录
	private List<MedicalExpense> costs; // 病案花费
	private List<CT> cd; // 病案CT信息
	private List<Material> materials; // 所有耗材信息

	/**
	 * Starts this screen for the given case id; the id is read back in onInitView.
	 */
	public static void open(Context context, String case_id) {
		Intent intent = new Intent(context, MedicalCaseDetail.class);
		intent.putExtra(MedicalCaseDetail.KEY_CID, case_id);
		context.startActivity(intent);
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_medicase_detail);
		findViews();
		// A restored instance takes the id saved by onSaveInstanceState rather than the launching
		// intent.
		if (savedInstanceState != null) {
			cid = savedInstanceState.getString("cid");
		} else {
			cid = getIntent().getStringExtra(KEY_CID);
		}
	}

	@Override
	protected void onInitData() {
		getTitleBar().setTitleText("病历详情");
		getTitleBar().setLeftBack();
		getTitleBar().setRightDrawable(R.drawable.btn_editor);

		materials = Laoye.getAllMaterial();

		// Both arrows stay hidden until a gallery selection decides which ones apply.
		mRightGalleryImageView.setVisibility(View.GONE);
		mLeftGalleryImageView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means changes made on another screen, such as the editor
		// opened from the title bar, show up on return.
		getData();
	}

	private String cid;

	private void getData() {
		// If cid is null, StringBuilder turns it into the text "null", so the lookup below matches
		// nothing and throws.
		String[] args = new String[] { new StringBuilder().append(cid)
				.toString() };
		try {
			List<MedicalCase> cases = DD.get(MedicalCase.class,
					new SelectInfo()
							.selection("ckeyid = ? ")
							.selectionArgs(args));
			// Exactly one matching case is required; zero or several rows throw, the catch below
			// logs it, and the views keep whatever they showed before.
			if (cases == null || cases.size() != 1) {
				throw new RuntimeException("not found the MedicalCase with id =  "
						+ cid);
			}
			mc = cases.get(0);
			
			// Cleared here; the selection listener fills it in as "n/total" after the new adapter
			// selects an item.
			gallery_pos.setText("");
			// A time is only written when it does not contain "1900"; otherwise the label keeps
			// its layout text or earlier value.
			if (!mc.next_reserve_time.contains("1900")) {
				textNextReserveTime.setText("预约时间：" + mc.next_reserve_time);
			}
			if (!mc.implant_time.contains("1900")) {
				textPlantTime.setText("种植时间：" + mc.implant_time);
			}
			if (!mc.repair_time.contains("1900")) {
				textRepairTime.setText("修复时间：" + mc.repair_time);
			}

				// An empty doctor id clears the label, but an id with no matching doctor leaves
				// the previous text in place.
				if (mc.repair_doctor == null || mc.repair_doctor.equals("")) {
					textRepairdoctor.setText("");
				} else {
					RepairDoctor r_doctor = Laoye
							.getRepairDoctorByrepairId(mc.repair_doctor);
					if (r_doctor != null) {
						textRepairdoctor.setText(r_doctor.doctor_name);
					}
				}
				
			// All three queries reuse the same case id argument and skip rows whose is_sync is -1.
			cd = DD.get(CT.class, new SelectInfo().selection(
					CT.C_CASE_ID + " = ? AND is_sync <> -1").selectionArgs(args));
			records = DD.get(MedicalRecord.class,
					new SelectInfo().selection(
							"case_id = ? AND is_sync <> -1")
							.selectionArgs(args));
			costs = DD.get(MedicalExpense.class, new SelectInfo().selection(
					MedicalExpense.C_CASE_ID + " = ? AND is_sync <> -1")
					.selectionArgs(args));

			// A fresh adapter is set on each reload, so the gallery always reflects the CT rows
			// just read.
			adapter = new CTGalleryAdapter(this, cd);
			galleryCt.setAdapter(adapter);

			initRecord();
			initMaterial();
		} catch (Exception e) {
			Log.e("error", String.valueOf(e.getMessage()));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("cid", cid);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onSetEvent() {
		galleryCt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// The viewer only gets CTs with a non-empty path, but gallery positions count
				// every CT, so the clicked position is mapped by counting the non-empty paths
				// before it. Example: paths "a", "", "b" and a click on position 2 give index 1,
				// which is "b" in the viewer array.
				String[] cts = getStringsByCTS();
				if(cts.length>0){
					int index = 0;
					for (int i = 0; i < pos && i < cd.size(); i++) {
						CT ct = cd.get(i);
						if (ct.ct_path != null && !ct.ct_path.equals("")) {
							index++;
						}
					}
					// The index is capped at the last viewer entry, for example when the clicked
					// CT itself has no path.
					ImagePagerShowActivity.showPics(mContext,
							cts, Math.min(index, cts.length - 1));
				}				
			}
		});

		getTitleBar().setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFinish();
			}
		});

		getTitleBar().setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewMedicalCase.edit(mContext, mc);
			}
		});

		mRightGalleryImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the selection one step right, stopping at the last item; the left arrow
				// below stops at 0.
				int selectedPos = galleryCt.getSelectedItemPosition();
				if (selectedPos + 1 < galleryCt.getCount())
					galleryCt.setSelection(selectedPos + 1);
			}
		});

		mLeftGalleryImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selectedPos = galleryCt.getSelectedItemPosition();
				if (selectedPos - 1 >= 0)
					galleryCt.setSelection(selectedPos - 1);
			}
		});

		galleryCt.setCallbackDuringFling(false);
		galleryCt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				final int count = parent.getCount();
				final int pos = position;
				// The position label is set 200 ms later through the activity handler, using the
				// position and count captured at selection time.
				getHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						gallery_pos.setText(String.format("%1$d/%2$d", pos + 1,
								count));
					}
				}, 200);

				// The left arrow hides on the first item and the right arrow hides on the last;
				// with a single item both hide.
				if (position == 0) {
					mLeftGalleryImageView.setVisibility(View.GONE);
				} else {
					mLeftGalleryImageView.setVisibility(View.VISIBLE);
				}
				if (position + 1 == parent.getCount()) {
					mRightGalleryImageView.setVisibility(View.GONE);
				} else {
					mRightGalleryImageView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	private void findViews() {
		galleryCt = (CustomeGallery) findViewById(R.id.gallery_ct);
		textNextReserveTime = (TextView) findViewById(R.id.text_next_reserve_time);
		textPlantTime = (TextView) findViewById(R.id.text_plant_time);
		textRepairTime = (TextView) findViewById(R.id.text_repair_time);
		textRepairdoctor = (TextView) findViewById(R.id.text_repairdoctor);
		
		buttonMoreRecord = (Button) findViewById(R.id.button_more_record);
		imageShowMoreRecord = (ImageButton) findViewById(R.id.image_show_more_record);
		buttonMoreMaterial = (Button) findViewById(R.id.button_more_material);
		imageShowMoreMaterial = (ImageButton) findViewById(R.id.image_show_more_material);
		mLeftGalleryImageView = (ImageView) findViewById(R.id.car_detail_gallery_left);
		mRightGalleryImageView = (ImageView) findViewById(R.id.car_detail_gallery_right);
		gallery_pos = (TextView) findViewById(R.id.gallery_pos);
		container_record = (LinearLayout) findViewById(R.id.container_record);
		container_material = (LinearLayout) findViewById(R.id.container_material);

		// All four controls are handled by this activity's onClick, which tells them apart by
		// reference.
		buttonMoreRecord.setOnClickListener(this);
		imageShowMoreRecord.setOnClickListener(this);
		buttonMoreMaterial.setOnClickListener(this);
		imageShowMoreMaterial.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The more button opens a dialog with the full record list; the expense button below does
		// the same with costs.
		if (v == buttonMoreRecord) {
			new ListDialog(this, records, null).show();
		} else if (v == imageShowMoreRecord) {
			L.h("clicked" + recordSwitch);
			// Expanding when the tag is true (more than four records) adds only records 2 and 3
			// and reveals the more button for the rest; otherwise, with three or four records,
			// every remaining record is added. Example: 6 records show rows 0 to 3 plus the
			// button, while 3 records add row 2.
			if (recordSwitch) {
				imageShowMoreRecord.setImageResource(R.drawable.btn_pack_up);
				if ((Boolean) buttonMoreRecord.getTag()) {
					RecoidItem result = new RecoidItem(this, records.get(2),
							true, false);
					RecoidItem result2 = new RecoidItem(this, records.get(3),
							true, false);
					container_record.addView(result);
					container_record.addView(result2);
					buttonMoreRecord.setVisibility(View.VISIBLE);
				} else {
					for (int i = 2; i < records.size(); i++) {
						RecoidItem result = new RecoidItem(this,
								records.get(i), true, false);
						container_record.addView(result);
					}
				}
			} else {
				// Collapsing rebuilds the container from scratch with the first two records and
				// hides the more button again.
				imageShowMoreRecord.setImageResource(R.drawable.btn_pull_down);
				buttonMoreRecord.setVisibility(View.GONE);
				container_record.removeAllViews();
				RecoidItem result1 = new RecoidItem(this, records.get(0), true,
						false);
				RecoidItem result2 = new RecoidItem(this, records.get(1), true,
						false);
				container_record.addView(result1);
				container_record.addView(result2);
			}
			recordSwitch = !recordSwitch;
		} else if (v == buttonMoreMaterial) {
			new ListDialog(this, null, costs).show();
		} else if (v == imageShowMoreMaterial) {
			// Same expand/collapse rules as the record list, applied to the expenses and using the
			// tag set by initMaterial.
			if (materialSwitch) {
				imageShowMoreMaterial
						.setImageResource(R.drawable.btn_pack_up);
				if ((Boolean) buttonMoreMaterial.getTag()) {
					MaterialItem result = getMaterialView(costs.get(2));
					MaterialItem result2 = getMaterialView(costs.get(3));
					container_material.addView(result);
					container_material.addView(result2);
					buttonMoreMaterial.setVisibility(View.VISIBLE);
				} else {
					for (int i = 2; i < costs.size(); i++) {
						MaterialItem result = getMaterialView(costs.get(i));
						container_material.addView(result);
					}
				}
			} else {
				imageShowMoreMaterial
						.setImageResource(R.drawable.btn_pull_down);
				buttonMoreMaterial.setVisibility(View.GONE);
				container_material.removeAllViews();
				MaterialItem result1 = getMaterialView(costs.get(0));
				MaterialItem result2 = getMaterialView(costs.get(1));
				container_material.addView(result1);
				container_material.addView(result2);
			}
			materialSwitch = !materialSwitch;
		}
	}

	/**
	 * Builds one expense row, pairing the expense with the material that App looks up by the
	 * expense's mat_id.
	 */
	private MaterialItem getMaterialView(MedicalExpense me) {
		MaterialItem result = new MaterialItem(this,
				App.getMaterialByID(me.mat_id), me, false);
		return result;
	}

	/**
	 * Two or fewer expenses are all shown with both controls hidden. With more, only the first two
	 * are shown, the toggle appears, and the more button's tag records whether the count exceeds
	 * four, which decides how far onClick expands.
	 */
	private void initMaterial() {
		container_material.removeAllViews();
		if (costs == null || costs.isEmpty())
			return;
		if (costs.size() <= 2) {
			buttonMoreMaterial.setVisibility(View.GONE);
			imageShowMoreMaterial.setVisibility(View.GONE);
			for (MedicalExpense me : costs) {
				MaterialItem result = getMaterialView(me);
				container_material.addView(result);
			}
		} else {
			MaterialItem result1 = getMaterialView(costs.get(0));
			MaterialItem result2 = getMaterialView(costs.get(1));
			container_material.addView(result1);
			container_material.addView(result2);
			imageShowMoreMaterial.setVisibility(View.VISIBLE);
			if (costs.size() <= 4) {
				buttonMoreMaterial.setTag(false);
			} else {
				buttonMoreMaterial.setTag(true);
			}
		}
	}

	/**
	 * Mirrors initMaterial for records: the container is cleared first so repeated reloads do not
	 * stack rows, and an empty or null list leaves it empty.
	 */
	private void initRecord() {
		container_record.removeAllViews();
		if (records == null || records.isEmpty())
			return;

		if (records.size() <= 2) {
			buttonMoreRecord.setVisibility(View.GONE);
			imageShowMoreRecord.setVisibility(View.GONE);
			for (MedicalRecord medicalRecord : records) {
				RecoidItem result2 = new RecoidItem(this, medicalRecord, true,
						false);
				container_record.addView(result2);
			}
		} else {
			RecoidItem result1 = new RecoidItem(this, records.get(0), true,
					false);
			RecoidItem result2 = new RecoidItem(this, records.get(1), true,
					false);
			container_record.addView(result1);
			container_record.addView(result2);
			imageShowMoreRecord.setVisibility(View.VISIBLE);
			if (records.size() <= 4) {
				buttonMoreRecord.setTag(false);
			} else {
				buttonMoreRecord.setTag(true);
			}
		}
	}

	/**
	 * Collects the non-empty CT paths in gallery order; the click handler relies on this order
	 * when it maps a gallery position into this array.
	 */
	private String[] getStringsByCTS() {

		List<String> data = new ArrayList<String>();
		for (CT ct : cd) {
			if(ct.ct_path != null && !ct.ct_path.equals("")){
				data.add(ct.ct_path);
			}
		}
		String[] ss = new String[data.size()];
		data.toArray(ss);
		return ss;
	}

}
