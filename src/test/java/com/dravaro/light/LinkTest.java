package com.dravaro.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravaro.light.ble.BlueToothManager;
import com.dravaro.light.storage.AppStorage;

import org.junit.Test;

public class LinkTest extends AppTest {

    @Test
    public void connectsByTapAndHandshakes() {
        connect();
        assertTrue(BlueToothManager.getInstance().isConnect());
        assertEquals(MAC, AppStorage.getInstance().getLastConnectDeviceMac());
        assertEquals("AAAA", AppStorage.getInstance().getDevicePassword(MAC));
    }
}
