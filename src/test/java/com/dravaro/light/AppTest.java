package com.dravaro.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravaro.light.standin.Host;
import com.dravaro.light.standin.Light;
import com.dravaro.light.ui.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that use the app as a user does: a phone with Bluetooth on, the light
 * stand-in switched on, and the app started to its main screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String MAC = "C4:7C:8D:6A:10:01";
    protected Light light;
    protected MainActivity main;

    @Before
    public void startApp() throws Exception {
        // A new process comes first so the phone and the Light start from a fresh app state.
        Host.newProcess();
        Host.phone(true, true, true);
        light = new Light(MAC, "BLE-Dravaro-01").on();
        main = Host.start();
        // idle(ms) runs the app for that long. Six seconds lets start-up work settle before any
        // test.
        Host.idle(6000);
    }

    /**
     * Indexes follow the fragment manager's list: 0 to 2 are title-bar pages, 3 is settings.
     */
    protected Fragment page(int index) {
        return main.getSupportFragmentManager().getFragments().get(index);
    }

    protected <T extends View> T view(int page, int id) {
        // requireView throws if the page has no view yet.
        T view = page(page).requireView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    protected void tap(View view) {
        view.performClick();
        // A tap is followed by 100 ms so posted work and dialogs appear before the next assert.
        Host.idle(100);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(int id) {
        return main.getString(id);
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The view in a dialog (or any view tree) that shows the given text. */
    protected static View withText(View root, String text) {
        // This is a depth-first search, and the first match wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void tapInDialog(String text) {
        View view = withText(dialog().getWindow().getDecorView(), text);
        assertNotNull(text, view);
        tap(view);
    }

    /** The drawable resource an image view shows. */
    protected static int shows(android.widget.ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The rows of the settings page's device list, laid out. */
    protected RecyclerView deviceList() {
        RecyclerView list = view(3, R.id.rv_device_list);
        // Measuring and laying out at 1000 by 1000 makes the rows exist, so getChildAt(0) is not
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /** Settings page, first row of the device list. */
    protected void tapDeviceRow() {
        tap(view(0, R.id.iv_setting));
        tap(deviceList().getChildAt(0).findViewById(R.id.ll_item));
    }

    /** Connects to the light and answers the first password dialog with Ignore. */
    protected void connect() {
        tapDeviceRow();
        // One second is enough for the connect to reach the password dialog.
        Host.idle(1000);
        assertEquals("Set Device Password", ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString());
        // The cancel button here is the Ignore choice.
        tap(dialog().findViewById(R.id.tv_cancel));
        // Frames are cleared so tests see only what is sent after connecting.
        light.frames.clear();
    }
}
