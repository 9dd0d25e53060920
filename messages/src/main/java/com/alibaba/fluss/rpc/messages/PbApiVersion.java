/*
 * Describes the version range of one API as three required 32-bit varint fields: api key, minimum
 * version and maximum version. The presence of each is a bit in _bitField0, and encoding, sizing
 * and parsing all throw IllegalStateException unless all three bits are set. Setters mark their
 * bit and invalidate _cachedSize, which totalSize recomputes and stores on its next call. writeTo
 * emits the three fields in field-number order, and parseFrom clears the object and reads tags
 * until the given byte count is used up.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class PbApiVersion implements ApiMessage {
    // required int32 api_key = 1;
    private int apiKey;

    private static final int _API_KEY_FIELD_NUMBER = 1;
    /**
     * Tags combine the field number with varint wire type 0: 1 << 3 = 8, 2 << 3 = 16 and 3 << 3 =
     * 24, each a single byte.
     */
    private static final int _API_KEY_TAG = 8;
    private static final int _API_KEY_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_API_KEY_TAG);
    private static final int _API_KEY_MASK = 1; // 1 << (0 % 32)

    /** Check if `api_key` field is set. */
    public boolean hasApiKey() {
        return (_bitField0 & _API_KEY_MASK) != 0;
    }

    /** Get value of `api_key` field. */
    public int getApiKey() {
        if (!hasApiKey()) {
            throw new IllegalStateException("Field 'api_key' is not set");
        }
        return apiKey;
    }

    /** Set value of `api_key` field. */
    public PbApiVersion setApiKey(int apiKey) {
        this.apiKey = apiKey;
        _bitField0 |= _API_KEY_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear value of `api_key` field. */
    public PbApiVersion clearApiKey() {
        _bitField0 &= ~_API_KEY_MASK;
        return this;
    }

    // required int32 min_version = 2;
    private int minVersion;

    private static final int _MIN_VERSION_FIELD_NUMBER = 2;
    private static final int _MIN_VERSION_TAG = 16;
    private static final int _MIN_VERSION_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_MIN_VERSION_TAG);
    private static final int _MIN_VERSION_MASK = 2; // 1 << (1 % 32)

    /** Check if `min_version` field is set. */
    public boolean hasMinVersion() {
        return (_bitField0 & _MIN_VERSION_MASK) != 0;
    }

    /** Get value of `min_version` field. */
    public int getMinVersion() {
        if (!hasMinVersion()) {
            throw new IllegalStateException("Field 'min_version' is not set");
        }
        return minVersion;
    }

    /** Set value of `min_version` field. */
    public PbApiVersion setMinVersion(int minVersion) {
        this.minVersion = minVersion;
        _bitField0 |= _MIN_VERSION_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear value of `min_version` field. */
    public PbApiVersion clearMinVersion() {
        _bitField0 &= ~_MIN_VERSION_MASK;
        return this;
    }

    // required int32 max_version = 3;
    private int maxVersion;

    private static final int _MAX_VERSION_FIELD_NUMBER = 3;
    private static final int _MAX_VERSION_TAG = 24;
    private static final int _MAX_VERSION_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_MAX_VERSION_TAG);
    private static final int _MAX_VERSION_MASK = 4; // 1 << (2 % 32)

    /** Check if `max_version` field is set. */
    public boolean hasMaxVersion() {
        return (_bitField0 & _MAX_VERSION_MASK) != 0;
    }

    /** Get value of `max_version` field. */
    public int getMaxVersion() {
        if (!hasMaxVersion()) {
            throw new IllegalStateException("Field 'max_version' is not set");
        }
        return maxVersion;
    }

    /** Set value of `max_version` field. */
    public PbApiVersion setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
        _bitField0 |= _MAX_VERSION_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear value of `max_version` field. */
    public PbApiVersion clearMaxVersion() {
        _bitField0 &= ~_MAX_VERSION_MASK;
        return this;
    }

    private int _bitField0;

    /**
     * Bits 0 to 2 (api_key, min_version, max_version) are all required: 1 | 2 | 4 = 7.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 7; // (1 << 3) -1

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // The check comes before writing, so a partly filled message fails instead of emitting an
        // encoding that parseFrom would reject.
        checkRequiredFields();

        // write required field `api_key = 1;`
        _w.writeVarInt(_API_KEY_TAG);
        _w.writeVarInt(apiKey);

        // write required field `min_version = 2;`
        _w.writeVarInt(_MIN_VERSION_TAG);
        _w.writeVarInt(minVersion);

        // write required field `max_version = 3;`
        _w.writeVarInt(_MAX_VERSION_TAG);
        _w.writeVarInt(maxVersion);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();

        // The cached size is reused until a setter or clear resets it to -1.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        // Example: apiKey 1, minVersion 0, maxVersion 2. Three one-byte tags plus three one-byte
        // values give 6 bytes.
        int _size = 0;
        _size += _API_KEY_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(apiKey);
        _size += _MIN_VERSION_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(minVersion);
        _size += _MAX_VERSION_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(maxVersion);

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // No field here is sent zero-copy, so the result is always zero.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Clearing resets the presence bits, so fields absent from this input count as missing.
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);

            switch (_tag) {
                // If the tag appears again, the later value overwrites the earlier one, so the
                // last one read wins.
                case _API_KEY_TAG:
                    {
                        _bitField0 |= _API_KEY_MASK;
                        apiKey = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _MIN_VERSION_TAG:
                    {
                        _bitField0 |= _MIN_VERSION_MASK;
                        minVersion = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _MAX_VERSION_TAG:
                    {
                        _bitField0 |= _MAX_VERSION_MASK;
                        maxVersion = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                default:
                    // Unknown tags are skipped, so data with extra fields still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }

        // Throws IllegalStateException if any of the three fields was absent from the input.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Only the presence bits, the cached size and the parsed-buffer reference are reset. The
     * stored ints remain but cannot be read through the getters until they are set again.
     */
    public PbApiVersion clear() {
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;

        return this;
    }

    public PbApiVersion copyFrom(PbApiVersion _other) {
        // Only fields present in _other are copied. A field missing there keeps this object's
        // current value and presence.
        _cachedSize = -1;
        if (_other.hasApiKey()) {
            setApiKey(_other.apiKey);
        }

        if (_other.hasMinVersion()) {
            setMinVersion(_other.minVersion);
        }

        if (_other.hasMaxVersion()) {
            setMaxVersion(_other.maxVersion);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Wrapping leaves the writer index at the end of the array, so it is moved to 0 before
        // writing. totalSize sizes the array exactly.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The entire array is parsed as one message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
