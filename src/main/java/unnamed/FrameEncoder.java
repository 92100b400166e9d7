/*
 * Builds five-byte frame headers, a flag byte of 0 or 1 followed by the length as a big-endian
 * int, and holds one shared empty ByteString.
 */
package unnamed;

import java.nio.ByteBuffer;

import okio.ByteString;

public abstract class FrameEncoder {
    public static final ByteString emptyFrame = ByteString.of(new byte[0]);

    public static final ByteString zeroFrame(int length) {
        return ByteString.of(ByteBuffer.allocate(5).put((byte) 0).putInt(length).array());
    }

    public static final ByteString oneFrame(int length) {
        return ByteString.of(ByteBuffer.allocate(5).put((byte) 1).putInt(length).array());
    }
}
