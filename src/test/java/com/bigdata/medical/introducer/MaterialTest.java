/*
 * Checks the implant material screens against rows seeded directly through DD. The flows covered
 * are the list with its search and two ways to delete, the add form, a detail screen that switches
 * into edit mode, and a detail-info screen that lists patients through their expenses. Each test
 * signs in first and closes all screens afterwards. The Screens helpers start activities, tap rows
 * and follow the intents those taps fire.
 */
package com.bigdata.medical.introducer;

import static com.bigdata.medical.account.Accounts.confirm;
import static com.bigdata.medical.account.Accounts.toast;
import static com.bigdata.medical.account.Accounts.type;
import static com.bigdata.medical.introducer.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.db.Material;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.ui.MaterialDetail;
import com.bigdata.medical.ui.MaterialDetailInfo;
import com.bigdata.medical.ui.MaterialListActivity;
import com.bigdata.medical.ui.NewMaterialActivity;
import com.veltatix.mydb.in.DD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Jobs J45-J47: implant materials listed, added, shown and edited. */
@RunWith(RobolectricTestRunner.class)
public class MaterialTest {

	@Before
	public void setUp() throws Exception {
		signIn();
	}

	@After
	public void tearDown() {
		closeAll();
	}

	static Material material(String ck, String name, double price, int type) {
		Material m = new Material(name, price, type, UID);
		m.ckeyid = ck;
		DD.saveSingle(m);
		return m;
	}

	static void expense(String ck, String patient, String material, int num) {
		// The sixth constructor argument is always 100 times num, so num 2 gives 200.
		MedicalExpense e = new MedicalExpense(patient, "c1", material, num, 100, 100 * num, UID);
		e.ckeyid = ck;
		DD.saveSingle(e);
	}

	static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the material's detail screen from the list, as a tap does. */
	static MaterialDetail detailOf(String name) {
		// The name is typed into the search, and row 0 of the result is opened, so the name should
		// match one material only.
		MaterialListActivity s = start(MaterialListActivity.class, null);
		type(s, R.id.search_edit, name);
		tapRow((ListView) s.findViewById(R.id.meterial_list_view), 0);
		return follow(s, MaterialDetail.class);
	}

