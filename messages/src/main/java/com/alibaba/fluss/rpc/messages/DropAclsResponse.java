/*
 * Holds a repeated list of PbDropAclsFilterResult entries and converts it to and from protobuf
 * wire format in Netty ByteBufs. The backing list may hold more objects than are live: a count
 * field decides which ones, and every getter, writer and size method walks only up to it. Each
 * entry's totalSize supplies its own length prefix and feeds the message total, which is cached
 * until an add, clear, copy or parse marks it stale. Parsing starts from an empty message and
 * keeps the source buffer reference until the next clear.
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
 * drop acls response
 */
public final class DropAclsResponse implements ApiMessage {
    // repeated
    private List<PbDropAclsFilterResult> filterResults = null;
    /**
     * Entries at index count and above are stale; getFilterResultAt and getFilterResultsList never
     * expose them.
     */
    private int _filterResultsCount = 0;

    private static final int _FILTER_RESULTS_FIELD_NUMBER = 1;
    private static final int _FILTER_RESULTS_TAG = 10;
    /**
     * Tag 10 is below 128, so it encodes in one byte and this is 1.
     */
    private static final int _FILTER_RESULTS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_FILTER_RESULTS_TAG);

    private int _bitField0;

    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    public DropAclsResponse() {
    }

    

    // getters
    
    /**
     * Returns the number of filterResults
     *
     */
    public int getFilterResultsCount() {
        return _filterResultsCount;
    }

    

    /**
     * Gets filterResults at the list position
     *
     */
    public PbDropAclsFilterResult getFilterResultAt(int idx) {
        if (idx < 0 || idx >= _filterResultsCount) {
            throw new IndexOutOfBoundsException("Index "
                    + idx + " is out of the list size ("
                    + _filterResultsCount + ") for field 'filter_results'");
        }
        return filterResults.get(idx);
    }

    /**
     * Returns filterResults as a list
     */
    public List<PbDropAclsFilterResult> getFilterResultsList() {
        if (_filterResultsCount == 0) {
            return Collections.emptyList();
        }
        // A subList view cut at the live count, not a copy, so stale slots stay hidden.
        return filterResults.subList(0, _filterResultsCount);
    }

    
    /**
     * Adds a new element to filterResults
     */
    public PbDropAclsFilterResult addFilterResult() {
        return addFilterResult(new PbDropAclsFilterResult());
    }

    private PbDropAclsFilterResult addFilterResult(PbDropAclsFilterResult filterResult) {
        if (filterResults == null) {
            filterResults = new ArrayList<>();
        }
        // Equal size and count means no stale slot is free, so the list grows; otherwise the stale
        // slot at index count is replaced by the new object.
        if (filterResults.size() == _filterResultsCount) {
            filterResults.add(filterResult);
        } else {
            filterResults.set(_filterResultsCount, filterResult);
        }
        
        _cachedSize = -1;
        // Returns the element just stored at the old count, then moves the count past it.
        return filterResults.get(_filterResultsCount++);
    }

    public DropAclsResponse addAllFilterResults(Collection<PbDropAclsFilterResult> filterResults) {
        if (this.filterResults == null) {
            if (filterResults instanceof ArrayList<?>) {
                this.filterResults = (ArrayList<PbDropAclsFilterResult>) filterResults;
                _filterResultsCount = filterResults.size();
                
                _cachedSize = -1;
                return this;
            }
            this.filterResults = new ArrayList<>(filterResults.size());
        }
        
        // Elements are appended one by one after the current live entries, taking over stale slots
        // first.
        for (PbDropAclsFilterResult _o : filterResults) {
            addFilterResult(_o);
        }

        return this;
    }
    
    /**
     * Clears all element from filterResults.
     *
     */
    public DropAclsResponse clearFilterResults() {
        // Elements are cleared and left in the list; the count reset hides them, and later adds
        // take their places.
        for (int i = 0; i < _filterResultsCount; i++) {
            filterResults.get(i).clear();
        }
        _filterResultsCount = 0;
        _cachedSize = -1;
        return this;
    }

    

    @Override
    public int writeTo(ByteBuf _b) {
        // Bytes written are measured as the writer index advance, so the result is right even if
        // the buffer already held data.
        int _writeIdx = _b.writerIndex();
        WritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        
        // write filter_results
        for (int i = 0; i < _filterResultsCount; i++) {
            PbDropAclsFilterResult _item = filterResults.get(i);
            _w.writeVarInt(_FILTER_RESULTS_TAG);
            // The length prefix must equal what the entry's writeTo emits, or a reader would
            // misplace the next tag.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // -1 means stale; an entry whose totalSize is 0 adds 1 tag byte + 1 length byte = 2 to the
        // total.
        if (_cachedSize > -1) {
            return _cachedSize;
        }
        
        int _size = 0;
        
        // compute size of filter_results
        for (int i = 0; i < _filterResultsCount; i++) {
            PbDropAclsFilterResult _item = filterResults.get(i);
            _size += _FILTER_RESULTS_TAG_SIZE;
            int MsgsizeFilterResults = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeFilterResults) + MsgsizeFilterResults;
            
        }
        
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Only entries contribute; the message adds nothing zero-copy of its own.
        int _size = 0;
            
        // zero-copy size of filter_results
        for (int i = 0; i < _filterResultsCount; i++) {
            PbDropAclsFilterResult _item = filterResults.get(i);
            _size += _item.zeroCopySize();
        }
        
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Starting from clear makes parsing replace any earlier contents instead of merging with
        // them.
        clear();
        
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                
                // parse filter_results
                case _FILTER_RESULTS_TAG:
                    int _filterResultsSize = ProtoCodecUtils.readVarInt(_buffer);
                    // A new entry is added first and then parsed from the buffer, given the length
                    // read just before.
                    addFilterResult().parseFrom(_buffer, _filterResultsSize);
                    break;
                default:
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
            }
        }
        
        // The source buffer stays referenced until clear drops it.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // Every field is decoded inside parseFrom; nothing is deferred.
        return false;
    }

    public DropAclsResponse clear() {
        
        for (int i = 0; i < _filterResultsCount; i++) {
            filterResults.get(i).clear();
        }
        _filterResultsCount = 0;
        
        
        _parsedBuffer = null;
        _cachedSize = -1;

        _bitField0 = 0;
        return this;
    }

    public DropAclsResponse copyFrom(DropAclsResponse _other) {
        // Appends copies of the other message's entries, made by each entry's own copyFrom, after
        // those already live; it does not clear first.
        _cachedSize = -1;
        
        // copy _filterResults
        for (int i = 0; i < _other.getFilterResultsCount(); i++) {
            addFilterResult().copyFrom(_other.getFilterResultAt(i));
        }
        
        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        // The wrapped array is sized by totalSize and the writer index starts at 0, so the write
        // fills it exactly.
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
