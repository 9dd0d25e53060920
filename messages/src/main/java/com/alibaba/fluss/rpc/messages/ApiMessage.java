package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;

/** A message of the RPC protocol, encoded in the protobuf wire format. */
public interface ApiMessage {

    /** Writes this message at the buffer's writer index and returns the number of bytes written. */
    int writeTo(ByteBuf buf);

    /** Writes this message to the given output. */
    void writeTo(WritableOutput output);

    /** The number of bytes that {@link #writeTo} writes. */
    int totalSize();

    /** The number of bytes of {@link #totalSize()} that are held by reference, not inline. */
    int zeroCopySize();

    /** Reads a message of {@code size} bytes from the buffer's reader index. */
    void parseFrom(ByteBuf buffer, int size);

    /** Reads a message from the whole array. */
    void parseFrom(byte[] bytes);

    /** Encodes this message into a new array of {@link #totalSize()} bytes. */
    byte[] toByteArray();

    /**
     * Whether a parsed message still reads some fields from the buffer it was parsed from, so
     * that buffer must stay valid while the message is used.
     */
    boolean isLazilyParsed();
}
