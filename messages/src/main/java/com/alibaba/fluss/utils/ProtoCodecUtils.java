/*
 * Sizes, reads and skips the varint, string and unknown-field encodings that the message classes
 * use for protobuf wire bytes. The compute methods give byte counts before anything is written.
 * The read methods consume bytes at a ByteBuf's reader index, except readString, which reads at an
 * absolute index.
 */
package com.alibaba.fluss.utils;

import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBufUtil;

import java.nio.charset.StandardCharsets;

/** Helpers for the protobuf wire format that the RPC messages are encoded in. */
public final class ProtoCodecUtils {

    public static final int WIRETYPE_VARINT = 0;
    public static final int WIRETYPE_FIXED64 = 1;
    public static final int WIRETYPE_LENGTH_DELIMITED = 2;
    public static final int WIRETYPE_FIXED32 = 5;

    private static final int TAG_TYPE_BITS = 3;
    /**
     * Equals 7: the low three bits of a tag, which hold the wire type.
     */
    private static final int TAG_TYPE_MASK = (1 << TAG_TYPE_BITS) - 1;

    private ProtoCodecUtils() {}

    /** One element of a repeated string field: the string and its UTF-8 length. */
    public static final class StringHolder {
        public String s;
        public int len;
    }

    /** One element of a repeated bytes field: the array and the length written of it. */
    public static final class BytesHolder {
        public byte[] b;
        public int len;
    }

    /** The size of an int32 varint; a negative value is sign-extended and takes 10 bytes. */
    public static int computeVarIntSize(int value) {
        if (value < 0) {
            // A negative int32 is written as a sign-extended 64-bit varint, which always takes the
            // full ten bytes.
            return 10;
        }
        return computeVarInt64Size(value);
    }

    public static int computeVarInt64Size(long value) {
        int size = 1;
        // Each pass drops one 7-bit group; for 300 the test finds bits above 0x7F, the shift
        // leaves 2, and the loop ends with size 2.
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    public static int computeStringUTF8Size(String s) {
        return ByteBufUtil.utf8Bytes(s);
    }

    /** Reads an int32 varint; of a 10-byte negative value the low 32 bits are kept. */
    public static int readVarInt(ByteBuf buf) {
        return (int) readVarInt64(buf);
    }

    public static long readVarInt64(ByteBuf buf) {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = buf.readByte();
            result |= (long) (b & 0x7F) << shift;
            // A byte is negative exactly when its continuation bit 0x80 is set, so a non-negative
            // byte ends the varint; bytes 0xAC 0x02 give 44 + 2 × 128 = 300.
            if (b >= 0) {
                return result;
            }
        }
        // Shifts 0 through 63 allow at most ten bytes; a tenth byte that still has its top bit set
        // is rejected.
        throw new IllegalArgumentException("Malformed varint");
    }

    /** Decodes {@code len} UTF-8 bytes from {@code index}, leaving the reader index alone. */
    public static String readString(ByteBuf buf, int index, int len) {
        return buf.toString(index, len, StandardCharsets.UTF_8);
    }

    /** Skips the value of a field whose tag this message does not know. */
    public static void skipUnknownField(int tag, ByteBuf buf) {
        // Tag 34, for example, masks to 2, so its length is read and that many bytes are skipped.
        int wireType = tag & TAG_TYPE_MASK;
        switch (wireType) {
            case WIRETYPE_VARINT:
                readVarInt64(buf);
                break;
            case WIRETYPE_FIXED64:
                buf.skipBytes(8);
                break;
            case WIRETYPE_LENGTH_DELIMITED:
                buf.skipBytes(readVarInt(buf));
                break;
            case WIRETYPE_FIXED32:
                buf.skipBytes(4);
                break;
            default:
                // The group wire types 3 and 4 and the unused values 6 and 7 all end up here.
                throw new IllegalArgumentException("Invalid unknown tag type: " + wireType);
        }
    }
}
