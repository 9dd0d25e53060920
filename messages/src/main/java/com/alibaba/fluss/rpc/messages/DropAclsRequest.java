/*
 * Encodes and decodes a protobuf-format message whose only field is a repeated list of PbAclFilter
 * entries, read from and written to Netty ByteBufs. Entries sit at the front of a backing list,
 * and a separate count marks how many are live, so the clear methods can reset the count and later
 * adds overwrite the old slots. totalSize caches the encoded length until an add, clear, copy or
 * parse resets it to -1, and toByteArray uses it to size its array. parseFrom clears first, then
 * reads tag, length and entry until the given byte count is used up.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * drop acls request
 */
public final class DropAclsRequest implements ApiMessage {
    // repeated
    private List<PbAclFilter> aclFilters = null;
    /**
     * Live entries; slots past this index are leftovers from a clear and are ignored by every
     * reader of the list.
     */
    private int _aclFiltersCount = 0;

    private static final int _ACL_FILTER_FIELD_NUMBER = 1;
    /**
     * (1 << 3) | 2 = 10, field 1 with the length-delimited wire type, so each entry goes out as
     * tag, varint length, then its bytes.
     */
    private static final int _ACL_FILTER_TAG = 10;
    private static final int _ACL_FILTER_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ACL_FILTER_TAG);

    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    public DropAclsRequest() {
    }

    // getters
    
    /**
     * Returns the number of acl_filters
     *
     */
    public int getAclFiltersCount() {
        return _aclFiltersCount;
    }

    

    /**
     * Gets acl_filter at the list position
     *
     */
    public PbAclFilter getAclFilterAt(int idx) {
        // Checked against the live count, not the list size, so stale slots are never returned.
        if (idx < 0 || idx >= _aclFiltersCount) {
            throw new IndexOutOfBoundsException("Index "
                    + idx + " is out of the list size ("
                    + _aclFiltersCount + ") for field 'acl_filter'");
        }
        return aclFilters.get(idx);
    }

    /**
     * Returns acl_filter as a list
     */
    public List<PbAclFilter> getAclFiltersList() {
        if (_aclFiltersCount == 0) {
            return Collections.emptyList();
        }
        return aclFilters.subList(0, _aclFiltersCount);
    }

    
    /**
     * Adds a new element to acl_filter
     */
    public PbAclFilter addAclFilter() {
        return addAclFilter(new PbAclFilter());
    }

    /**
     * Writes into slot count, overwriting a stale slot if one is there, else appending; after
     * three adds and a clear, size is 3 and count 0, so the next add sets slot 0.
     */
    private PbAclFilter addAclFilter(PbAclFilter aclFilter) {
        if (aclFilters == null) {
            aclFilters = new ArrayList<>();
        }
        if (aclFilters.size() > _aclFiltersCount) {
            aclFilters.set(_aclFiltersCount, aclFilter);
        } else {
            aclFilters.add(aclFilter);
        }
        
        _cachedSize = -1;
        return aclFilters.get(_aclFiltersCount++);
    }

    public DropAclsRequest addAllAclFilters(Collection<PbAclFilter> aclFilters) {
        if (this.aclFilters == null) {
            if (aclFilters instanceof ArrayList<?>) {
                // With no list yet, an ArrayList argument is adopted as the backing list without
                // copying, and all its elements become live.
                this.aclFilters = (ArrayList<PbAclFilter>) aclFilters;
                _aclFiltersCount = aclFilters.size();
                
                _cachedSize = -1;
                return this;
            }
            this.aclFilters = new ArrayList<>(aclFilters.size());
        }
        
        for (PbAclFilter _o : aclFilters) {
            addAclFilter(_o);
        }

        return this;
    }
    
    /**
     * Clears all element from acl_filter.
     *
     */
    public DropAclsRequest clearAclFilter() {
        // Elements are cleared and left in the list; the count reset hides them, and later adds
        // take their places.
        for (int i = 0; i < _aclFiltersCount; i++) {
            aclFilters.get(i).clear();
        }
        _aclFiltersCount = 0;
        _cachedSize = -1;
        return this;
    }

    

    /**
     * Returns the bytes added, measured from the writer index before and after the write.
     */
    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        WritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        
        // write acl_filter
        for (int i = 0; i < _aclFiltersCount; i++) {
            PbAclFilter _item = aclFilters.get(i);
            _w.writeVarInt(_ACL_FILTER_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // For entries of 5 and 200 bytes the total is (1+1+5) + (1+2+200) = 210, since 200 needs a
        // two-byte varint.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        
        int _size = 0;
        
        // compute size of acl_filter
        for (int i = 0; i < _aclFiltersCount; i++) {
            PbAclFilter _item = aclFilters.get(i);
            _size += _ACL_FILTER_TAG_SIZE;
            int MsgsizeAclFilter = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeAclFilter) + MsgsizeAclFilter;
            
        }
        
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
            
        // zero-copy size of acl_filter
        for (int i = 0; i < _aclFiltersCount; i++) {
            PbAclFilter _item = aclFilters.get(i);
            _size += _item.zeroCopySize();
        }
        
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        clear();
        
        // Reading stops at the given byte count past the start, so later bytes in the buffer are
        // left for the caller.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                
                // parse acl_filter
                case _ACL_FILTER_TAG:
                    int _aclFilterSize = ProtoCodecUtils.readVarInt(_buffer);
                    addAclFilter().parseFrom(_buffer, _aclFilterSize);
                    break;
                default:
                    // Tags other than 10 are skipped, so messages with extra fields still parse.
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public DropAclsRequest clear() {
        
        for (int i = 0; i < _aclFiltersCount; i++) {
            aclFilters.get(i).clear();
        }
        _aclFiltersCount = 0;
        
        
        _parsedBuffer = null;
        _cachedSize = -1;

        _bitField0 = 0;
        return this;
    }

    public DropAclsRequest copyFrom(DropAclsRequest _other) {
        // Adds copies of the other message's entries after any already live here; nothing is
        // cleared first.
        _cachedSize = -1;
        
        // copy _aclFilters
        for (int i = 0; i < _other.getAclFiltersCount(); i++) {
            addAclFilter().copyFrom(_other.getAclFilterAt(i));
        }
        
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // wrappedBuffer starts with its writer index at the array's end, so it is reset to 0 for
        // writing from the front.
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
