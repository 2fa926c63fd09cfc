package com.dravaro.light.event;

/**
 * 连接状态改变事件信息.
 */

public class OnDeviceConnectChangeEvent {
}
