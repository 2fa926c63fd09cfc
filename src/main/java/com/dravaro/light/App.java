/*
 * Sets up the BLE library once at app startup: logging on, a 10-second connect timeout, and a
 * 5-second scan timeout used by later scans.
 */
package com.dravaro.light;

import com.dravaro.light.base.BaseApp;
import com.clj.fastble.BleManager;
import com.clj.fastble.scan.BleScanRuleConfig;

public class App extends BaseApp {
    @Override
    protected void init() {


        // init(this) comes first so the singleton holds the application context before it is
        // configured.
        BleManager.getInstance().init(this);
        BleManager.getInstance()
                .enableLog(true)
                .setConnectOverTime(10000);
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(5000)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);

    }
}
