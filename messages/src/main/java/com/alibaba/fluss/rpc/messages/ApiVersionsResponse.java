/*
 * Holds a repeated list of PbApiVersion entries and encodes it in protobuf wire format, writing
 * each entry as tag 10 (field 1, length-delimited), then a varint length, then the entry's own
 * bytes. Entries live in a backing list whose first _apiVersionsCount slots are live. Clearing
 * only resets that count, so later adds overwrite old slots instead of growing the list.
 * _cachedSize memoizes totalSize, and every mutator resets it to -1. toByteArray sizes its array
 * from totalSize before writing, and parseFrom clears the message before it appends decoded
 * entries.
 */
package com.alibaba.fluss.rpc.messages;

import java.util.Collection;
import java.util.List;

/** Api message of the api versions response. */
public final class ApiVersionsResponse implements ApiMessage {

    /**
     * Backing store, created on the first add; slots at or beyond _apiVersionsCount are leftovers
     * from before a clear and are not part of the message.
     */
    private List<PbApiVersion> apiVersions = null;
    /**
     * Number of live entries; every read, write and size loop stops here rather than at the list
     * size.
     */
    private int _apiVersionsCount = 0;
    private static final int _API_VERSIONS_FIELD_NUMBER = 1;
    private static final int _API_VERSIONS_TAG = 10;
    /**
     * Bytes the tag takes as a varint; 10 is below 128, so this is 1.
     */
    private static final int _API_VERSIONS_TAG_SIZE =
            com.alibaba.fluss.utils.ProtoCodecUtils.computeVarIntSize(_API_VERSIONS_TAG);

    public ApiVersionsResponse() {}

    /** Gets the number of repeated property 'api_versions'. */
    public int getApiVersionsCount() {
        return _apiVersionsCount;
    }

    /** Gets the repeated component 'api_versions' at the given index. */
    public PbApiVersion getApiVersionAt(int idx) {
        // Bounds are checked against the live count, so an index into a stale slot past the count
        // throws even though the list still holds an object there.
        if (idx >= 0 && idx < _apiVersionsCount) {
            return apiVersions.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index "
                        + idx
                        + " is out of the list size ("
                        + _apiVersionsCount
                        + ") for field 'api_versions'");
    }

    /**
     * Gets the list for repeated property 'api_versions'.
     *
     * <p>The returned list represents the current size of the list.
     */
    public java.util.List<PbApiVersion> getApiVersionsList() {
        if (_apiVersionsCount == 0) {
            return java.util.Collections.emptyList();
        }
        // A view over the live prefix only, so stale slots left by a clear stay hidden.
        return apiVersions.subList(0, _apiVersionsCount);
    }

    /** Adds a new element to repeated field 'api_versions', and returns the added element. */
    public PbApiVersion addApiVersion() {
        return addApiVersion(new PbApiVersion());
    }

    /** Adds the given element to repeated field 'api_versions'. */
    private PbApiVersion addApiVersion(PbApiVersion apiVersion) {
        if (apiVersions == null) {
            apiVersions = new java.util.ArrayList<>();
        }
        // After a clear the list keeps its old length, and reusing the slot at the count stops it
        // from growing on every reuse. Example: list size 3 and count 0 after a clear, so the next
        // add sets slot 0 and the count becomes 1.
        if (_apiVersionsCount < apiVersions.size()) {
            apiVersions.set(_apiVersionsCount, apiVersion);
        } else {
            apiVersions.add(apiVersion);
        }
        _cachedSize = -1;
        // Returns the element just stored at the old count and then advances the count.
        return apiVersions.get(_apiVersionsCount++);
    }

    /** Sets the data of repeated field 'api_versions' in bulk. */
    public ApiVersionsResponse addAllApiVersions(Collection<PbApiVersion> apiVersions) {
        if (this.apiVersions == null) {
            // An ArrayList argument becomes the backing list itself instead of being copied, and
            // the count jumps to its size; other collections are appended element by element.
            if (apiVersions instanceof java.util.ArrayList) {
                this.apiVersions = (java.util.ArrayList<PbApiVersion>) apiVersions;
                this._apiVersionsCount = apiVersions.size();
                _cachedSize = -1;
                return this;
            }
            // Presized so the per-element adds below do not resize it.
            this.apiVersions = new java.util.ArrayList<>(apiVersions.size());
        }
        for (PbApiVersion _o : apiVersions) {
            addApiVersion(_o);
        }
        return this;
    }

