/*
 * Holds a repeated list of PbAclInfo entries and encodes it to, and decodes it from, the protobuf
 * wire format through ProtoCodecUtils. Only the first aclsCount slots of the backing list are
 * live. Clearing resets the count but keeps the entries, so later adds overwrite those slots
 * instead of allocating new ones. totalSize caches its result in cachedSize, and every mutator
 * resets that to -1. parseFrom clears the message first, then adds one entry per acl tag and skips
 * other tags.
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

/** message ListAclsResponse { repeated PbAclInfo acl = 1; } */
public final class ListAclsResponse implements ApiMessage {
    /**
     * Backing storage that may hold more entries than aclsCount; entries at indexes at or beyond
     * aclsCount are cleared leftovers kept for reuse.
     */
    private List<PbAclInfo> acls = null;
    private int aclsCount = 0;

    public int getAclsCount() {
        return aclsCount;
    }

    public PbAclInfo getAclAt(int idx) {
        if (idx < 0 || idx >= aclsCount) {
            throw new IndexOutOfBoundsException(
                    "Index " + idx + " is out of the list size (" + aclsCount + ") for field 'acl'");
        }
        return acls.get(idx);
    }

    public List<PbAclInfo> getAclsList() {
        if (aclsCount == 0) {
            return Collections.emptyList();
        }
        // Returns a view limited to the live prefix, so leftover entries past aclsCount stay
        // hidden; the view is backed by the list, not a copy.
        return acls.subList(0, aclsCount);
    }

    public PbAclInfo addAcl() {
        return addAcl(new PbAclInfo());
    }

    private PbAclInfo addAcl(PbAclInfo acl) {
        if (acls == null) {
            acls = new ArrayList<>();
        }

        // A leftover slot at aclsCount is overwritten in place; otherwise the list grows. Example:
        // after three adds and clearAcl, the next add sets index 0 and the count becomes 1.
        if (aclsCount < acls.size()) {
            acls.set(aclsCount, acl);
        } else {
            acls.add(acl);
        }
        this.cachedSize = -1;

        // The new element replaces any stale entry at index aclsCount.
        return acls.get(aclsCount++);
    }

    public ListAclsResponse addAllAcls(Collection<PbAclInfo> acls) {
        if (this.acls == null) {
            // While no list exists yet, an ArrayList argument becomes the backing list itself, so
            // later changes through either reference affect both.
            if (acls instanceof ArrayList) {
                this.acls = (ArrayList<PbAclInfo>) acls;
                aclsCount = acls.size();
                this.cachedSize = -1;

                return this;
            } else {
                // Other collections, and any call made after the list exists, are added entry by
                // entry through addAcl.
                this.acls = new ArrayList<>(acls.size());
            }
        }

        for (PbAclInfo other : acls) {
            addAcl(other);
        }

        return this;
    }

    public ListAclsResponse clearAcl() {
        for (int i = 0; i < aclsCount; i++) {
            // Entries are cleared but stay in the list; later adds replace them.
            acls.get(i).clear();
        }
        aclsCount = 0;
        this.cachedSize = -1;

        return this;
    }

    private static final int ACL_FIELD_NUMBER = 1;

    /**
     * Field number 1 shifted left three bits, combined with wire type 2 (length-delimited): 1<<3 |
     * 2 = 10, which fits in one varint byte.
     */
    private static final int ACL_TAG = 10;

    private static final int ACL_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(ACL_TAG);

    private static final int REQUIRED_FIELDS_MASK0 = 0x0;

    private int bitField0;

    @Override
    public int writeTo(ByteBuf buffer) {
        int writeIdx = buffer.writerIndex();
        ByteBufWritableOutput writer = new ByteBufWritableOutput(buffer);
        writeTo(writer);
        return buffer.writerIndex() - writeIdx;
    }

    @Override
    public void writeTo(WritableOutput writer) {
        // Write acl (field number = 1).
        for (int i = 0; i < aclsCount; i++) {
            PbAclInfo item = acls.get(i);
            // Each entry is written as its tag, then its length as a varint, then its body.
            writer.writeVarInt(ACL_TAG);
            writer.writeVarInt(item.totalSize());
            item.writeTo(writer);
        }
    }

    @Override
    public int totalSize() {
        // -1 marks the cache as stale; any non-negative value, including 0 for an empty list, is
        // returned as is.
        if (cachedSize > -1) {
            return cachedSize;
        }

        int size = 0;
        // Compute size for acl (field number = 1).
        for (int i = 0; i < aclsCount; i++) {
            PbAclInfo item = acls.get(i);
            size += ACL_TAG_SIZE;
            int msgSize = item.totalSize();
            // Example: a 5-byte entry adds 1 tag byte + 1 length byte + 5 = 7.
            size += ProtoCodecUtils.computeVarIntSize(msgSize) + msgSize;
        }

        cachedSize = size;
        return size;
    }

    @Override
    public int zeroCopySize() {
        int size = 0;
        // Compute zero copy size for acl (field number = 1).
        for (int i = 0; i < aclsCount; i++) {
            PbAclInfo item = acls.get(i);
            size += item.zeroCopySize();
        }

        return size;
    }

    @Override
    public void parseFrom(ByteBuf buffer, int size) {
        clear();

        // Parsing stops at endIdx, so bytes after this message in the buffer are left unread.
        int endIdx = buffer.readerIndex() + size;
        while (buffer.readerIndex() < endIdx) {
            int tag = ProtoCodecUtils.readVarInt(buffer);
            switch (tag) {
                case ACL_TAG:
                    {
                        // Parse acl (field number = 1).
                        int length = ProtoCodecUtils.readVarInt(buffer);
                        // addAcl reuses a cleared slot when one exists, and the entry then parses
                        // exactly length bytes.
                        addAcl().parseFrom(buffer, length);
                        break;
                    }
                default:
                    {
                        ProtoCodecUtils.skipUnknownField(tag, buffer);
                    }
            }
        }

        parsedBuffer = buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        return false;
    }

    public ListAclsResponse clear() {
        // Clear acl (field number = 1).
        for (int i = 0; i < aclsCount; i++) {
            acls.get(i).clear();
        }
        aclsCount = 0;
        parsedBuffer = null;
        cachedSize = -1;
        this.bitField0 = 0;

        return this;
    }

    public ListAclsResponse copyFrom(ListAclsResponse other) {
        this.cachedSize = -1;
        // Copy acl (field number = 1).
        for (int i = 0; i < other.getAclsCount(); i++) {
            // Copies are appended after any entries already present, because this message is not
            // cleared first.
            addAcl().copyFrom(other.getAclAt(i));
        }

        return this;
    }

    @Override
    public byte[] toByteArray() {
        byte[] result = new byte[totalSize()];
        // The array is sized by totalSize, and the writer index is set to 0 so writeTo fills it
        // from the start.
        ByteBuf buf = Unpooled.wrappedBuffer(result).writerIndex(0);
        writeTo(buf);

        return result;
    }

    @Override
    public void parseFrom(byte[] buf) {
        ByteBuf wrapped = Unpooled.wrappedBuffer(buf);
        parseFrom(wrapped, wrapped.readableBytes());
    }

    private int cachedSize = -1;

    private ByteBuf parsedBuffer;
}
