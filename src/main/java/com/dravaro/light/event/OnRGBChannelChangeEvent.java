/*
 * Event message carrying the newly selected RGB channel as a byte.
 */
package com.dravaro.light.event;

/**
 * RGB通道变更事件消息.
 */

public class OnRGBChannelChangeEvent {
    public byte channel;

    public OnRGBChannelChangeEvent(byte channel) {
        this.channel = channel;
    }
}
