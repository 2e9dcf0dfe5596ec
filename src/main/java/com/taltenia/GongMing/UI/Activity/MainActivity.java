/*
 * Hosts the bottom tab bar and swaps fragments in one container as tabs are tapped. A tap goes
 * through doSelectTab, which moves the selected state and optional animation, then passes the
 * tab's list index to selectFragmentAtIndex. That method hides every known fragment, then creates
 * or shows the chosen one in a single transaction. The tab list order set in initTabs is what ties
 * each tab to its fragment index, so initTabs must run before any selection.
 */
package com.taltenia.GongMing.UI.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltenia.GongMing.R;
import com.taltenia.GongMing.UI.Activity.Find.FindFragment;
import com.taltenia.GongMing.UI.Activity.Home.HomeFragment;
import com.taltenia.GongMing.UI.Activity.NoticePage.NoticeFragment;
import com.taltenia.GongMing.UI.Activity.UserCenter.UserCenterFragment;
import com.taltenia.GongMing.UI.Component.JHTabItemView;

import java.util.ArrayList;

import bramenix.kyle.library_third.context.ContextUtils;

public class MainActivity extends AppCompatActivity implements FindFragment.OnFindFragmentInteractionListener {

    @BindView(R.id.ll_bottomTabHome)
    JHTabItemView llBottomTabHome;
    @BindView(R.id.ll_bottomTabFind)
    JHTabItemView llBottomTabFind;
    @BindView(R.id.ll_bottomTabMessage)
    JHTabItemView llBottomTabMessage;
    @BindView(R.id.ll_bottomTabMyself)
    JHTabItemView llBottomTabMyself;
    @BindView(R.id.ll_bottomTabAdd)
    JHTabItemView llBottomTabAdd;
    @BindView(R.id.ll_bottomBar)
    LinearLayout llBottomBar;

    /**
     * The currently selected tab. It is null until the first doSelectTab call, so that first call
     * always goes through.
     */
    private JHTabItemView curTabItemView;

    private FragmentManager fragmentManager;

    /**
     * Fragments are created lazily on first selection and kept afterwards, so switching tabs hides
     * and shows them rather than recreating them.
     */
    private HomeFragment homeFragment;
    private FindFragment findFragment;
    private NoticeFragment messageFragment;
    private UserCenterFragment userCenterFragment;

    private ArrayList<JHTabItemView> tabItemViewsList = new ArrayList<>();
    private ArrayList<Fragment> fragmentList = new ArrayList<>();

