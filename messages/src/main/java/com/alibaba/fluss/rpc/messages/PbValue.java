/*
 * Wraps one optional length-delimited bytes field and encodes it to and decodes it from the
 * protobuf wire format. Nothing is required: an unset field is simply left out, so an empty
 * message writes and sizes to 0 bytes. _bitField0 records whether the bytes are set, their length
 * is kept alongside them, and totalSize caches its result until a setter or clear resets it.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * PbValue message.
 */
public final class PbValue implements ApiMessage {
    private byte[] values = null;

    /**
     * Byte count of values, written as the length prefix; -1 while unset.
     */
    private int _valuesLen = -1;

    private static final int _VALUES_FIELD_NUMBER = 1;

    /**
     * Field 1 with wire type 2 gives (1 << 3) | 2 = 10.
     */
    private static final int _VALUES_TAG = 10;

    private static final int _VALUES_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_VALUES_TAG);

    private static final int _VALUES_MASK = 1 << 0;

    private int _bitField0;

    /**
     * Check whether {@code values} has been set.
     */
    public boolean hasValues() {
        return (_bitField0 & _VALUES_MASK) != 0;
    }

    /**
     * Get the length of {@code values}. It can be used to check the length of {@code values} before
     * {@link #getValues} being called.
     *@throws IllegalStateException if {@code values} has not been set.
     */
    public int getValuesSize() {
        if (!hasValues()) {
            throw new IllegalStateException("Field 'values' is not set");
        }
        return _valuesLen;
    }

     /**
     * Get the value of {@code values}.
     */
    public byte[] getValues() {
        // There is no set check here, so this returns null when the field is unset or cleared,
        // unlike getValuesSize, which throws.
        return values;
    }

    /**
     * Set the value of {@code values}.
     */
    public PbValue setValues(byte[] values) {
        // Stores the caller's array itself, so changes the caller makes to it later show up in
        // what is written.
        this.values = values;
        _bitField0 |= _VALUES_MASK;

        _valuesLen = values.length;
        _cachedSize = -1;

        return this;
    }

    /**
     * Clear the value of {@code values}.
     */
    public PbValue clearValues() {
        _bitField0 &= ~_VALUES_MASK;

        values = null;
        _valuesLen = -1;
        _cachedSize = -1;

        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);

        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // When the field is unset nothing is written, which matches the 0 that totalSize reports.
        if (hasValues()) {
            _w.writeVarInt(_VALUES_TAG);
            _w.writeVarInt(_valuesLen);
            _w.writeByteArray(values, 0, _valuesLen);
        }
    }

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;

        if (hasValues()) {
            _size += _VALUES_TAG_SIZE;

            // A 3-byte array gives 1 + 1 + 3 = 5; a 200-byte array needs a 2-byte length varint,
            // giving 1 + 2 + 200 = 203.
            _size += ProtoCodecUtils.computeVarIntSize(_valuesLen) + _valuesLen;
        }

        _cachedSize = _size;

        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;

        // The bytes field adds nothing here, so the result is always 0.
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();

        int _endIdx = _buffer.readerIndex() + _size;

        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);

            switch (_tag) {
                case _VALUES_TAG: {
                    _bitField0 |= _VALUES_MASK;
                    _valuesLen = ProtoCodecUtils.readVarInt(_buffer);
                    // A fresh array is filled by readBytes, which also advances the reader index,
                    // so the parsed bytes do not share memory with the buffer.
                    values = new byte[_valuesLen];
                    _buffer.readBytes(values);

                    break;
                }
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }

        // With no required-field check, input lacking the values field parses to an empty message.
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Clear this message to initial state. All fields get default values and the internal bit mask is reset.
     */
    public PbValue clear() {
        values = null;
        _valuesLen = -1;

        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;

        return this;
    }

    public PbValue copyFrom(PbValue _other) {
        this._cachedSize = -1;

        if (_other.hasValues()) {
            // Shares the same array with _other rather than copying its contents.
            setValues(_other.getValues());
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        // With 3 bytes set this allocates 5 bytes; with nothing set it returns an empty array.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);

        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}
