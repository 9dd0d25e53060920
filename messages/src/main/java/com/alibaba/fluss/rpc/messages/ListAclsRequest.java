package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

/** @generated */
@SuppressWarnings("unchecked")
public final class ListAclsRequest implements ApiMessage {
    private PbAclFilter aclFilter;

    private static final int _ACL_FILTER_FIELD_NUMBER = 1;

    private static final int _ACL_FILTER_TAG = ((_ACL_FILTER_FIELD_NUMBER << 3) | 2);

    /**
     * required acl_filter
     *
     * @return whether the acl_filter field is set
     */
    public boolean hasAclFilter() {
        return (_bitField0 & _ACL_FILTER_MASK) != 0;
    }

    /**
     * required acl_filter
     *
     * @return the value of the acl_filter field
     */
    public PbAclFilter getAclFilter() {
        if (!hasAclFilter()) {
            throw new IllegalStateException("Field 'acl_filter' is not set");
        }
        return aclFilter;
    }

    /**
     * create if not exist
     *
     * @return the value of the acl_filter field
     */
    public PbAclFilter setAclFilter() {
        if (aclFilter == null) {
            aclFilter = new PbAclFilter();
        }
        _bitField0 |= _ACL_FILTER_MASK;
        _cachedSize = -1;
        return aclFilter;
    }

    /**
     * required acl_filter
     *
     * @param value the value to set
     */
    public ListAclsRequest setAclFilter(PbAclFilter value) {
        this.aclFilter = value;
        _bitField0 |= _ACL_FILTER_MASK;
        _cachedSize = -1;
        return this;
    }

    /** Marks the field as not set. */
    public ListAclsRequest clearAclFilter() {
        if (hasAclFilter()) {
            aclFilter.clear();
        }
        _bitField0 &= ~_ACL_FILTER_MASK;
        return this;
    }

    private static final int _ACL_FILTER_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ACL_FILTER_TAG);

    private static final int _ACL_FILTER_MASK = 0x1;

    private static final int _REQUIRED_FIELDS_MASK0 = 0x1;

    private int _bitField0;

    /**
     * @return the serialized size
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    /**
     * @param _w the output to write to
     */
    @Override
    public void writeTo(WritableOutput _w) {
        checkRequiredFields();
        _w.writeVarInt(_ACL_FILTER_TAG);
        _w.writeVarInt(aclFilter.totalSize());
        aclFilter.writeTo(_w);
    }

    /**
     * @return the size of the serialized form
     */
    @Override
    public int totalSize() {
        checkRequiredFields();
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        int _size = 0;
        _size += _ACL_FILTER_TAG_SIZE;
        final int MsgsizeAclFilter = aclFilter.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeAclFilter) + MsgsizeAclFilter;
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        if (hasAclFilter()) {
            _size += aclFilter.zeroCopySize();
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
                case _ACL_FILTER_TAG:
                    {
                        _bitField0 |= _ACL_FILTER_MASK;
                        final int aclFilterSize = ProtoCodecUtils.readVarInt(_buffer);
                        setAclFilter().parseFrom(_buffer, aclFilterSize);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        checkRequiredFields();
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    private void checkRequiredFields() {
        int _missing = _REQUIRED_FIELDS_MASK0 & ~_bitField0;
        if (_missing != 0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public ListAclsRequest clear() {
        if (hasAclFilter()) {
            aclFilter.clear();
        }
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public ListAclsRequest copyFrom(ListAclsRequest _other) {
        _cachedSize = -1;
        if (_other.hasAclFilter()) {
            setAclFilter().copyFrom(_other.aclFilter);
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] b = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(b).writerIndex(0);
        writeTo(buf);
        return b;
    }

    @Override
    public void parseFrom(byte[] b) {
        ByteBuf buf = Unpooled.wrappedBuffer(b);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;

    private ByteBuf _parsedBuffer;
}
