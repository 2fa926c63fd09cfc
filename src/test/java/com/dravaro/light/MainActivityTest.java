/*
 * Checks which of the main screen's four fragments is not hidden after a mode event, a process
 * restart, an activity recreate and title bar taps.
 */
package com.dravaro.light;

import static org.junit.Assert.assertEquals;

import com.dravaro.light.event.OnModeChangeEvent;
import com.dravaro.light.standin.Host;
import com.dravaro.light.storage.DeviceStorage;
import com.dravaro.light.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Four pages, one shown at a time; the shown one is stored and comes back after a restart. */
public class MainActivityTest extends AppTest {

    private int shown() {
        // -1 means no page is shown; the assert inside the loop fails if a second page is shown.
        int shown = -1;
        for (int i = 0; i < 4; i++) {
            if (!page(i).isHidden()) {
                assertEquals("only one page is shown", -1, shown);
                shown = i;
            }
        }
        return shown;
    }

    @Test
    public void modeEventSwitchesStoresAndSurvivesRestart() throws Exception {
        assertEquals(0, shown());
        // A mode event carrying 2 shows page 2 and stores mode 2, which the next start reads back.
        EventBus.getDefault().post(new OnModeChangeEvent((byte) 2));
        Host.idle(100);
        assertEquals(2, shown());
        assertEquals(2, DeviceStorage.getInstance().getMode());

        Host.newProcess();
        main = Host.start();
        assertEquals(2, shown());
    }

    @Test
    public void recreatedScreenKeepsFourPagesWithOneShown() {
        // Built directly with Robolectric and then recreated, the activity must still hold exactly
        // four fragments.
        main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        assertEquals(0, shown());
    }

    /**
     * The colour mode button moves between pages 0 and 2 in both directions, and Done goes back to
     * whichever page opened settings.
     */
    @Test
    public void titleBarButtonsMoveBetweenPages() {
        tap(view(0, R.id.iv_mode));
        assertEquals(1, shown());
        tap(view(1, R.id.iv_mode));
        assertEquals("mode button returns to the last colour page", 0, shown());
        tap(view(0, R.id.iv_color_mode));
        assertEquals(2, shown());
        tap(view(2, R.id.iv_setting));
        assertEquals(3, shown());
        tap(view(3, R.id.tv_done));
        assertEquals("Done returns to the page before settings", 2, shown());
        tap(view(2, R.id.iv_color_mode));
        assertEquals(0, shown());
    }
}
