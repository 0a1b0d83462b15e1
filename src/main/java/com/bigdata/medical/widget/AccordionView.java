/*
 * Turns the children of a vertical layout into collapsible sections. refresh inserts a Title just
 * above each section, and each Title toggles its section while the opened queue keeps open order,
 * so the oldest is the one closed past the limit. Sections must already be children when SetData
 * or refresh runs, as titles are made only then.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigdata.medical.db.RemindPlay;

import java.util.LinkedList;
import java.util.List;

/**
 * Accordion of reminder templates. The rows added to it are its sections; SetData/refresh put a
 * title row with the template's name above each section. Sections start closed, a tap on a title
 * opens or closes it, and at most getcont(n) sections stay open: opening one more closes the one
 * opened first.
 */
public class AccordionView extends LinearLayout {
	private final LinkedList<View> opened = new LinkedList<View>();
	private List<RemindPlay> data;
	private int cont = 1;

	public AccordionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Sets how many sections may be open at once. */
	public void getcont(int cont) {
		this.cont = cont;
	}

	/** The templates of the sections, in the order the sections were added. */
	public void SetData(List<RemindPlay> data) {
		this.data = data;
		refresh();
	}

	/** Rebuilds the title rows for the current sections and closes them all. */
	public void refresh() {
		// Removes old titles back to front, so a removal never shifts an index still to be
		// visited.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i) instanceof Title) {
				removeViewAt(i);
			}
		}
		opened.clear();
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			// Each pass inserts one title, so section i sits at 2*i: A,B,C become T0,A,T1,B,T2,C.
			View section = getChildAt(2 * i);
			section.setVisibility(GONE);
			// Section i takes the name of data item i, or an empty title when data is null or
			// shorter than the sections.
			addView(new Title(getContext(), section, data != null && i < data.size() ? data.get(i).getMessage_name() : ""), 2 * i);
		}
	}

	/** Title row of one section; a tap opens or closes it. */
	private class Title extends TextView implements OnClickListener {
		private final View section;

		Title(Context context, View section, String name) {
			super(context);
			this.section = section;
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			setPadding(pad, pad, pad, pad);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			setText(name);
			setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (section.getVisibility() == VISIBLE) {
				section.setVisibility(GONE);
				opened.remove(section);
			} else {
				section.setVisibility(VISIBLE);
				opened.add(section);
				// With cont 1, opening B while A is open makes opened [A,B]; A is removed and
				// hidden.
				if (opened.size() > cont) {
					opened.removeFirst().setVisibility(GONE);
				}
			}
		}
	}
}
