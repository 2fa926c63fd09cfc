/*
 * Hosts four pages in one container, shows the page for the stored mode on start, and switches
 * pages when an OnModeChangeEvent arrives on the EventBus. initView first adds every fragment
 * hidden through initFragment. Then showFragment reveals one page by hiding the current index and
 * showing the new one in a single transaction. showFragment also records the page being left in
 * Config.LastFrameIndex and, for the RGB and WW pages, Config.LastMode. onModeChange stores the
 * mode in DeviceStorage before switching, so the value initView reads back matches the page last
 * requested.
 */
package com.dravaro.light.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dravaro.light.Config;
import com.dravaro.light.R;
import com.dravaro.light.base.BaseActivity;
import com.dravaro.light.event.OnModeChangeEvent;
import com.dravaro.light.protocol.Cmd;
import com.dravaro.light.storage.DeviceStorage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {
    /**
     * Indexed by the byte passed to showFragment: positions 0 to 3 hold RGBModeFragment,
     * RGBMultiColorModeFragment, WWModeFragment and SettingFragment, filled by initFragment.
     */
    private final Fragment[] fragments = new Fragment[4];


    /**
     * -1 means no page has been shown yet; showFragment then skips hiding and records 0 as the
     * previous page.
     */
    protected byte currentTabIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initValue() {
    }

    @Override
    protected void initView() {
        initFragment();
        // The stored mode is narrowed to a byte, and a negative value falls back to page 0 so that
        // some page is always visible at start.
        byte mode = (byte) DeviceStorage.getInstance().getMode();
        if (mode < 0) {
            mode = 0;
        }
        showFragment(mode);
    }

    /**
     * All four fragments are added hidden in one transaction so showFragment only ever toggles
     * visibility and never adds twice; fragments restored into a recreated activity are removed in
     * the same transaction.
     */
    protected void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            fragmentTransaction.remove(restored);
        }
        fragments[0] = new RGBModeFragment();
        fragments[1] = new RGBMultiColorModeFragment();
        fragments[2] = new WWModeFragment();
        fragments[3] = new SettingFragment();

        fragmentTransaction.add(R.id.flt_container, fragments[0]);
        fragmentTransaction.add(R.id.flt_container, fragments[1]);
        fragmentTransaction.add(R.id.flt_container, fragments[2]);
        fragmentTransaction.add(R.id.flt_container, fragments[3]);

        fragmentTransaction.hide(fragments[0]);
        fragmentTransaction.hide(fragments[1]);
        fragmentTransaction.hide(fragments[2]);
        fragmentTransaction.hide(fragments[3]);

        fragmentTransaction.commit();
    }

    protected void showFragment(byte index) {
        if (index < 0) {
            return;
        }
        // Showing the current page again returns before LastFrameIndex is touched. So showing
        // settings twice still leaves the page before settings as the one its Done button goes
        // back to.
        if (currentTabIndex == index) {
            return;
        }
        if (currentTabIndex == -1) {
            Config.LastFrameIndex = 0;
        } else {
            Config.LastFrameIndex = currentTabIndex;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (currentTabIndex != -1) {
            Fragment fragment = fragments[currentTabIndex];
            if (fragment != null) {
                fragmentTransaction.hide(fragment);
            }
        }
        currentTabIndex = index;
        // Only the RGB and WW pages update LastMode, so opening multi-colour or settings keeps
        // the last mode.
        if (currentTabIndex == Cmd.Index_RGB_Mode) {
            Config.LastMode = Cmd.Index_RGB_Mode;
        } else if (currentTabIndex == Cmd.Index_WW_Mode) {
            Config.LastMode = Cmd.Index_WW_Mode;
        }
        Fragment fragment = fragments[index];
        if (fragment != null) {
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commit();
    }
    @Override
    protected void initEvent() {
        super.initEvent();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The mode is saved even when it is negative or unchanged, but in those cases showFragment
     * returns without switching.
     */
    @Subscribe
    public void onModeChange(OnModeChangeEvent event) {
        DeviceStorage.getInstance().setMode(event.mode);
        showFragment(event.mode);
    }
}
