/*
 * Checks frame headers: one flag byte, then a four-byte big-endian length, e.g. flag 00 with
 * 0000012c for 300, flag 01 with 00010000 for 65536.
 */
package jp.jalnodor.mquake;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.FrameEncoder;

public class FrameEncoderTest {
    @Test
    public void headersAreFlagThenBigEndianLength() {
        assertEquals("000000012c", FrameEncoder.zeroFrame(300).hex());
        assertEquals("0100010000", FrameEncoder.oneFrame(65536).hex());
        assertEquals(0, FrameEncoder.emptyFrame.size());
    }
}
