/*
 * Checks Package.build against a known byte layout, and Package.parse on replies that arrive
 * split, behind stray bytes or with a wrong tail.
 */
package com.dravaro.light;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravaro.light.protocol.Hex;
import com.dravaro.light.protocol.Package;
import com.dravaro.light.protocol.Protocol;

import org.junit.Test;

import java.util.Arrays;

/** Request frames as the light reads them, and replies as they come in notifications. */
public class PackageTest {

    private static byte[] reply(int cmd, int result) {
        // reply(0x12, 1) gives ten bytes ending 12 00 01 71 21: the command is one byte, the
        // result two, and no BCC is added.
        return Hex.hexStringToBytes("246C794001" + String.format("%02X%04X", cmd, result) + "7121");
    }

    @Test
    public void buildsFrameWithSizeBccAndTail() throws Exception {
        Protocol.RGBReq req = new Protocol.RGBReq();
        req.r1 = (byte) 200;
        byte[] frame = new Package().build((byte) 1, (byte) 1, req);
        // The comparison leaves out the last three bytes, which are checked below; r1 = 200
        // appears as c8.
        assertEquals("246c7940" + "01" + "01" + "0e" + "0101030000" + "c80000" + "000000" + "000000" + "00000000",
                Hex.bytesToHexString(Arrays.copyOf(frame, frame.length - 3)));
        byte bcc = 0;
        for (int i = 0; i < frame.length - 3; i++) {
            bcc ^= frame[i];
        }
        assertEquals(bcc, frame[frame.length - 3]);
        assertArrayEquals(new byte[]{0x71, 0x21}, Arrays.copyOfRange(frame, frame.length - 2, frame.length));
    }

    @Test
    public void timerFrameDeclaresOneByteLessThanItCarries() throws Exception {
        byte[] frame = new Package().build((byte) 1, (byte) 0x11, new Protocol.TimerReq());
        // Byte 6 is the declared size; the timer frame declares 16, and its total length works out
        // to 31 bytes.
        assertEquals(16, frame[6]);
        assertEquals(7 + 17 + 4 + 1 + 2, frame.length);
    }

    @Test
    public void joinsSplitReplySkipsJunkAndDropsBadTail() {
        Package pack = new Package();
        byte[] whole = reply(0x12, 1);
        // Six bytes are only part of a reply, so parse returns null and keeps them until the rest
        // arrives.
        assertNull(pack.parse(Arrays.copyOf(whole, 6)));
        Package.PackageData data = pack.parse(Arrays.copyOfRange(whole, 6, whole.length));
        assertEquals(0x12, data.cmd);
        assertEquals(1, data.result);

        // The last junk byte equals the reply's first byte, so parse has to get past a false
        // start.
        byte[] junk = {0x00, 0x55, 0x24};
        byte[] withJunk = new byte[junk.length + whole.length];
        System.arraycopy(junk, 0, withJunk, 0, junk.length);
        System.arraycopy(reply(0x13, 0), 0, withJunk, junk.length, whole.length);
        data = pack.parse(withJunk);
        assertEquals(0x13, data.cmd);
        assertEquals(0, data.result);

        byte[] badTail = reply(0x01, 1);
        badTail[badTail.length - 1] = 0x22;
        assertNull(pack.parse(badTail));
        // A parse after a bad tail still works, so the rejected bytes are not carried forward.
        assertEquals(0x11, pack.parse(reply(0x11, 1)).cmd);
    }
}
