/*
 * Provides a single test helper that runs a message through the same write-then-parse path the RPC
 * layer uses and checks that the encoding is stable. It is used as a static import, and the checks
 * it makes are spelled out in its Javadoc.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Sends a message the way a client or server does: written to a ByteBuf, parsed back. */
final class RoundTrip {

    private RoundTrip() {}

    /**
     * Writes {@code message} into a ByteBuf, parses it into {@code fresh} and returns that. The
     * bytes written must be what totalSize() said, the parse must take them all, and the parsed
     * message must encode to the same bytes again.
     */
    static <T extends ApiMessage> T roundTrip(ApiMessage message, T fresh) {
        ByteBuf buf = Unpooled.buffer();
        int written = message.writeTo(buf);
        assertEquals(message.totalSize(), written, "writeTo wrote other than totalSize()");
        byte[] sent = new byte[written];
        // The bytes are copied with an absolute get, so the reader index does not move and
        // parseFrom still sees every written byte.
        buf.getBytes(buf.readerIndex(), sent);
        // The parse is limited to the readable length, so any stray byte left after it would show
        // up in the check below.
        fresh.parseFrom(buf, buf.readableBytes());
        assertEquals(0, buf.readableBytes(), "parseFrom left bytes unread");
        // Re-encoding the parsed copy catches fields that parse but are then dropped or changed.
        assertArrayEquals(sent, fresh.toByteArray(), "the parsed message encodes differently");
        return fresh;
    }
}
