/*
 * Holds one table's entry in a heartbeat request: a table id, a coordinator epoch and a tiering
 * epoch, and all three are required. Each setter records presence in one bit of _bitField0 and
 * marks the cached size stale. writeTo and totalSize refuse to run until all three bits are set;
 * they then emit each field as a varint tag followed by a varint value, in field-number order.
 * parseFrom resets the object, reads tags until the given byte count is consumed, skips unknown
 * tags, and fails afterwards if any required field never appeared.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** Protobuf type {@code PbHeartbeatReqForTable} */
public final class PbHeartbeatReqForTable implements ApiMessage {
    /**
     * The value counts only while the _TABLE_ID_MASK bit is set; clearTableId drops the bit but
     * leaves the stored number in place.
     */
    private long tableId;
    private static final int _TABLE_ID_FIELD_NUMBER = 1;
    /**
     * A protobuf tag is the field number shifted left by three, ORed with the wire type, so field
     * 1 with varint wire type 0 gives 1 << 3 | 0 = 8, which encodes in one byte.
     */
    private static final int _TABLE_ID_TAG = 8;
    private static final int _TABLE_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_ID_TAG);
    /**
     * Presence bit for table_id in _bitField0; the other two fields use bits 1 and 2.
     */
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
    public PbHeartbeatReqForTable setTableId(long value) {
        this.tableId = value;
        _bitField0 |= _TABLE_ID_MASK;
        // -1 marks the cached size as stale, so the next totalSize call recomputes it.
        _cachedSize = -1;
        return this;
    }

    /** Clear the value of {@code table_id}. */
    public PbHeartbeatReqForTable clearTableId() {
        _bitField0 &= ~_TABLE_ID_MASK;
        return this;
    }

    private int coordinatorEpoch;
    private static final int _COORDINATOR_EPOCH_FIELD_NUMBER = 2;
    /**
     * Field 2 with varint wire type: 2 << 3 | 0 = 16.
     */
    private static final int _COORDINATOR_EPOCH_TAG = 16;
    private static final int _COORDINATOR_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_COORDINATOR_EPOCH_TAG);
    private static final int _COORDINATOR_EPOCH_MASK = 0x1 << 1;

    /** Returns {@code true} if field {@code coordinator_epoch} is set. */
    public boolean hasCoordinatorEpoch() {
        return (_bitField0 & _COORDINATOR_EPOCH_MASK) != 0;
    }

    /**
     * Returns the value of {@code coordinator_epoch}.
     *
     * @throws IllegalStateException if the field is not set and has no default value.
     */
    public int getCoordinatorEpoch() {
        if (hasCoordinatorEpoch()) {
            return this.coordinatorEpoch;
        } else {
            throw new IllegalStateException("Field 'coordinator_epoch' is not set");
        }
    }

    /** Sets {@code coordinator_epoch} to the given value. */
    public PbHeartbeatReqForTable setCoordinatorEpoch(int value) {
        this.coordinatorEpoch = value;
        _bitField0 |= _COORDINATOR_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear the value of {@code coordinator_epoch}. */
    public PbHeartbeatReqForTable clearCoordinatorEpoch() {
        _bitField0 &= ~_COORDINATOR_EPOCH_MASK;
        return this;
    }

    private long tieringEpoch;
    private static final int _TIERING_EPOCH_FIELD_NUMBER = 3;
    /**
     * Field 3 with varint wire type: 3 << 3 | 0 = 24.
     */
    private static final int _TIERING_EPOCH_TAG = 24;
    private static final int _TIERING_EPOCH_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TIERING_EPOCH_TAG);
    private static final int _TIERING_EPOCH_MASK = 0x1 << 2;
    /**
     * Presence bits for all three fields; clear() zeroes it, which marks every field unset without
     * touching the stored values.
     */
    private int _bitField0;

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
    public PbHeartbeatReqForTable setTieringEpoch(long value) {
        this.tieringEpoch = value;
        _bitField0 |= _TIERING_EPOCH_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Clear the value of {@code tiering_epoch}. */
    public PbHeartbeatReqForTable clearTieringEpoch() {
        _bitField0 &= ~_TIERING_EPOCH_MASK;
        return this;
    }

    /**
     * Holds all three presence bits; checkRequiredFields compares the masked bits against this
     * value, so it fails when any one of them is missing.
     */
    private static final int _REQUIRED_FIELDS_MASK0 =
            _TABLE_ID_MASK | _COORDINATOR_EPOCH_MASK | _TIERING_EPOCH_MASK;

    @Override
    public int writeTo(ByteBuf _b) {
        // Returns the number of bytes appended by comparing the writer index before and after
        // writing.
        final int _writeIdx = _b.writerIndex();
        final ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // The required check runs before any write, so an incomplete message throws without
        // emitting any bytes.
        checkRequiredFields();
        // Fields go out in field-number order, each as a tag varint followed by a value varint;
        // coordinator_epoch uses the 32-bit writer, and table_id and tiering_epoch use the 64-bit
        // one.
        _w.writeVarInt(_TABLE_ID_TAG);
        _w.writeVarInt64(tableId);

        _w.writeVarInt(_COORDINATOR_EPOCH_TAG);
        _w.writeVarInt(coordinatorEpoch);

        _w.writeVarInt(_TIERING_EPOCH_TAG);
        _w.writeVarInt64(tieringEpoch);
    }

    @Override
    public int totalSize() {
        // The required check comes before the cache lookup, so an incomplete message throws even
        // if a size was cached earlier.
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        // Example: table_id 5, coordinator_epoch 3 and tiering_epoch 300 take 1+1, 1+1 and 1+2
        // bytes (300 needs nine bits, so two varint bytes), which is 7 in all.
        int _size = 0;
        _size += _TABLE_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tableId);

        _size += _COORDINATOR_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(coordinatorEpoch);

        _size += _TIERING_EPOCH_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarInt64Size(tieringEpoch);

        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Nothing in this message adds to the zero-copy count, so the result is always 0.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, final int _size) {
        // Clearing first drops the presence bits from any earlier content, so only fields found in
        // this buffer count as set.
        clear();
        // Parsing stops at the starting reader index plus _size, which leaves any bytes after that
        // point for the caller.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_ID_TAG:
                    {
                        // A repeated tag overwrites the earlier value, so the last occurrence
                        // wins.
                        _bitField0 |= _TABLE_ID_MASK;
                        this.tableId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _COORDINATOR_EPOCH_TAG:
                    {
                        _bitField0 |= _COORDINATOR_EPOCH_MASK;
                        this.coordinatorEpoch = ProtoCodecUtils.readVarInt(_buffer);
                        break;
                    }
                case _TIERING_EPOCH_TAG:
                    {
                        _bitField0 |= _TIERING_EPOCH_MASK;
                        this.tieringEpoch = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                default:
                    // Unknown tags are skipped rather than rejected, so input with extra fields
                    // still parses.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Throws IllegalStateException after reading if any of the three fields never appeared.
        checkRequiredFields();
        // Keeps a reference to the source buffer; clear() drops it again.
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
     * Resets presence, the cached size and the held buffer; field values stay in memory but the
     * getters cannot reach them until each field is set again.
     */
    public PbHeartbeatReqForTable clear() {
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields present in _other; fields absent there keep whatever this object
     * already held.
     */
    public PbHeartbeatReqForTable copyFrom(PbHeartbeatReqForTable _other) {
        _cachedSize = -1;
        if (_other.hasTableId()) {
            setTableId(_other.tableId);
        }
        if (_other.hasCoordinatorEpoch()) {
            setCoordinatorEpoch(_other.coordinatorEpoch);
        }
        if (_other.hasTieringEpoch()) {
            setTieringEpoch(_other.tieringEpoch);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize throws if required fields are missing, so an incomplete message never gets an
        // array.
        final byte[] bytes = new byte[totalSize()];
        // Netty's wrappedBuffer starts with the writer index at the end of the array; resetting it
        // to 0 makes writeTo fill the array from the beginning.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // Parses the whole array as a single message.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * Starts at -1 so that the first totalSize call computes the size.
     */
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
