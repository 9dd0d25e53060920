/*
 * Encodes and decodes a request holding a repeated list of PbAclInfo entries. Each entry is
 * written under field 1 as a length-delimited nested message. The backing ArrayList is reused
 * across clears: _aclsCount marks how many leading entries are live. addAcl either appends or
 * overwrites the slot at that count, and the getters, writeTo and totalSize look only at the first
 * _aclsCount elements. totalSize sums each entry's tag, length varint and nested size, then caches
 * the result. parseFrom clears the list and reads one nested entry per field-1 tag.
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

/** request for create acls. */
public final class CreateAclsRequest implements ApiMessage {
    public CreateAclsRequest() {
    }

    /**
     * Created lazily, and after a clear it may hold more elements than _aclsCount.
     */
    private List<PbAclInfo> acls = null;
    /**
     * Number of live entries; elements at or beyond this index are stale.
     */
    private int _aclsCount = 0;
    private static final int _ACL_FIELD_NUMBER = 1;
    /**
     * Field 1, length-delimited: (1 << 3) | 2 = 10.
     */
    private static final int _ACL_TAG = 10;
    private static final int _ACL_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_ACL_TAG);
    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0;
    public int getAclsCount() {
        return _aclsCount;
    }
    public PbAclInfo getAclAt(int idx) {
        // The bound is the live count, not the backing list size, so stale entries cannot be
        // reached.
        if (idx < 0 || idx >= _aclsCount) {
            throw new IndexOutOfBoundsException(
                            "Index "
                                    + idx
                                    + " is out of the list size ("
                                    + _aclsCount
                                    + ") for field 'acl'");
        }

        return acls.get(idx);
    }
    public List<PbAclInfo> getAclsList() {
        if (_aclsCount == 0) {
            // Also covers the case where the backing list was never created.
            return Collections.emptyList();
        }

        // This is a view onto the backing list, so changes through it reach this message.
        return acls.subList(0, _aclsCount);
    }
    public PbAclInfo addAcl() {
        // The returned entry is the object stored in the list, so the caller fills it in place.
        return addAcl(new PbAclInfo());
    }

    private PbAclInfo addAcl(PbAclInfo acl) {
        if (acls == null) {
            acls = new ArrayList<>();
        }
        // Example: after a clear that left 3 stale entries and a count of 0, the next add
        // overwrites slot 0 instead of appending a fourth element.
        if (acls.size() == _aclsCount) {
            acls.add(acl);
        } else {
            acls.set(_aclsCount, acl);
        }
        _cachedSize = -1;
        // Returns the element at the old count, which is the entry just stored there.
        return acls.get(_aclsCount++);
    }

    public CreateAclsRequest addAllAcls(Collection<PbAclInfo> acls) {
        if (this.acls == null) {
            if (acls instanceof ArrayList) {
                // When no list exists yet, an ArrayList argument is adopted as the backing list
                // without copying, so the caller and this message share it.
                this.acls = (ArrayList) acls;
                _aclsCount = acls.size();
                _cachedSize = -1;
                return this;
            } else {
                // Other collection types are copied entry by entry through addAcl into a presized
                // list.
                this.acls = new ArrayList<>(acls.size());
            }
        }
        // When a backing list already exists, the new entries go after the live ones.
        for (PbAclInfo _o : acls) {
            addAcl(_o);
        }
        return this;
    }
    public CreateAclsRequest clearAcl() {
        for (int i = 0; i < _aclsCount; i++) {
            PbAclInfo _item = acls.get(i);
            // Entries are cleared in place rather than removed.
            _item.clear();
        }
        // Resetting the count hides the entries without shrinking the list.
        _aclsCount = 0;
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
        // Each entry is written as tag, then its nested size, then its bytes. The size prefix must
        // equal what the entry's writeTo emits.
        for (int i = 0; i < _aclsCount; i++) {
            PbAclInfo _item = acls.get(i);
            _w.writeVarInt(_ACL_TAG);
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
        for (int i = 0; i < _aclsCount; i++) {
            PbAclInfo _item = acls.get(i);
            _size += _ACL_TAG_SIZE;
            // Example: a 20-byte entry contributes 1 tag byte + 1 length byte + 20 = 22 bytes.
            int MsgsizeAcl = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeAcl)
                            + MsgsizeAcl;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        int _size = 0;
        // Sums the entries' zero-copy sizes on each call; this value is not cached.
        for (int i = 0; i < _aclsCount; i++) {
            PbAclInfo _item = acls.get(i);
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
                case _ACL_TAG:
                    {
                        // The length prefix bounds the nested parse. addAcl supplies a fresh
                        // entry, appended or placed in a stale slot.
                        int _aclSize = ProtoCodecUtils.readVarInt(_buffer);
                        addAcl().parseFrom(_buffer, _aclSize);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                    }
            }
        }
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    /**
     * Besides emptying the list like clearAcl, this also resets the presence bits and the parsed
     * buffer.
     */
    public CreateAclsRequest clear() {
        for (int i = 0; i < _aclsCount; i++) {
            PbAclInfo _item = acls.get(i);
            _item.clear();
        }
        _aclsCount = 0;
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    /**
     * Entries are appended after this message's existing ones, not substituted for them. Each is
     * copied into a fresh PbAclInfo through its copyFrom.
     */
    public CreateAclsRequest copyFrom(CreateAclsRequest _other) {
        _cachedSize = -1;
        for (int i = 0; i < _other.getAclsCount(); i++) {
            addAcl().copyFrom(_other.getAclAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // The array is sized exactly by totalSize. The writer index is reset to 0 so writeTo fills
        // it from the start.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // The whole array is parsed as one message.
        parseFrom(buf, buf.readableBytes());
    }
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
