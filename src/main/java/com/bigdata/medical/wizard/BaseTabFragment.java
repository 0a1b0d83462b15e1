/*
 * Plain fragment used as a wizard page; newInstance attaches the given arguments bundle before
 * returning the fragment.
 */
package com.bigdata.medical.wizard;

import android.app.Fragment;
import android.os.Bundle;

/**
 * This class is a wrapper of fragment
 */
public class BaseTabFragment extends Fragment {
    public static BaseTabFragment newInstance(Bundle args) {
        BaseTabFragment fragment = new BaseTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public BaseTabFragment() {
        getArguments();
    }
}
