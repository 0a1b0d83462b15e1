/*
 * Bill list page that sets the query type to 2 just before the base class builds its view.
 */
package com.bigdata.medical.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BillFinishedFragment extends BaseBillFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        QueryType=2;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
