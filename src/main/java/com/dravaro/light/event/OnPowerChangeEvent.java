package com.dravaro.light.event;

/**
 * 电源状态改变事件信息.
 */

public class OnPowerChangeEvent {
}