	@Test
	public void j45ListFiltersOpensDeletesAndAdds() {
		material("m1", "Nobel", 3000, 1);
		material("m2", "Straumann", 4000, 2);
		material("m3", "Osstem", 2000, 1);
		MaterialListActivity s = start(MaterialListActivity.class, null);
		ListView list = (ListView) s.findViewById(R.id.meterial_list_view);
		assertEquals(3, list.getAdapter().getCount());
		// The upper-case fragment still matches, so the search ignores case.
		type(s, R.id.search_edit, "STRAU");
		assertEquals(1, list.getAdapter().getCount());
		tapRow(list, 0);
		Intent detail = next(s);
		assertEquals(MaterialDetail.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the Material itself under "mat".
		assertEquals("m2", ((Material) detail.getSerializableExtra("mat")).ckeyid);

		row(list, 0).findViewById(R.id.delete).performClick();
		confirm();
		// The row's delete button removes it from the filtered list once confirmed.
		assertEquals(0, list.getAdapter().getCount());
		type(s, R.id.search_edit, "");
		// With the search cleared, position 1 is the third seeded material, since the second is
		// already gone.
		pressRow(list, 1);
		confirm();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Nobel", text(row(list, 0), R.id.name));
		assertEquals(1, DD.get(Material.class, null).size());
		// Looking up the deleted key still returns a Material, and it carries the placeholder name
		// asserted here.
		assertEquals("已删除", App.getMaterialByID("m3").mat_name);

		tapRight(s);
		assertEquals(NewMaterialActivity.class.getName(), next(s).getComponent().getClassName());
	}

	@Test
	public void j46NewMaterialIsSavedWithTypeCode() {
		NewMaterialActivity s = start(NewMaterialActivity.class, null);
		type(s, R.id.new_material_name, "Nobel");
		// the keyboard's decimal point is refused: the price is read as a whole number
		EditText price = (EditText) s.findViewById(R.id.new_material_price);
		price.onCreateInputConnection(new EditorInfo()).commitText("3000.5", 1);
		// The dot typed through the input connection is dropped, so "3000.5" becomes "30005".
		assertEquals("30005", price.getText().toString());
		type(s, R.id.new_material_price, "3000");
		((Spinner) s.findViewById(R.id.spinner_material)).setSelection(1);
		tapRight(s);
		assertEquals("创建成功", toast());
		assertTrue(s.isFinishing());
		Material m = DD.get(Material.class, null).get(0);
		assertEquals("Nobel", m.mat_name);
		assertEquals(3000, m.mat_price, 0);
		assertEquals(2, m.mat_type);
		// The new material is owned by the signed-in doctor.
		assertEquals(UID, m.doctor_id);
	}

	@Test
	public void j47DetailEditsMaterialUnderNewKey() {
		material("m1", "Nobel", 3000, 1);
		MaterialDetail s = detailOf("Nobel");
		assertEquals("种植体详情", s.getTitleBar().getTileText());
		// The price is shown as a double, so 3000 reads "3000.0".
		assertEquals("3000.0", shown(s, R.id.text_price));
		tapRight(s);
		assertEquals("编辑种植体", s.getTitleBar().getTileText());
		// Stored type 1 opens the spinner at position 0.
		assertEquals(0, ((Spinner) s.findViewById(R.id.spinner_type)).getSelectedItemPosition());
		type(s, R.id.edit_price, "2500.5");
		((Spinner) s.findViewById(R.id.spinner_type)).setSelection(2);
		tapRight(s);
		assertEquals("修改成功", toast());
		assertEquals("2500.5", shown(s, R.id.text_price));
		assertEquals("修复体", shown(s, R.id.text_type));
		List<Material> all = DD.get(Material.class, null);
		assertEquals(1, all.size());
		// The edit is saved under a new key, and the old row is gone, so one row remains.
		assertNotEquals("m1", all.get(0).ckeyid);
		assertEquals("Nobel", all.get(0).mat_name);
		assertEquals(2500.5, all.get(0).mat_price, 0);
		assertEquals(3, all.get(0).mat_type);
		// The re-keyed row starts again with is_sync 0.
		assertEquals(0, all.get(0).is_sync);

		// a type outside the list shows no name
		material("m0", "Unknown", 1, 0);
		// Type 0 has no spinner entry, so the type text is left empty.
		assertEquals("", shown(detailOf("Unknown"), R.id.text_type));
	}

	@Test
	public void j47DetailInfoListsPatientsAndDropsTheirExpenses() {
		material("m1", "Nobel", 3000, 1);
		material("m2", "Osstem", 2000, 1);
		Patient p = new Patient("Zhang", "13700000001", "", UID);
		p.ckeyid = "p1";
		DD.saveSingle(p);
		expense("e1", "p1", "m1", 2);
		expense("e2", "p1", "m2", 1);
		// e3 belongs to p2, which is never stored, so it cannot produce a row.
		expense("e3", "p2", "m2", 1);
		MaterialDetailInfo s = start(MaterialDetailInfo.class, new Intent().putExtra("id", "m1"));
		assertEquals("种植体名称： Nobel", shown(s, R.id.repairdoc_detail_name));
		ListView list = (ListView) s.findViewById(R.id.repairdoc_detail_list_view);
		// Only p1 uses m1, so the list holds one row.
		assertEquals(1, list.getAdapter().getCount());
		// The count is the sum over all of p1's expenses, both materials included: 2 + 1 = 3.
		assertEquals("3颗", text(row(list, 0), R.id.text_material_num));
		tapRight(s);
		// The right button opens MaterialDetail for the material shown.
		assertEquals("m1", ((Material) next(s).getSerializableExtra("mat")).ckeyid);

		comeBack(s);
		pressRow(list, 0);
		confirm();
		assertEquals(0, list.getAdapter().getCount());
		// Only the expense linking p1 to this material is dropped, so three expenses become two.
		assertEquals(2, DD.get(MedicalExpense.class, null).size());
	}

	@Test
	public void emptyNameOrPriceIsRefused() {
		NewMaterialActivity add = start(NewMaterialActivity.class, null);
		type(add, R.id.new_material_price, "80");
		tapRight(add);
		// The refusal is set as an error on the empty field itself rather than shown as a toast.
		assertEquals("姓名不能为空", error(add, R.id.new_material_name));
		type(add, R.id.new_material_name, "Bone");
		type(add, R.id.new_material_price, "");
		tapRight(add);
		assertEquals("价钱不能为空", error(add, R.id.new_material_price));
		assertFalse(add.isFinishing());
		assertEquals(0, DD.get(Material.class, null).size());

		material("m1", "Nobel", 3000, 1);
		MaterialDetail s = detailOf("Nobel");
		tapRight(s);
		// A name of only a space is treated as empty.
		type(s, R.id.edit_name, " ");
		tapRight(s);
		assertEquals("名称不能为空", error(s, R.id.edit_name));
		type(s, R.id.edit_name, "Nobel 2");
		type(s, R.id.edit_price, "");
		tapRight(s);
		assertEquals("价钱不能为空", error(s, R.id.edit_price));
		// A lone dot is not empty but cannot be parsed as a price, so it gets its own error.
		type(s, R.id.edit_price, ".");
		tapRight(s);
		assertEquals("价钱格式不正确", error(s, R.id.edit_price));
		// The screen stays in edit mode after a refused save.
		assertEquals("编辑种植体", s.getTitleBar().getTileText());
		// The material keeps its original key, so none of the refused edits was saved.
		assertEquals("m1", DD.get(Material.class, null).get(0).ckeyid);
	}
}
