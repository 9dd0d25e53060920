/*
 * Holds a repeated list of per-table fetch results and converts it to and from the protobuf wire
 * format. Each entry is written as tag 10, a varint byte length, then the nested message's own
 * bytes. Entries live in a backing list whose first _tablesRespsCount slots are live; adding,
 * clearing and parsing move that count instead of shrinking the list. totalSize caches its result
 * in _cachedSize, and every mutator sets it back to -1 so the next call recomputes. toByteArray
 * sizes its array from totalSize before writing, so sizing and writeTo must agree byte for byte.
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

public final class FetchLogResponse
        implements
            ApiMessage
{
    /**
     * Only indexes below _tablesRespsCount are live; the list stays null until the first add and
     * may be longer than the count after a clear.
     */
    private List<PbFetchLogRespForTable> tablesResps = null;
    private int _tablesRespsCount = 0;
    private static final int _TABLES_RESP_FIELD_NUMBER = 1;
    /**
     * Field number 1 shifted left by three, combined with wire type 2 (length-delimited), gives (1
     * << 3) | 2 = 10.
     */
    private static final int _TABLES_RESP_TAG = 10;
    private static final int _TABLES_RESP_TAG_SIZE =
            ProtoCodecUtils.computeVarIntSize(_TABLES_RESP_TAG);

    public int getTablesRespsCount()
    {
        return _tablesRespsCount;
    }

    public PbFetchLogRespForTable getTablesRespAt(int idx)
    {
        // Checks against the live count rather than the list size, so slots left over from before
        // a clear cannot be reached.
        if (idx >= 0 && idx < _tablesRespsCount)
        {
            return tablesResps.get(idx);
        }
        throw new IndexOutOfBoundsException(
                "Index " + idx + " is out of the list size (" + _tablesRespsCount
                        + ") for field 'tables_resp'");
    }

    public List<PbFetchLogRespForTable> getTablesRespsList()
    {
        if (_tablesRespsCount == 0)
        {
            return Collections.emptyList();
        }
        // Returns a view of the backing list cut at the live count, so it reflects later changes
        // to those slots.
        return tablesResps.subList(0, _tablesRespsCount);
    }

    public PbFetchLogRespForTable addTablesResp()
    {
        return addTablesResp(new PbFetchLogRespForTable());
    }

    private PbFetchLogRespForTable addTablesResp(PbFetchLogRespForTable tablesResp)
    {
        if (tablesResps == null)
        {
            tablesResps = new ArrayList<>();
        }
        // A slot left by an earlier clear is overwritten in place; otherwise the list grows. E.g.
        // after three adds and a clear, the next add sets index 0 and the count becomes 1 while
        // size() stays 3.
        if (_tablesRespsCount < tablesResps.size())
        {
            tablesResps.set(_tablesRespsCount, tablesResp);
        }
        else
        {
            tablesResps.add(tablesResp);
        }
        _cachedSize = -1;
        return tablesResps.get(_tablesRespsCount++);
    }

    @SuppressWarnings("unchecked")
    public FetchLogResponse addAllTablesResps(Collection<PbFetchLogRespForTable> tablesResps)
    {
        if (this.tablesResps == null)
        {
            // With no list yet, an ArrayList argument becomes the backing list itself rather than
            // being copied, so later adds and clears act on the caller's list.
            if (tablesResps instanceof ArrayList)
            {
                this.tablesResps = (ArrayList<PbFetchLogRespForTable>) tablesResps;
                _tablesRespsCount = tablesResps.size();
                _cachedSize = -1;
                return this;
            }
            // Any other collection, or any call once a list exists, has its elements appended one
            // by one through the slot-reusing add.
            this.tablesResps = new ArrayList<>(tablesResps.size());
        }
        for (PbFetchLogRespForTable _o : tablesResps)
        {
            addTablesResp(_o);
        }
        return this;
    }

    /**
     * Elements are cleared and the count reset, but the list keeps its entries for reuse;
     * _cachedSize is reset here.
     */
    public FetchLogResponse clearTablesResp()
    {
        for (int i = 0; i < _tablesRespsCount; i++)
        {
            tablesResps.get(i).clear();
        }
        _tablesRespsCount = 0;
        _cachedSize = -1;
        return this;
    }

    @Override
    public int writeTo(ByteBuf _b)
    {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // The byte count written is the difference between the writer index before and after.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w)
    {
        for (int i = 0; i < _tablesRespsCount; i++)
        {
            PbFetchLogRespForTable _item = tablesResps.get(i);
            _w.writeVarInt(_TABLES_RESP_TAG);
            // The length prefix is the nested message's totalSize, which must equal the bytes its
            // writeTo then emits.
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize()
    {
        // A non-negative value is a size computed since the last mutation through this object.
        if (_cachedSize > -1)
        {
            return _cachedSize;
        }
        int _size = 0;
        for (int i = 0; i < _tablesRespsCount; i++)
        {
            PbFetchLogRespForTable _item = tablesResps.get(i);
            _size += _TABLES_RESP_TAG_SIZE;
            int MsgsizetablesResp = _item.totalSize();
            // Each entry costs its tag byte, the varint of its length and the length itself; e.g.
            // a 5-byte entry adds 1 + 1 + 5 = 7, and a 200-byte entry adds 1 + 2 + 200 = 203.
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizetablesResp) + MsgsizetablesResp;
        }
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize()
    {
        int _size = 0;
        for (int i = 0; i < _tablesRespsCount; i++)
        {
            PbFetchLogRespForTable _item = tablesResps.get(i);
            // Sums only what the nested entries report; this message adds nothing of its own.
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size)
    {
        // Resets the message first, so parsing into a reused instance replaces the old entries
        // rather than appending to them.
        clear();
        // Stops at the given size rather than the buffer's end, so one buffer can hold this
        // message followed by other data.
        final int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx)
        {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag)
            {
                case _TABLES_RESP_TAG :
                    {
                        int tablesRespSize = ProtoCodecUtils.readVarInt(_buffer);
                        // The nested parse is bounded by its length prefix, so it consumes exactly
                        // that entry's bytes.
                        addTablesResp().parseFrom(_buffer, tablesRespSize);
                        break;
                    }
                default :
                    {
                        // Any other tag is skipped and the loop continues, so extra fields do not
                        // stop the parse.
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // The source buffer is kept after parsing; clear drops it again.
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed()
    {
        return true;
    }

    public FetchLogResponse clear()
    {
        for (int i = 0; i < _tablesRespsCount; i++)
        {
            tablesResps.get(i).clear();
        }
        _tablesRespsCount = 0;
        this._parsedBuffer = null;
        _cachedSize = -1;
        this._bitField0 = 0;
        return this;
    }

    public FetchLogResponse copyFrom(FetchLogResponse _other)
    {
        // Entries from _other are appended after any already present; this instance is not cleared
        // first.
        _cachedSize = -1;
        for (int i = 0; i < _other.getTablesRespsCount(); i++)
        {
            // Each copy gets a fresh nested object filled by its own copyFrom, so the two messages
            // do not share entry objects.
            addTablesResp().copyFrom(_other.getTablesRespAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray()
    {
        byte[] bytes = new byte[totalSize()];
        // The wrapped buffer starts with its writer index at 0, so writing fills the array from
        // its first byte; its capacity is exactly totalSize().
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes)
    {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        // Parses the whole array as one message.
        parseFrom(buf, buf.readableBytes());
    }

    private int _bitField0;
    private static final int _REQUIRED_FIELDS_MASK0 = 0x0 & 0xf;
    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
