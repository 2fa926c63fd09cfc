/*
 * Request payload that Package.build serializes into the frame's data section.
 */
package com.dravaro.light.protocol;

public interface IReqData {
    byte[] serialize() throws Exception;
}
