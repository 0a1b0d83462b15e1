package com.bigdata.medical.wizard;

import android.view.View;

import java.util.List;

/**
 * Wizard operation
 */
public interface WizardOperation {

    /**
     * called before moving to the previous page
     *
     * @param currentPageIndex
     * @param v
     * @return whether to move to the previous page
     */
    public boolean doPrevious(int currentPageIndex, View v);

    /**
     * called before moving to the next page
     *
     * @param currentPageIndex
     * @param v
     * @return whether to move to the next page
     */
    public boolean doNext(int currentPageIndex, View v);

    /**
     * do finish job
     *
     * @param v
     * @param currentPageIndex
     */
    public void doFinish(View v, int currentPageIndex);

    /**
     * whether the wizard can finish at the current page
     *
     * @param pageList         the list to hold all the custom pages
     * @param currentPageIndex current page index
     * @return whether can finish
     */
    public boolean canFinish(List<BaseTabFragment> pageList, int currentPageIndex);
}