    /** Clears the existing data of the repeated field 'api_versions'. */
    public ApiVersionsResponse clearApiVersions() {
        // Entries up to the count are cleared but stay in the list for slot reuse.
        for (int i = 0; i < _apiVersionsCount; i++) {
            apiVersions.get(i).clear();
        }
        _apiVersionsCount = 0;
        _cachedSize = -1;
        return this;
    }

    private int _bitField0;
    /**
     * Zero because the message has no required fields, so _bitField0 matters only to clear.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0;

    @Override
    public int writeTo(com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        com.alibaba.fluss.record.send.ByteBufWritableOutput _w =
                new com.alibaba.fluss.record.send.ByteBufWritableOutput(_b);
        writeTo(_w);
        // Bytes written, measured as how far the writer index advanced.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(com.alibaba.fluss.record.send.WritableOutput _w) {
        for (int i = 0; i < _apiVersionsCount; i++) {
            PbApiVersion _item = apiVersions.get(i);
            _w.writeVarInt(_API_VERSIONS_TAG);
            // The length prefix comes from the entry's totalSize, so it must agree with what the
            // entry's writeTo emits.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // -1 means no valid cached size; any value of 0 or more is reused as is.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        for (int i = 0; i < _apiVersionsCount; i++) {
            PbApiVersion _item = apiVersions.get(i);
            _size += _API_VERSIONS_TAG_SIZE;
            int MsgsizeApiVersions = _item.totalSize();
            // Each entry costs its tag size plus the varint of its length plus the length itself,
            // so an entry of 5 bytes adds 1 + 1 + 5 = 7.
            _size += com.alibaba.fluss.utils.ProtoCodecUtils.computeVarIntSize(MsgsizeApiVersions)
                    + MsgsizeApiVersions;
        }
        this._cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        for (int i = 0; i < _apiVersionsCount; i++) {
            PbApiVersion _item = apiVersions.get(i);
            // Sums the entries' own zero-copy sizes; the outer message adds none.
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf _buffer, int _size) {
        clear();
        // _size bounds this message within a buffer that may hold more, so the loop stops at
        // readerIndex + _size.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = com.alibaba.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _API_VERSIONS_TAG:
                    {
                        int _apiVersionsSize =
                                com.alibaba.fluss.utils.ProtoCodecUtils.readVarInt(_buffer);
                        // addApiVersion() places a new entry, which then reads exactly as many
                        // bytes as its length prefix gives.
                        addApiVersion().parseFrom(_buffer, _apiVersionsSize);
                        break;
                    }
                default:
                    {
                        // Unknown tags are skipped, so fields this class does not know do not stop
                        // parsing.
                        com.alibaba.fluss.utils.ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // The buffer is kept after parsing; clear drops it.
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public ApiVersionsResponse clear() {
        for (int i = 0; i < _apiVersionsCount; i++) {
            apiVersions.get(i).clear();
        }
        _apiVersionsCount = 0;
        this._parsedBuffer = null;
        this._cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copy from _other ApiVersionsResponse; make sure call target message clear() method before
     * copying if needed.
     */
    public ApiVersionsResponse copyFrom(ApiVersionsResponse _other) {
        _cachedSize = -1;

        for (int i = 0; i < _other.getApiVersionsCount(); i++) {
            // Each source entry is copied into a new element appended after any existing ones.
            addApiVersion().copyFrom(_other.getApiVersionAt(i));
        }
        return this;
    }

    /** Converts this api message to byte array. */
    @Override
    public byte[] toByteArray() {
        byte[] bytes = new byte[totalSize()];
        com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf buf =
                com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled.wrappedBuffer(bytes)
                        .writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    /** Decode the given byte array to this api message. */
    @Override
    public void parseFrom(byte[] bytes) {
        com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf buf =
                com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled.wrappedBuffer(bytes);
        // readableBytes covers the whole array, so all of it is parsed as one message.
        parseFrom(buf, buf.readableBytes());
    }

    /**
     * -1 marks the size as unknown until totalSize computes it.
     */
    private int _cachedSize = -1;
    private com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf _parsedBuffer;
}
