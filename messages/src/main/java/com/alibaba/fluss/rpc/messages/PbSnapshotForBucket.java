/*
 * Encodes a bucket id, which is required, together with an optional nested PbBucketSnapshot as a
 * protobuf message. The snapshot travels as a length-delimited field: writeTo emits its tag, its
 * own totalSize as length, then its bytes, and totalSize adds the same three parts. parseFrom
 * reuses or creates the nested instance through setSnapshot() and hands it the length read from
 * the wire. clear, clearSnapshot and copyFrom keep an existing nested instance and clear or refill
 * it instead of dropping it.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class PbSnapshotForBucket implements ApiMessage {
    private int bucketId;
    private static final int _BUCKET_ID_FIELD_NUMBER = 1;
    /**
     * Field 1 with varint wire type gives the key 8.
     */
    private static final int _BUCKET_ID_TAG =
            (_BUCKET_ID_FIELD_NUMBER < 16)
                    ? ((_BUCKET_ID_FIELD_NUMBER << 3) | 0)
                    : (0x80 | (0 & 7) | ((_BUCKET_ID_FIELD_NUMBER & 0x7F) << 3))
                            | ((_BUCKET_ID_FIELD_NUMBER >>> 4 & 0x7F) << 8);
    private static final int _BUCKET_ID_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_BUCKET_ID_TAG);
    private static final int _BUCKET_ID_MASK = 0x1;
    public boolean hasBucketId() {
        return (_bitField0 & _BUCKET_ID_MASK) != 0;
    }
    public int getBucketId() {
        if (!hasBucketId()) {
            throw new IllegalStateException("Field 'bucket_id' is not set");
        }
        // Like the other getters, this throws when the field is unset instead of returning 0.
        return this.bucketId;
    }
    
    public PbSnapshotForBucket setBucketId(int bucketId) {
        this.bucketId = bucketId;
        _bitField0 |= _BUCKET_ID_MASK;
        _cachedSize = -1;
        return this;
        
    }
    
    
    public PbSnapshotForBucket clearBucketId() {
        // Only the bit is reset; the old bucketId stays in the field but can no longer be read.
        _bitField0 &= ~_BUCKET_ID_MASK;
        return this;
    }

    private static final int _SNAPSHOT_FIELD_NUMBER = 2;
    /**
     * Field 2 with wire type 2 gives the key 18, the same shape as a string field because the
     * nested message is length-prefixed.
     */
    private static final int _SNAPSHOT_TAG =
            (_SNAPSHOT_FIELD_NUMBER < 16)
                    ? ((_SNAPSHOT_FIELD_NUMBER << 3) | 2)
                    : (0x80 | (2 & 7) | ((_SNAPSHOT_FIELD_NUMBER & 0x7F) << 3))
                            | ((_SNAPSHOT_FIELD_NUMBER >>> 4 & 0x7F) << 8);
    private static final int _SNAPSHOT_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_SNAPSHOT_TAG);
    private static final int _SNAPSHOT_MASK = 0x2;
    public boolean hasSnapshot() {
        return (_bitField0 & _SNAPSHOT_MASK) != 0;
    }
    public PbBucketSnapshot getSnapshot() {
        if (!hasSnapshot()) {
            throw new IllegalStateException("Field 'snapshot' is not set");
        }
        return this.snapshot;
    }
    
    /**
     * Returns the nested message for filling in place, creating it only when none exists; an
     * existing instance is reused with its current content.
     */
    public PbBucketSnapshot setSnapshot() {
        if (this.snapshot == null) {
            this.snapshot = new PbBucketSnapshot();
        }
        _bitField0 |= _SNAPSHOT_MASK;
        _cachedSize = -1;
        return this.snapshot;
    }
    
    public PbSnapshotForBucket setSnapshot(PbBucketSnapshot snapshot) {
        // Stores the given reference, so later changes to that object are seen through this
        // message.
        this.snapshot = snapshot;
        _bitField0 |= _SNAPSHOT_MASK;
        _cachedSize = -1;
        return this;
    }
    
    public PbSnapshotForBucket clearSnapshot() {
        // The nested content is cleared only when the bit is set, and the instance is kept for
        // reuse.
        if (hasSnapshot()) {
            this.snapshot.clear();
        }
        _bitField0 &= ~_SNAPSHOT_MASK;
        _cachedSize = -1;
        return this;
    }

    /* optional PbBucketSnapshot snapshot = 2; */
    private PbBucketSnapshot snapshot;

    private int _bitField0;
    /**
     * Only bucket_id (0x1) is required; the snapshot bit 0x2 is optional.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput  _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_BUCKET_ID_TAG);
        _w.writeVarInt(bucketId);
        
        // An unset snapshot writes nothing, not even a tag.
        if (hasSnapshot()) {
            _w.writeVarInt(_SNAPSHOT_TAG);
            // The nested size is the length prefix, so it must equal the bytes snapshot.writeTo
            // then emits.
            _w.writeVarInt(snapshot.totalSize());
            snapshot.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _BUCKET_ID_TAG_SIZE;
        _size += ProtoCodecUtils.computeVarIntSize(bucketId);
        if (hasSnapshot()) {
            // Example: bucketId 3 with a 20-byte snapshot gives 1+1 for the id and 1+1+20 for the
            // snapshot, which is 24 bytes.
            _size += ProtoCodecUtils.computeVarIntSize(_SNAPSHOT_TAG);
            int MsgsizeSnapshot = snapshot.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeSnapshot) + MsgsizeSnapshot;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        if (hasSnapshot()) {
            // Only the nested message can hold zero-copy bytes, so its count is passed through.
            _size += this.snapshot.zeroCopySize();
        }
        return _size;
    }


    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _BUCKET_ID_TAG:
                    _bitField0 |= _BUCKET_ID_MASK;
                    this.bucketId = ProtoCodecUtils.readVarInt(_buffer);
                    break;
                case _SNAPSHOT_TAG:
                    _bitField0 |= _SNAPSHOT_MASK;
                    int snapshotSize = ProtoCodecUtils.readVarInt(_buffer);
                    // setSnapshot() marks the field and returns the nested instance, and the
                    // length just read bounds its parse.
                    this.setSnapshot().parseFrom(_buffer, snapshotSize);
                    break;
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        // Only bucket_id is checked; a message with no snapshot is valid.
        checkRequiredFields();
        this._parsedBuffer = _buffer;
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

    public PbSnapshotForBucket clear() {
        if (hasSnapshot()) {
            // Clears the nested content while keeping the instance that the next parse or copy
            // refills.
            this.snapshot.clear();
        }
        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    public PbSnapshotForBucket copyFrom(PbSnapshotForBucket _other) {
        _cachedSize = -1;
        if (_other.hasBucketId()) {
            setBucketId(_other.bucketId);
        }
        if (_other.hasSnapshot()) {
            // Copies into this message's own nested instance, so the two messages share no
            // snapshot object.
            setSnapshot().copyFrom(_other.snapshot);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // Allocated at the exact size, so the array holds the whole message with no spare bytes.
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
