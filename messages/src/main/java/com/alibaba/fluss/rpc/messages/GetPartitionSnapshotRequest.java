/*
 * Holds a partition snapshot request and encodes it to, or decodes it from, the protobuf wire
 * format. The request has two required fields: a nested table path and a partition name string.
 * Presence of each field is a bit in _bitField0, and getters throw when it is clear; writeTo and
 * totalSize throw until both bits are set. The name's UTF-8 byte length is computed once in the
 * setter and reused by totalSize and writeTo, while parseFrom reads that length from the input.
 * totalSize caches its result in _cachedSize, which setters reset to -1, and toByteArray uses that
 * size for the array it fills.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class GetPartitionSnapshotRequest implements ApiMessage {
    // table_path
    private PbTablePath tablePath;
    private static final int _TABLE_PATH_FIELD_NUMBER = 1;
    private static final int _TABLE_PATH_TAG =
        (_TABLE_PATH_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;

    private static final int _TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
    /**
     * Bit 0x1 marks table_path and 0x2 marks partition_name; both are required, which gives a
     * required mask of 0x3.
     */
    private static final int _TABLE_PATH_MASK = 0x1;
    public boolean hasTablePath()
    {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    public PbTablePath getTablePath()
    {
        if (!hasTablePath())
        {
            throw new IllegalStateException("Field 'table_path' is not set");
        }

        return tablePath;
    }

    /**
     * Creates the nested path only if none exists, marks it present and returns it for filling in
     * place.
     */
    public PbTablePath setTablePath()
    {
        if (this.tablePath == null)
        {
            this.tablePath = new PbTablePath();
        }

        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this.tablePath;
    }

    /**
     * Keeps the caller's instance rather than a copy, so later changes to that object change what
     * this request writes.
     */
    public GetPartitionSnapshotRequest setTablePath(PbTablePath tablePath)
    {
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * The nested path is cleared, then its presence is dropped.
     */
    public GetPartitionSnapshotRequest clearTablePath()
    {
        if (hasTablePath())
        {
            tablePath.clear();
        }
        _bitField0 &= ~_TABLE_PATH_MASK;

        return this;
    }
    // partition_name
    private int _partitionNameLen = -1;
    private String partitionName;
    private static final int _PARTITION_NAME_FIELD_NUMBER = 2;
    private static final int _PARTITION_NAME_TAG =
        (_PARTITION_NAME_FIELD_NUMBER << 3) | ProtoCodecUtils.WIRETYPE_LENGTH_DELIMITED;

    private static final int _PARTITION_NAME_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_PARTITION_NAME_TAG);
    private static final int _PARTITION_NAME_MASK = 0x2;
    public boolean hasPartitionName()
    {
        return (_bitField0 & _PARTITION_NAME_MASK) != 0;
    }

    public String getPartitionName()
    {
        if (!hasPartitionName())
        {
            throw new IllegalStateException("Field 'partition_name' is not set");
        }

        return partitionName;
    }

    public GetPartitionSnapshotRequest setPartitionName(String partitionName)
    {
        if (partitionName == null) {
            throw new NullPointerException("Field 'partition_name' cannot be null");
        }
        this.partitionName = partitionName;
        _bitField0 |= _PARTITION_NAME_MASK;
        // Computed here so that sizing and writing reuse this byte count instead of measuring the
        // string again.
        _partitionNameLen = ProtoCodecUtils.computeStringUTF8Size(partitionName);
        _cachedSize = -1;
        return this;
    }

    public GetPartitionSnapshotRequest clearPartitionName()
    {
        _bitField0 &= ~_PARTITION_NAME_MASK;
        // The string and its cached length are reset together, so the -1 length always goes with a
        // null name.
        partitionName = null;
        _partitionNameLen = -1;
        return this;
    }


    @Override
    public int writeTo(ByteBuf _b)
    {
        int _writeIdx = _b.writerIndex();
        WritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w)
    {
        checkRequiredFields();
        // table_path
        _w.writeVarInt(_TABLE_PATH_TAG);
        // The nested size comes before the nested bytes so a reader can bound its parse to that
        // length.
        _w.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(_w);
        // partition_name
        _w.writeVarInt(_PARTITION_NAME_TAG);
        // The length prefix is followed by exactly that many UTF-8 bytes of the name.
        _w.writeVarInt(_partitionNameLen);
        _w.writeString(partitionName, _partitionNameLen);
    }

    @Override
    public int totalSize()
    {
        checkRequiredFields();
        if (_cachedSize > -1)
        {
            return _cachedSize;
        }
        int _size = 0;
        // table_path
        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
        int MsgsizeTablePath = tablePath.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;
        // partition_name
        _size += _PARTITION_NAME_TAG_SIZE;
        // Example: a 3-byte name adds 1 tag byte, 1 length byte and 3 name bytes, 5 in all.
        _size += ProtoCodecUtils.computeVarIntSize(_partitionNameLen);
        _size += _partitionNameLen;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize()
    {
        int _size = 0;
        // Only the nested path reports zero-copy bytes; the name adds nothing here.
        if (hasTablePath())
        {
            _size += tablePath.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size)
    {
        // Starts from a cleared state so a field absent from the input does not keep an earlier
        // value.
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx)
        {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag)
            {
                case _TABLE_PATH_TAG:
                {
                    _bitField0 |= _TABLE_PATH_MASK;
                    int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                    setTablePath()
                        .parseFrom(_buffer, tablePathSize);
                    break;
                }
                case _PARTITION_NAME_TAG:
                {
                    _bitField0 |= _PARTITION_NAME_MASK;
                    // The length read here is the byte count, and it is kept so totalSize and
                    // writeTo can reuse it.
                    _partitionNameLen = ProtoCodecUtils.readVarInt(_buffer);
                    final int _arrayOffset = _buffer.readerIndex();
                    partitionName = ProtoCodecUtils.readString(_buffer, _arrayOffset, _partitionNameLen);
                    // skipBytes moves the reader past the name's bytes so the next tag is read
                    // after the string.
                    _buffer.skipBytes(_partitionNameLen);
                    break;
                }
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        // Checked after the loop because the two fields may arrive in either order.
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed()
    {
        return false;
    }

    private void checkRequiredFields()
    {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0)
        {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * The nested path is cleared rather than dropped, so a later setTablePath() reuses the same
     * object.
     */
    public GetPartitionSnapshotRequest clear()
    {
        if (hasTablePath())
        {
            tablePath.clear();
        }
        partitionName = null;
        _partitionNameLen = -1;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies only the fields set in _other, into the existing path object when there is one;
     * fields unset in _other keep this object's values.
     */
    public GetPartitionSnapshotRequest copyFrom(GetPartitionSnapshotRequest _other)
    {
        _cachedSize = -1;
        if (_other.hasTablePath())
        {
            setTablePath()
                .copyFrom(_other.tablePath);
        }
        if (_other.hasPartitionName())
        {
            setPartitionName(_other.getPartitionName());
        }
        return this;
    }

    @Override
    public byte[] toByteArray()
    {
        final byte[] bytes = new byte[totalSize()];
        // The writer index is moved to 0 because the wrapped array starts out fully written; the
        // array is exactly totalSize bytes long.
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes)
    {
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private static final int _REQUIRED_FIELDS_MASK0 =
         _TABLE_PATH_MASK | _PARTITION_NAME_MASK;

    private int _bitField0;
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
