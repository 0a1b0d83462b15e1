/*
 * Four-page entry wizard built on WizardActivity: getPageList supplies the pages in order, next
 * and previous are always allowed, and finishing is allowed only on the last page.
 */
package com.bigdata.medical;

import android.view.View;

import com.bigdata.medical.fragment.F1;
import com.bigdata.medical.fragment.F2;
import com.bigdata.medical.fragment.F3;
import com.bigdata.medical.fragment.F4;
import com.bigdata.medical.wizard.BaseTabFragment;
import com.bigdata.medical.wizard.WizardActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 由四个页面组成的录入向导
 */
public class RecordActivity extends WizardActivity {

	@Override
	public boolean doNext(int curren_index, View currentView) {
		return true;
	}

	@Override
	public boolean doPrevious(int current_index, View currentView) {
		return true;
	}

	@Override
	public void doFinish(View currentView,int current_step) {
		
	}

	@Override
	public boolean canFinish(List<BaseTabFragment> data,int current_step) {
		// Steps are zero-based, so with the four pages from getPageList, finishing is allowed only
		// when current_step is 3.
		if(current_step==data.size()-1){
			return true;
		}else{
			return false;
		}
	}

	@Override
	protected List<BaseTabFragment> getPageList() {
		// Fresh page instances and a fresh list are created on every call.
		BaseTabFragment F11 = new F1();
		BaseTabFragment F21 = new F2();
		BaseTabFragment F31 = new F3();
		BaseTabFragment F41 = new F4();
		
		List<BaseTabFragment> list = new ArrayList<BaseTabFragment>();
		list.add(F11);
		list.add(F21);
		list.add(F31);
		list.add(F41);
		
		return list;
	}
}
