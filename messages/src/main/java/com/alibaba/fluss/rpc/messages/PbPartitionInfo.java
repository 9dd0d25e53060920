/*
 * Holds a partition's numeric id and its name, both required, and encodes and decodes them in the
 * protobuf wire format. Setters mark presence bits in _bitField0 and reset the cached size.
 * totalSize computes and caches the encoded length, and writeTo emits a tag and then a value for
 * each present field. parseFrom reads tags within a given byte count, skipping unknown ones.
 * Encoding, size computation and the end of parsing all throw IllegalStateException unless both
 * fields are set.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class PbPartitionInfo implements ApiMessage {

    // pb1: required int64 partition_id = 1;
    private long partitionId;
    private static final int _PARTITION_ID_FIELD_NUMBER = 1;
    /**
     * Tag 8 is (field 1 << 3) | wire type 0; the long is written with the 64-bit varint routines.
     */
    private static final int _PARTITION_ID_TAG = 8;
    private static final int _PARTITION_ID_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_ID_TAG);
    private static final int _PARTITION_ID_MASK = 0x1;

    /**
     * Verifies that the {@code partition_id} field is set.
     */
    public boolean hasPartitionId() {
        return (_bitField0 & _PARTITION_ID_MASK) != 0;
    }

    /**
     * Gets the {@code partition_id} field.
     */
    public long getPartitionId() {
        if (!hasPartitionId()) {
            throw new IllegalStateException("Field 'partition_id' is not set");
        }
        return this.partitionId;
    }

    /**
     * Sets the {@code partition_id} field.
     */
    public PbPartitionInfo setPartitionId(long partitionId) {
        this.partitionId = partitionId;
        _bitField0 |= _PARTITION_ID_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the {@code partition_id} field.
     */
    public PbPartitionInfo clearPartitionId() {
        _bitField0 &= ~_PARTITION_ID_MASK;
        return this;
    }

    // pb2: required string partition_name = 2;
    private String partitionName;
    /**
     * UTF-8 byte length cached when the name is set or parsed, -1 while unset; totalSize and
     * writeTo both rely on it.
     */
    private int _partitionNameLen = -1;
    private static final int _PARTITION_NAME_FIELD_NUMBER = 2;
    /**
     * Tag 18 is (field 2 << 3) | wire type 2, a length-prefixed string.
     */
    private static final int _PARTITION_NAME_TAG = 18;
    private static final int _PARTITION_NAME_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_PARTITION_NAME_TAG);
    private static final int _PARTITION_NAME_MASK = 0x2;

    /**
     * Presence bits: 0x1 partition id, 0x2 partition name.
     */
    private int _bitField0;

    /**
     * Verifies that the {@code partition_name} field is set.
     */
    public boolean hasPartitionName() {
        return (_bitField0 & _PARTITION_NAME_MASK) != 0;
    }

    /**
     * Gets the {@code partition_name} field.
     */
    public String getPartitionName() {
        if (!hasPartitionName()) {
            throw new IllegalStateException("Field 'partition_name' is not set");
        }
        return this.partitionName;
    }

    /**
     * Sets the {@code partition_name} field.
     */
    public PbPartitionInfo setPartitionName(String partitionName) {
        // Null is rejected, so a set name bit always has a non-null string and a valid cached
        // length.
        if (partitionName == null) {
            throw new NullPointerException("Field 'partition_name' cannot be null");
        }
        this.partitionName = partitionName;
        _bitField0 |= _PARTITION_NAME_MASK;
        _partitionNameLen = ProtoCodecUtils.computeStringUTF8Size(partitionName);
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the {@code partition_name} field.
     */
    public PbPartitionInfo clearPartitionName() {
        _bitField0 &= ~_PARTITION_NAME_MASK;
        this.partitionName = null;
        _partitionNameLen = -1;
        return this;
    }

    /**
     * 0x3 covers both presence bits, so both fields must be set before writing, sizing or
     * finishing a parse.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x3;

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Runs before any output, so an incomplete message throws without writing partial bytes.
        checkRequiredFields();

        if ((_bitField0 & _PARTITION_ID_MASK) != 0) {
            _w.writeVarInt(_PARTITION_ID_TAG);
            _w.writeVarInt64(this.partitionId);
        }
        if ((_bitField0 & _PARTITION_NAME_MASK) != 0) {
            _w.writeVarInt(_PARTITION_NAME_TAG);
            _w.writeVarInt(_partitionNameLen);
            _w.writeString(partitionName, _partitionNameLen);
        }
    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        if ((_bitField0 & _PARTITION_ID_MASK) != 0) {
            _size += _PARTITION_ID_TAG_SIZE;
            // For example, id 300 needs 9 significant bits, so 2 varint bytes; with the 1-byte tag
            // the field takes 3 bytes.
            _size += ProtoCodecUtils.computeVarInt64Size(this.partitionId);
        }
        if ((_bitField0 & _PARTITION_NAME_MASK) != 0) {
            _size += _PARTITION_NAME_TAG_SIZE;
            // For example, the name "p1" adds 1 tag byte + 1 length byte + 2 string bytes = 4.
            _size += ProtoCodecUtils.computeVarIntSize(_partitionNameLen);
            _size += _partitionNameLen;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // There are no nested messages, so the result is always 0.
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        // Absolute end index; the loop stops there, so the caller can parse this message from
        // inside a larger buffer.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _PARTITION_ID_TAG:
                    {
                        _bitField0 |= _PARTITION_ID_MASK;
                        this.partitionId = ProtoCodecUtils.readVarInt64(_buffer);
                        break;
                    }
                case _PARTITION_NAME_TAG:
                    {
                        _bitField0 |= _PARTITION_NAME_MASK;
                        _partitionNameLen = ProtoCodecUtils.readVarInt(_buffer);
                        _buffer.readerIndex();
                        // The string is read at the current reader index, and skipBytes then moves
                        // past its bytes.
                        this.partitionName =
                                ProtoCodecUtils.readString(_buffer, _buffer.readerIndex(), _partitionNameLen);
                        _buffer.skipBytes(_partitionNameLen);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped, so extra fields in the input are tolerated.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // Throws if either the id or the name was absent from the input.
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

    public PbPartitionInfo clear() {
        // partitionId keeps its old value, but clearing the bits makes getPartitionId throw until
        // it is set again.
        this.partitionName = null;
        this._partitionNameLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public PbPartitionInfo copyFrom(PbPartitionInfo _other) {
        // Merges: a field that _other lacks keeps its current value here.
        _cachedSize = -1;
        if (_other.hasPartitionId()) {
            setPartitionId(_other.partitionId);
        }
        if (_other.hasPartitionName()) {
            setPartitionName(_other.partitionName);
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize also checks the required fields, so an incomplete message throws before the
        // array is allocated. Writing starts at index 0 because wrappedBuffer places the writer
        // index at the array's end.
        final byte[] bytes = new byte[totalSize()];
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as one message.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
