/*
 * Builds its menu as a plain ListView with no layout file. The intent that started it is returned
 * as the result data, so extras the caller put in, such as the row position, come back unchanged.
 */
package com.bigdata.medical.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMMessage;

/**
 * Long-press menu of a chat row (MessageAdapter): copy (text rows only) or delete. It answers
 * with result code RESULT_CODE_COPY or RESULT_CODE_DELETE and the row's "position".
 */
public class ContextMenu extends Activity {
	public static final int RESULT_CODE_COPY = 1;
	public static final int RESULT_CODE_DELETE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the type extra is missing, -1 matches no message type, so the row is treated as
		// non-text and offered only delete.
		final boolean text = getIntent().getIntExtra("type", -1) == EMMessage.Type.TXT.ordinal();
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				text ? new String[] {"复制", "删除"} : new String[] {"删除"}));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For a text row, position 0 is copy and position 1 is delete. Any other row has a
				// single item at position 0, and that item means delete.
				setResult(text && position == 0 ? RESULT_CODE_COPY : RESULT_CODE_DELETE, getIntent());
				finish();
			}
		});
		setContentView(list);
	}
}
