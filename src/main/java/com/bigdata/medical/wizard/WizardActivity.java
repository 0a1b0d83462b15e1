/*
 * Drives a multi-page wizard in which subclasses supply the pages through getPageList and, through
 * the WizardOperation callbacks, decide whether a previous or next tap actually moves.
 * currentPageIndex is the single cursor. The previous and next listeners ask the subclass, move
 * the index by one, and call replaceFragment, which swaps the page into wizard_content and
 * refreshes the three buttons. Every move after the first page is pushed onto the fragment back
 * stack. A back-stack listener then derives the index from the fragment now shown, so system Back
 * and the buttons stay in step.
 */
package com.bigdata.medical.wizard;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.bigdata.medical.R;

import java.util.List;

/**
 * Wizard activity
 */
public abstract class WizardActivity extends FragmentActivity implements WizardOperation {

    // buttons
    Button previousBtn;
    Button nextBtn;
    Button finishBtn;

    /**
     * The back-stack listener finds pages with indexOf, so it relies on these same fragment
     * instances being the ones shown.
     */
    private List<BaseTabFragment> pageList;     // tab列表
    /**
     * Changed only by the previous and next listeners and by the back-stack callback.
     */
    private int currentPageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_record);

        // 从容器中引入三个按钮
        previousBtn = (Button) findViewById(R.id.wizard_previous_btn);
        nextBtn = (Button) findViewById(R.id.wizard_next_btn);
        finishBtn = (Button) findViewById(R.id.wizard_finish_btn);

        // 给三个按钮设置监听
        previousBtn.setOnClickListener(new PreviousListener());
        nextBtn.setOnClickListener(new NextListener());
        finishBtn.setOnClickListener(new FinishListener());

        // 获取所有的tab
        pageList = getPageList();

        // With no pages, onCreate stops after wiring the buttons and shows nothing.
        if (pageList == null || pageList.isEmpty())
            return;

        // 初始化
        currentPageIndex = 0;   // 从第一个tab开始，（第一个）
        previousBtn.setEnabled(false);  // 第一个肯定没有上一个
        // For example, one page gives size 1, which is not greater than 1, so next starts
        // disabled.
        nextBtn.setEnabled(pageList.size() > 1);    // 多于一个tab时才有下一个

        // Keep the index and buttons in step with the page that system Back restores.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Fragment.equals compares references, so only a listed instance matches. Any
                // other fragment gives -1 and is ignored.
                int index = pageList.indexOf(getFragmentManager().findFragmentById(R.id.wizard_content));
                if (index >= 0) {
                    currentPageIndex = index;
                    updateButtonState(index);
                }
            }
        });

        // 显示第一个
        replaceFragment(null, currentPageIndex);
    }

    /**
     * 获取所有的tab页面
     *
     * @return
     */
    protected abstract List<BaseTabFragment> getPageList();

    /**
     * 根据tab的index获取该tab，越界时返回null
     *
     * @param currentPageIndex
     * @return
     */
    private BaseTabFragment findTabInfoByPos(final int currentPageIndex) {
        // An out-of-range index returns null instead of throwing, and replaceFragment uses that to
        // skip the move.
        return currentPageIndex < 0 || currentPageIndex >= pageList.size() ? null : pageList.get(currentPageIndex);
    }

    /**
     * 更新三个 按钮的可用信息
     *
     * @param currentIndex
     */
    private void updateButtonState(final int currentIndex) {
        // Whether finish is allowed is left to the subclass; previous and next depend on the index
        // alone. For example, with 3 pages at index 2, previous is on and next is off, since 2 < 2
        // is false.
        finishBtn.setEnabled(canFinish(pageList, currentIndex));
        previousBtn.setEnabled(currentIndex != 0);
        nextBtn.setEnabled(currentIndex < pageList.size() - 1);
    }

    /**
     * 显示指定index的fragment
     *
     * @param currentIndex
     */
    private void replaceFragment(BaseTabFragment currentTabInfo, final int currentIndex) {
        FragmentTransaction transation = getFragmentManager().beginTransaction();
        BaseTabFragment targetTab = findTabInfoByPos(currentIndex);
        // A null target logs and returns before commit, so nothing is replaced and the buttons
        // keep their old state.
        if (targetTab == null) {
            Log.i("hh", "replaceFragment error for null " + currentIndex);
            return;
        }

        transation.replace(R.id.wizard_content, targetTab);
        // Only a real move, where a current page exists, goes onto the back stack. The first
        // display passes null, so Back from the first page does not pop to an empty container.
        if (currentTabInfo != null)
            transation.addToBackStack(null);    // 是否返回的时候退到上个fragment
        transation.commit();
        // The buttons update at once, without waiting for the committed transaction to run.
        updateButtonState(currentIndex);
    }

    /**
     * previous listener
     */
    private class PreviousListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The subclass is never asked to step back from the first page.
            if (currentPageIndex == 0)
                return;

            BaseTabFragment currentTabInfo = findTabInfoByPos(currentPageIndex);
            // doPrevious can veto the move; only a true result changes the index and the shown
            // page.
            boolean changeTab = doPrevious(currentPageIndex, v);
            if (changeTab) {
                currentPageIndex -= 1;
                replaceFragment(currentTabInfo, currentPageIndex);
            }
        }
    }


    /**
     * next listener
     */
    private class NextListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // On the last page next does nothing. For example, with 3 pages, index 2 returns here.
            if (currentPageIndex >= pageList.size() - 1)
                return;

            BaseTabFragment currentTabInfo = findTabInfoByPos(currentPageIndex);
            boolean changeTab = doNext(currentPageIndex, v);
            if (changeTab) {
                currentPageIndex += 1;
                replaceFragment(currentTabInfo, currentPageIndex);
            }
        }

    }

    /**
     * finish listener
     */
    private class FinishListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Finishing is left entirely to the subclass. Apart from the button's enabled state
            // set from canFinish, nothing here guards it.
            doFinish(v, currentPageIndex);
        }
    }
}
