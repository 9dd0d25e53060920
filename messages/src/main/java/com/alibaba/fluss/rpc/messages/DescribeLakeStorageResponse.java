package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/**
 * Protocol buffer message for DescribeLakeStorageResponse.
 */
public final class DescribeLakeStorageResponse implements ApiMessage {

    /* lakehouse_storage_info */
    private PbLakeStorageInfo lakehouseStorageInfo;
    private static final int _LAKEHOUSE_STORAGE_INFO_FIELD_NUMBER = 1;
    /**
     * Tag is (1 << 3) | 2 = 10: field 1, length-delimited because the field is a nested message.
     */
    private static final int _LAKEHOUSE_STORAGE_INFO_TAG = 10;
    private static final int _LAKEHOUSE_STORAGE_INFO_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_LAKEHOUSE_STORAGE_INFO_TAG);
    private static final int _LAKEHOUSE_STORAGE_INFO_MASK = 1 << ((_LAKEHOUSE_STORAGE_INFO_FIELD_NUMBER - 1) % 32);
    /**
     * Check if {@code  lakehouse_storage_info } field is set
     */
    public boolean hasLakehouseStorageInfo() {
        return (_bitField0 & _LAKEHOUSE_STORAGE_INFO_MASK) != 0;
    }

    /**
     * Gets the {@code lakehouse_storage_info} field
     *
     * @throws IllegalStateException if {@link #hasLakehouseStorageInfo()} returns false
     */
    public PbLakeStorageInfo getLakehouseStorageInfo() {
        if (!hasLakehouseStorageInfo()) {
            throw new IllegalStateException("Field 'lakehouse_storage_info' is not set");
        }
        return lakehouseStorageInfo;
    }

    /**
     * Sets the {@code lakehouse_storage_info} field, creating it
     * if it doesn't exist, and then returns it
     */
    public PbLakeStorageInfo setLakehouseStorageInfo() {
        // Reuses an existing nested instance so reparsing and copyFrom do not allocate a new one
        // each time.
        if (lakehouseStorageInfo == null) {
            this.lakehouseStorageInfo = new PbLakeStorageInfo();
        }
        _bitField0 |= _LAKEHOUSE_STORAGE_INFO_MASK;
        // invalidates internal cached size
        _cachedSize = -1;
        return lakehouseStorageInfo;
    }

    /**
     * Sets the field {@code lakehouse_storage_info}
     */
    public DescribeLakeStorageResponse setLakehouseStorageInfo(PbLakeStorageInfo lakehouseStorageInfo) {
        // Stores the given instance without copying, so later changes to it show through this
        // message; a null argument still sets the presence bit and fails later in writeTo.
        this.lakehouseStorageInfo = lakehouseStorageInfo;
        _bitField0 |= _LAKEHOUSE_STORAGE_INFO_MASK;
        // invalidates internal cached size
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears the field {@code lakehouse_storage_info}
     */
    public DescribeLakeStorageResponse clearLakehouseStorageInfo() {
        if (hasLakehouseStorageInfo()) {
            lakehouseStorageInfo.clear();
        }
        _bitField0 &= ~_LAKEHOUSE_STORAGE_INFO_MASK;
        return this;
    }

    /* Bit field to keep track of which fields are set/unset */
    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 1;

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
        _w.writeVarInt(_LAKEHOUSE_STORAGE_INFO_TAG);
        // Nested message is length-prefixed with its own totalSize, so the peer knows where it
        // ends.
        _w.writeVarInt(lakehouseStorageInfo.totalSize());
        lakehouseStorageInfo.writeTo(_w);

    }

    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _LAKEHOUSE_STORAGE_INFO_TAG_SIZE;
        {
            // Example: a nested size of 200 needs a 2-byte varint prefix, giving 1 + 2 + 200 = 203
            // bytes.
            final int messageSize = lakehouseStorageInfo.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(messageSize);
            _size += messageSize;
        }

        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        if (hasLakehouseStorageInfo()) {
            // Zero-copy bytes come only from the nested message; this wrapper adds none itself.
            _size += lakehouseStorageInfo.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();

        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _LAKEHOUSE_STORAGE_INFO_TAG:
                    // read field
                    _bitField0 |= _LAKEHOUSE_STORAGE_INFO_MASK;
                    // parse the nested message
                    final int lakehouseStorageInfoSize = ProtoCodecUtils.readVarInt(_buffer);
                    // The nested parse is bounded by the length prefix, so it stops at the end of
                    // its own bytes and this loop resumes after them.
                    setLakehouseStorageInfo().parseFrom(_buffer, lakehouseStorageInfoSize);
                    break;
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    break;
            }
        }
        checkRequiredFields();
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Throws an {@code IllegalStateException} if some required fields are missing
     */
    private void checkRequiredFields() {
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    /**
     * Cleanup internal states
     */
    public DescribeLakeStorageResponse clear() {
        // field lakehouse_storage_info
        if (hasLakehouseStorageInfo()) {
            // Clears nested contents before the presence bit is reset, since
            // hasLakehouseStorageInfo depends on that bit.
            lakehouseStorageInfo.clear();
        }

        this._parsedBuffer = null;
        this._cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    /**
     * Copies all the field values, bit fields from a DescribeLakeStorageResponse instance
     */
    public DescribeLakeStorageResponse copyFrom(DescribeLakeStorageResponse _other) {
        this._cachedSize = -1;
        // copy the fields if necessary
        if (_other.hasLakehouseStorageInfo()) {
            // Copies the contents into this message's own nested instance rather than sharing the
            // other's object.
            setLakehouseStorageInfo().copyFrom(_other.lakehouseStorageInfo);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        final ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    /* Cached size, invalidated by the setters and clear() */
    private int _cachedSize = -1;
    /* Parsed buffer, keeps the underlying buffer of the last parse */
    private ByteBuf _parsedBuffer;
}
