/*
 * Describes one table handed out for lake tiering: a table id, a nested PbTablePath and a tiering
 * epoch, and all three are required. Scalar fields are written as a varint tag and value, while
 * the table path is written as a length-delimited field sized by its own totalSize. Presence is
 * tracked in three bits of _bitField0 and the setters mark the cached size stale. writeTo,
 * totalSize and parseFrom all throw IllegalStateException when any field is missing. Parsing
 * resets the object, fills the held or newly created PbTablePath through setTablePath(), and skips
 * tags it does not know.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Protobuf type {@code PbLakeTieringTableInfo} */
public final class PbLakeTieringTableInfo implements ApiMessage {
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * Field 1 with varint wire type: 1 << 3 | 0 = 8, one byte on the wire.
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
    public PbLakeTieringTableInfo setTableId(long value) {
        this.tableId = value;
        _bitField0 |= _TABLE_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear the value of {@code table_id}. */
    public PbLakeTieringTableInfo clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    /**
     * The nested message is kept by reference and reused across clear and parse; presence is
     * decided by _TABLE_PATH_MASK, not by whether the reference is null.
     */
    private PbTablePath tablePath;
    private static final int _TABLE_PATH_FIELD_NUMBER = 2;
    /**
     * Field 2 with length-delimited wire type 2: 2 << 3 | 2 = 18.
     */
    private static final int _TABLE_PATH_TAG = 18;
    private static final int _TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
    private static final int _TABLE_PATH_MASK = 0x1 << 1;
    private long tieringEpoch;
    private static final int _TIERING_EPOCH_FIELD_NUMBER = 3;
    /**
     * Field 3 with varint wire type: 3 << 3 | 0 = 24.
     */
    private static final int _TIERING_EPOCH_TAG = 24;
    private static final int _TIERING_EPOCH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TIERING_EPOCH_TAG);
    private static final int _TIERING_EPOCH_MASK = 0x1 << 2;
    /**
     * Bit 0 is table_id, bit 1 is table_path and bit 2 is tiering_epoch.
     */
    private int _bitField0;

    /** Returns {@code true} if field {@code table_path} is set. */
    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    /**
     * Returns the value of {@code table_path}.
     *
     * @throws IllegalStateException if the field is not set and has no default value.
     */
    public PbTablePath getTablePath() {
        if (hasTablePath()) {
            return this.tablePath;
        } else {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
    }

    /**
     * Returns the reference of {@code table_path}, marking the field as set. The sub-message is
     * created if it does not exist yet.
     */
    public PbTablePath setTablePath() {
        // Creates the path on first use; an existing instance is returned again so the caller
        // fills it in place.
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return tablePath;
    }

    /** Sets {@code table_path} to the given value. */
    public PbLakeTieringTableInfo setTablePath(PbTablePath value) {
        // Keeps the passed object itself, so later changes the caller makes to it also change this
        // message.
        tablePath = value;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear the value of {@code table_path}. */
    public PbLakeTieringTableInfo clearTablePath() {
        // Empties the nested path in place so it can be reused.
        if (hasTablePath()) {
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;
        return this;
    }


    /** Returns {@code true} if field {@code tiering_epoch} is set. */
    public boolean hasTieringEpoch() {
        return (_bitField0 & _TIERING_EPOCH_MASK) != 0;
    }

    /**
     * Returns the value of {@code tiering_epoch}.
     *
     * @throws IllegalStateException if the field is not set and has no default value.
     */
    public long getTieringEpoch() {
        if (hasTieringEpoch()) {
            return this.tieringEpoch;
        } else {
            throw new IllegalStateException("Field 'tiering_epoch' is not set");
        }
    }

    /** Sets {@code tiering_epoch} to the given value. */
    public PbLakeTieringTableInfo setTieringEpoch(long value) {
        this.tieringEpoch = value;
        _bitField0 |= _TIERING_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear the value of {@code tiering_epoch}. */
    public PbLakeTieringTableInfo clearTieringEpoch() {
        _bitField0 &= ~_TIERING_EPOCH_MASK;
        return this;
    }

    /**
     * All three bits must be set before write, size or parse can succeed.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            _TABLE_ID_MASK | _TABLE_PATH_MASK | _TIERING_EPOCH_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // After this check passes tablePath is set, so the writes below need no presence test.
        checkRequiredFields();
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);

        _w.writeVarInt(_TABLE_PATH_TAG);
        // The length prefix comes from tablePath.totalSize(), so a reader knows where the path
        // ends.
        _w.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(_w);

        _w.writeVarInt(_TIERING_EPOCH_TAG);
        _w.writeVarInt64(tieringEpoch);
    }

    @Override
    public int totalSize() {
        // Runs before the cache lookup, so a message missing a field throws even when a size is
        // cached.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);

        _size += _TABLE_PATH_TAG_SIZE;
        // Example: a path encoding of 20 bytes adds 1 tag byte, 1 length byte (20 is below 128)
        // and the 20 bytes, which is 22; with table_id 7 (2 bytes) and tiering_epoch 1 (2 bytes)
        // the total is 26.
        int tablePathSize = tablePath.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(tablePathSize) + tablePathSize;
        _size += _TIERING_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tieringEpoch);

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Only the nested path can add to the zero-copy count; the scalar fields contribute
        // nothing.
        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, final int _size) {
        // Also calls clear on a held path before any reading starts.
        clear();
        // Bytes past readerIndex + _size are left for the caller.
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
                case _TABLE_PATH_TAG:
                {
                    // The bit is set before the nested parse; setTablePath() sets it again and
                    // returns the instance to fill.
                    _bitField0 |= _TABLE_PATH_MASK;
                    // The length prefix gives the byte count handed to the nested parse.
                    int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                    setTablePath().parseFrom(_buffer, tablePathSize);
                    break;
                }
                case _TIERING_EPOCH_TAG:
                {
                    _bitField0 |= _TIERING_EPOCH_MASK;
                    // A repeated scalar tag overwrites the earlier value, so the last value wins.
                    this.tieringEpoch = ProtoCodecUtils.readVarInt64(_buffer);
                    break;
                }
                default:
                    // Unknown fields are skipped, so extra fields do not fail the parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Fails if any of the three fields never appeared in the bytes.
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

    public PbLakeTieringTableInfo clear() {
        if (hasTablePath()) {
            tablePath.clear();
        }
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set in _other; the path is copied into the PbTablePath this object
     * holds, via copyFrom.
     */
    public PbLakeTieringTableInfo copyFrom(PbLakeTieringTableInfo _other) {
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasTablePath()) {
            setTablePath().copyFrom(_other.tablePath);
        }
        if (_other.hasTieringEpoch()) {
            setTieringEpoch(_other.tieringEpoch);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize validates the required fields, so an incomplete message throws before any
        // allocation.
        final byte[] bytes = new byte[totalSize()];
        // wrappedBuffer marks the whole array as written; writerIndex(0) makes writeTo start at
        // the front.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The entire array is parsed as one message.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 marks the size as stale; the setters set it back to -1.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
