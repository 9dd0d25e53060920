/*
 * Encodes and decodes, in protobuf wire form, a message with two required string fields, key and
 * value. Each setter rejects null, sets a presence bit and stores the string's UTF-8 byte length,
 * which totalSize and writeTo reuse instead of measuring again. totalSize caches its result until
 * a setter resets it. parseFrom clears the instance, reads tagged fields within the given span and
 * requires both strings.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * Protobuf type {@code PbKeyValue}
 */
public final class PbKeyValue implements ApiMessage {

    /**
     * <code>required string key = 1;</code>
     */
    public boolean hasKey() {
        // Presence of key is bit 0x1; value uses 0x2.
        return (_bitField0 & _KEY_MASK) != 0;
    }

    /**
     * <code>required string key = 1;</code>
     */
    public String getKey() {
        if (!hasKey()) {
            throw new IllegalStateException("Field 'key' is not set");
        }
        return key;
    }

    /**
     * <code>required string key = 1;</code>
     */
    public PbKeyValue setKey(String key) {
        if (key == null) {
            // Rejecting null keeps the presence bit from ever marking a missing string.
            throw new NullPointerException("Field 'key' cannot be null");
        }
        this.key = key;
        _bitField0 |= _KEY_MASK;
        // Byte count, not char count: "é" is 1 char but 2 UTF-8 bytes.
        _keyLen = ProtoCodecUtils.computeStringUTF8Size(key);
        _cachedSize = -1;
        return this;
    }

    /**
     * <code>required string key = 1;</code>
     */
    public PbKeyValue clearKey() {
        // The cached size is left as is; both fields are required, so totalSize and writeTo throw
        // until key is set again.
        _bitField0 &= ~_KEY_MASK;
        key = null;
        _keyLen = -1;
        return this;
    }

    /**
     * <code>required string value = 2;</code>
     */
    public boolean hasValue() {
        return (_bitField0 & _VALUE_MASK) != 0;
    }

    /**
     * <code>required string value = 2;</code>
     */
    public String getValue() {
        if (!hasValue()) {
            throw new IllegalStateException("Field 'value' is not set");
        }
        return value;
    }

    /**
     * <code>required string value = 2;</code>
     */
    public PbKeyValue setValue(String value) {
        if (value == null) {
            throw new NullPointerException("Field 'value' cannot be null");
        }
        this.value = value;
        _bitField0 |= _VALUE_MASK;
        _valueLen = ProtoCodecUtils.computeStringUTF8Size(value);
        _cachedSize = -1;
        return this;
    }

    /**
     * <code>required string value = 2;</code>
     */
    public PbKeyValue clearValue() {
        _bitField0 &= ~_VALUE_MASK;
        value = null;
        _valueLen = -1;
        return this;
    }

    /**
     * Writes the message to the given {@link ByteBuf}.
     *
     * @param _b the buffer to write to.
     * @return the number of bytes written.
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        // Tag 10 is field 1 with wire type 2, length-delimited.
        _w.writeVarInt(_KEY_TAG);
        // The prefix comes from _keyLen, which setKey and parseFrom keep in step with key.
        _w.writeVarInt(_keyLen);
        _w.writeString(key, _keyLen);
        _w.writeVarInt(_VALUE_TAG);
        _w.writeVarInt(_valueLen);
        _w.writeString(value, _valueLen);
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _KEY_TAG_SIZE;
        // Example: key "ab" and value "xyz" give 1+1+2 plus 1+1+3, 9 bytes.
        _size += ProtoCodecUtils.computeVarIntSize(_keyLen);
        _size += _keyLen;
        _size += _VALUE_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(_valueLen);
        _size += _valueLen;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Both strings are counted in full by totalSize, so nothing is zero-copy.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _KEY_TAG:
                    _bitField0 |= _KEY_MASK;
                    _keyLen = ProtoCodecUtils.readVarInt(_buffer);
                    int _idx = _buffer.readerIndex();
                    // The decode is given an explicit start index, and skipBytes then moves the
                    // reader past the string's bytes.
                    key = ProtoCodecUtils.readString(_buffer, _idx, _keyLen);
                    _buffer.skipBytes(_keyLen);
                    break;
                case _VALUE_TAG:
                    _bitField0 |= _VALUE_MASK;
                    _valueLen = ProtoCodecUtils.readVarInt(_buffer);
                    _idx = _buffer.readerIndex();
                    // Same read-then-skip steps as for key, using the value length.
                    value = ProtoCodecUtils.readString(_buffer, _idx, _valueLen);
                    _buffer.skipBytes(_valueLen);
                    break;
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Throws unless both key and value tags were present.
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

    public PbKeyValue clear() {
        key = null;
        // -1 marks the length as unknown until a setter or parse stores one.
        _keyLen = -1;
        value = null;
        _valueLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbKeyValue copyFrom(PbKeyValue _other) {
        // copyFrom merges: fields unset in _other keep this instance's values.
        _cachedSize = -1;
        if (_other.hasKey()) {
            setKey(_other.getKey());
        }

        if (_other.hasValue()) {
            setValue(_other.getValue());
        }

        return this;
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // Resetting the writer index lets writeTo fill the array from byte 0.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    ///////////////////////////////////////////////////////////////////////////////
    private String key;
    private int _keyLen = -1;
    private static final int _KEY_FIELD_NUMBER = 1;
    private static final int _KEY_TAG = 10;
    private static final int _KEY_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_KEY_TAG);
    private static final int _KEY_MASK = 0x1;

    private String value;
    private int _valueLen = -1;
    private static final int _VALUE_FIELD_NUMBER = 2;
    private static final int _VALUE_TAG = 18;
    private static final int _VALUE_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_VALUE_TAG);
    private static final int _VALUE_MASK = 0x2;

    private int _bitField0;
    /**
     * 0x3 combines the key and value bits, so both must be set.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x3;
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