    private Animation mTabSelectedAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // After recreation the FragmentManager restores the fragments itself. Picking up those
        // instances keeps selectFragmentAtIndex from adding a second copy of a page.
        if (savedInstanceState != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeFragment) {
                    homeFragment = (HomeFragment) f;
                } else if (f instanceof FindFragment) {
                    findFragment = (FindFragment) f;
                } else if (f instanceof UserCenterFragment) {
                    userCenterFragment = (UserCenterFragment) f;
                }
            }
        }
        initTabs();
        // The first selection skips the animation. It shows the home page and hides any other
        // restored pages.
        doSelectTab(llBottomTabHome, false);
    }

    /**
     * 初始化底部的tab
     */
    private void initTabs() {
        llBottomTabHome.setImages(R.mipmap.home_line_64_gray,R.mipmap.home_fill_64_gray);
        llBottomTabFind.setImages(R.mipmap.search_line_64_gray,R.mipmap.search_fill_64_gray);
        llBottomTabMessage.setImages(R.mipmap.icon_charbubble_line_64_gray,R.mipmap.icon_charbubble_fill_64_gray);
        llBottomTabMyself.setImages(R.mipmap.user_line_64_gray,R.mipmap.user_fill_64_gray);
        llBottomTabAdd.setImages(R.mipmap.plus_fill_80_gray,R.mipmap.plus_fill_80_gray);
        // Only the add tab gets a fixed icon size, taken from a dimension resource.
        int plusSize = getResources().getDimensionPixelSize(R.dimen.tabbar_plus_width);
        llBottomTabAdd.setImageSize(plusSize,plusSize);

        // The order here is the index contract: home 0, find 1, message 2, user centre 3, add 4.
        tabItemViewsList.add(llBottomTabHome);
        tabItemViewsList.add(llBottomTabFind);
        tabItemViewsList.add(llBottomTabMessage);
        tabItemViewsList.add(llBottomTabMyself);
        tabItemViewsList.add(llBottomTabAdd);
    }


    @OnClick({R.id.ll_bottomTabHome, R.id.ll_bottomTabFind, R.id.ll_bottomTabMessage, R.id.ll_bottomTabMyself, R.id.ll_bottomTabAdd})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.ll_bottomTabHome:
                doSelectTab(llBottomTabHome);
                break;
            case R.id.ll_bottomTabFind:
                doSelectTab(llBottomTabFind);
                break;
            case R.id.ll_bottomTabAdd:
                // The add tab calls selectFragmentAtIndex(4) directly, not doSelectTab. That call
                // returns before committing, so the current tab and page stay as they are.
                selectFragmentAtIndex(4);
                break;
            case R.id.ll_bottomTabMessage:
                doSelectTab(llBottomTabMessage);
                break;
            case R.id.ll_bottomTabMyself:

                doSelectTab(llBottomTabMyself);
                break;
        }
    }

    private void doSelectTab(JHTabItemView tabItemView) {
       doSelectTab(tabItemView, true);
    }

    public void doSelectTab(JHTabItemView tabItemView, boolean animation) {
        // Tapping the tab that is already selected does nothing, with no animation and no
        // transaction.
        if (tabItemView == curTabItemView) {
            return;
        }
        if (curTabItemView != null) {
            curTabItemView.setSelected(false);
        }
        curTabItemView = tabItemView;
        curTabItemView.setSelected(true);
        if (animation) {
            // The scale animation is loaded once from the application context and reused for every
            // later tab selection.
            if (mTabSelectedAnimation == null) {
                mTabSelectedAnimation = AnimationUtils.loadAnimation(ContextUtils.Companion.getAppContext(), R.anim.yy_tab_item_scale_anmi);
            }
            tabItemView.startAnimation(mTabSelectedAnimation);
        }
       // This looks up the tab's position in tabItemViewsList and uses it as the fragment index.
       selectFragmentAtIndex(tabItemViewsList.indexOf(curTabItemView));
    }

    /**
     * 显示选中index对应的页面，并隐藏其他页面
     *
     * @param index 选中的index
     */
    public void selectFragmentAtIndex(int index) {

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // The transaction is begun before the index 4 check. For index 4 it is left without a
        // commit, so nothing in it takes effect.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (index == 4) {
            return;
        }
        // 隐藏所有的Fragment
        if (homeFragment != null) {
            // Every existing page is hidden first, so at most one page is visible after the
            // commit.
            ft.hide(homeFragment);
        }
        if (findFragment != null) {
            ft.hide(findFragment);
        }
        if (messageFragment != null) {
            ft.hide(messageFragment);
        }
        if (userCenterFragment != null) {
            ft.hide(userCenterFragment);
        }
        // Each case either adds a new fragment to the container or shows the existing hidden one,
        // never both.
        switch (index) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    ft.add(R.id.mainActivityFragmentContainer, homeFragment);
                } else {
                    ft.show(homeFragment);
                }
                break;
            case 1:
                if (findFragment == null) {
                    findFragment = FindFragment.Companion.newInstance(null, null);
                    ft.add(R.id.mainActivityFragmentContainer, findFragment);
                } else {
                    ft.show(findFragment);
                }
                break;
            case 2:
                break;
            case 3:
                if (userCenterFragment == null) {
                    userCenterFragment = new UserCenterFragment();
                    ft.add(R.id.mainActivityFragmentContainer, userCenterFragment);
                } else {
                    ft.show(userCenterFragment);
                }
                break;
            default:
                break;
        }
        // All the hide, add and show steps apply together in this one commit.
        ft.commit();
    }
}
