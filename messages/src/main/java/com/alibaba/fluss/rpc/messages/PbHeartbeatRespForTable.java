/*
 * Holds one table's entry in a heartbeat response: a required table id and an optional nested
 * ErrorResponse. The table id is written as a varint tag and value. When its presence bit is set,
 * the error is written as a length-delimited field whose length is the nested message's totalSize.
 * parseFrom reads the table id, hands the error's bytes to an ErrorResponse obtained through
 * setError(), and checks only the table id as required.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Protobuf type {@code PbHeartbeatRespForTable} */
public final class PbHeartbeatRespForTable implements ApiMessage {
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * Field 1 with varint wire type: 1 << 3 | 0 = 8.
     */
    private static final int _TABLE_ID_TAG = 8;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    private static final int _TABLE_ID_MASK = 0x1 << 0;

    /** Returns {@code true} if field {@code table_id} is set. */
    public boolean hasTableId() {
        return (_bitField0 & _TABLE_ID_MASK) != 0;
    }

    /**
     * Returns the value of {@code table_id}.
     *
     * @throws IllegalStateException if the field is not set and has no default value.
     */
    public long getTableId() {
        if (hasTableId()) {
            return this.tableId;
        } else {
            throw new IllegalStateException("Field 'table_id' is not set");
        }
    }

    /** Sets {@code table_id} to the given value. */
    public PbHeartbeatRespForTable setTableId(long value) {
        this.tableId = value;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear the value of {@code table_id}. */
    public PbHeartbeatRespForTable clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    /**
     * Held by reference and reused across clear and parse; the presence bit, not whether the
     * reference is null, decides if the error is part of the message.
     */
    private ErrorResponse error;
    private static final int _ERROR_FIELD_NUMBER = 2;
    /**
     * Field 2 with length-delimited wire type 2: 2 << 3 | 2 = 18.
     */
    private static final int _ERROR_TAG = 18;
    private static final int _ERROR_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ERROR_TAG);
    private static final int _ERROR_MASK = 0x1 << 1;
    private int _bitField0;

    /** Returns {@code true} if field {@code error} is set. */
    public boolean hasError() {
        return (_bitField0 & _ERROR_MASK) != 0;
    }

    /**
     * Returns the value of {@code error}.
     *
     * @throws IllegalStateException if the field is not set and has no default value.
     */
    public ErrorResponse getError() {
        if (hasError()) {
            return this.error;
        } else {
            throw new IllegalStateException("Field 'error' is not set");
        }
    }

    /**
     * Returns the reference of {@code error}, marking the field as set. The sub-message is created
     * if it does not exist yet.
     */
    public ErrorResponse setError() {
        // Creates the nested message on first use and returns an existing one otherwise, so
        // callers can fill the returned object in place.
        if (error == null) {
            error = new ErrorResponse();
        }
        _bitField0 |= _ERROR_MASK;
        _cachedSize = -1;
        return error;
    }

    /** Sets {@code error} to the given value. */
    public PbHeartbeatRespForTable setError(ErrorResponse value) {
        // Stores the given object itself rather than a copy.
        error = value;
        _bitField0 |= _ERROR_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear the value of {@code error}. */
    public PbHeartbeatRespForTable clearError() {
        // Clears the nested message in place so a later setError() can reuse it.
        if (hasError()) {
            error.clear();
        }
        _bitField0 &= ~_ERROR_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Only table_id is required, so a response without an error passes the check.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = _TABLE_ID_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);

        // The error is emitted only when set: first its tag, then its byte length as a varint,
        // then its own encoding, which is the layout parseFrom reads back.
        if (hasError()) {
            _w.writeVarInt(_ERROR_TAG);
            _w.writeVarInt(error.totalSize());
            error.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);

        if (hasError()) {
            // Example: an error whose encoding is 10 bytes adds 1 tag byte, 1 length byte and the
            // 10 bytes, which is 12.
            _size += ProtoCodecUtils.computeVarIntSize(_ERROR_TAG);
            int errorSize = error.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(errorSize) + errorSize;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Only the nested error can contribute to the zero-copy count; the table id adds nothing.
        if (hasError()) {
            _size += error.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, final int _size) {
        // clear() also calls clear on a held error before any reading starts.
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {
                        _bitField0 |= _TABLE_ID_MASK;
                        this.tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _ERROR_TAG:
                    {
                        _bitField0 |= _ERROR_MASK;
                        // The length prefix tells the nested parse how many bytes belong to the
                        // error.
                        int errorSize = ProtoCodecUtils.readVarInt(_buffer);
                        setError().parseFrom(_buffer, errorSize);
                        break;
                    }
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Fails only if no table_id tag appeared.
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

    public PbHeartbeatRespForTable clear() {
        if (hasError()) {
            error.clear();
        }
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Copies table_id and the error only when they are set in _other; the error is copied into the
     * ErrorResponse this object holds, via setError().copyFrom.
     */
    public PbHeartbeatRespForTable copyFrom(PbHeartbeatRespForTable _other) {
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasError()) {
            setError().copyFrom(_other.error);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] bytes = new byte[totalSize()];
        // writerIndex(0) is needed because wrappedBuffer starts out counting the whole array as
        // already written.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 means the size is not yet computed; the setters and clearError reset it to this value.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
