/*
 * Event message carrying the new work mode as a raw byte.
 */
package com.dravaro.light.event;

/**
 * 工作模式变更事件消息.
 */

public class OnModeChangeEvent {
    public byte mode;

    public OnModeChangeEvent(byte mode) {
        this.mode = mode;
    }
}
