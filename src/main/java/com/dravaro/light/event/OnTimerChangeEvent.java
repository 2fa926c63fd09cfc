package com.dravaro.light.event;

/**
 * Timer状态改变事件信息.
 */

public class OnTimerChangeEvent {
}
