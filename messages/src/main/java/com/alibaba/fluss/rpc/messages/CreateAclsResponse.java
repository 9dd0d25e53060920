/*
 * Carries a repeated list of PbCreateAclRespInfo results in protobuf wire format. Each result is
 * encoded under field 1 as a length-prefixed nested message. The list is reused across clears:
 * _aclResCount counts the live prefix, and addAclRe appends or overwrites at that position. The
 * getters and the encoder stop at the count. totalSize adds up tag, length varint and nested size
 * per entry and caches the sum in _cachedSize until an add or clear resets it. parseFrom clears
 * the message, then builds one nested entry for each field-1 tag it meets and skips other tags.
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

/** response for create acls. */
public final class CreateAclsResponse implements ApiMessage {
    public CreateAclsResponse() {
    }

    /**
     * Created on first add. After a clear, elements past _aclResCount remain as stale slots.
     */
    private List<PbCreateAclRespInfo> aclRes = null;
    /**
     * Live entry count; only indexes below it are read, written or encoded.
     */
    private int _aclResCount = 0;
    private static final int _ACL_RES_FIELD_NUMBER = 1;
    /**
     * Field 1, length-delimited: (1 << 3) | 2 = 10.
     */
    private static final int _ACL_RES_TAG = 10;
    private static final int _ACL_RES_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ACL_RES_TAG);
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;
    public int getAclResCount() {
        return _aclResCount;
    }
    public PbCreateAclRespInfo getAclReAt(int idx) {
        // Indexes at or past the live count throw, even if a stale element sits there.
        if (idx < 0 || idx >= _aclResCount) {
            throw new IndexOutOfBoundsException(
                            "Index "
                                    + idx
                                    + " is out of the list size ("
                                    + _aclResCount
                                    + ") for field 'aclRes'");
        }

        return aclRes.get(idx);
    }
    public List<PbCreateAclRespInfo> getAclResList() {
        if (_aclResCount == 0) {
            // Returned when nothing is live, including when the list was never allocated.
            return Collections.emptyList();
        }

        // A subList view, so edits through it change this message's entries.
        return aclRes.subList(0, _aclResCount);
    }
    public PbCreateAclRespInfo addAclRe() {
        // The caller fills the returned entry directly, since it is the stored object.
        return addAclRe(new PbCreateAclRespInfo());
    }

    private PbCreateAclRespInfo addAclRe(PbCreateAclRespInfo aclRe) {
        if (aclRes == null) {
            aclRes = new ArrayList<>();
        }
        // Example: with 2 stale elements and a count of 0, the first add replaces index 0 and the
        // second replaces index 1.
        if (aclRes.size() == _aclResCount) {
            aclRes.add(aclRe);
        } else {
            aclRes.set(_aclResCount, aclRe);
        }
        _cachedSize = -1;
        // The new entry is placed at the count position, replacing any stale entry there.
        return aclRes.get(_aclResCount++);
    }

    public CreateAclsResponse addAllAclRes(Collection<PbCreateAclRespInfo> aclRes) {
        if (this.aclRes == null) {
            if (aclRes instanceof ArrayList) {
                // An ArrayList argument becomes the backing list without a copy, but only while no
                // list exists yet; the caller and this message then share it.
                this.aclRes = (ArrayList) aclRes;
                _aclResCount = aclRes.size();
                _cachedSize = -1;
                return this;
            } else {
                // Any other collection is copied entry by entry into a list presized to its
                // length.
                this.aclRes = new ArrayList<>(aclRes.size());
            }
        }
        // Entries are appended after the current live prefix.
        for (PbCreateAclRespInfo _o : aclRes) {
            addAclRe(_o);
        }
        return this;
    }
    public CreateAclsResponse clearAclRes() {
        for (int i = 0; i < _aclResCount; i++) {
            PbCreateAclRespInfo _item = aclRes.get(i);
            // Entries are reset and hidden by zeroing the count. The cached size is reset.
            _item.clear();
        }
        _aclResCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b) {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }
    @Override
    public void writeTo(WritableOutput _w) {
        // Each result is written as tag, then nested size, then nested bytes. The size prefix is
        // recomputed per entry here.
        for (int i = 0; i < _aclResCount; i++) {
            PbCreateAclRespInfo _item = aclRes.get(i);
            _w.writeVarInt(_ACL_RES_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        for (int i = 0; i < _aclResCount; i++) {
            PbCreateAclRespInfo _item = aclRes.get(i);
            _size += _ACL_RES_TAG_SIZE;
            // Example: a 7-byte entry adds 1 tag byte + 1 length byte + 7 = 9 bytes.
            int MsgsizeAclRes = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeAclRes)
                            + MsgsizeAclRes;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Totals the entries' own zero-copy sizes on every call, without caching.
        for (int i = 0; i < _aclResCount; i++) {
            PbCreateAclRespInfo _item = aclRes.get(i);
            _size += _item.zeroCopySize();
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
                case _ACL_RES_TAG:
                    {
                        // The varint length limits how far the new entry's parseFrom reads.
                        int _aclResSize = ProtoCodecUtils.readVarInt(_buffer);
                        addAclRe().parseFrom(_buffer, _aclResSize);
                        break;
                    }
                default:
                    {
                        // Tags other than field 1 are skipped, so newer fields do not break
                        // decoding.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        // No required fields exist, so there is no completeness check after the loop.
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Does what clearAclRes does and also resets the presence bits and the parsed buffer.
     */
    public CreateAclsResponse clear() {
        for (int i = 0; i < _aclResCount; i++) {
            PbCreateAclRespInfo _item = aclRes.get(i);
            _item.clear();
        }
        _aclResCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Copies are added after any entries already here; call clear first to replace them. Each
     * entry is copied into a fresh PbCreateAclRespInfo.
     */
    public CreateAclsResponse copyFrom(CreateAclsResponse _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getAclResCount(); i++) {
            addAclRe().copyFrom(_other.getAclReAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize fixes the array length, and the writer index is set to 0 so encoding starts at
        // the first byte.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The full array is treated as a single message.
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
