/*
 * Represents a request with no fields: writeTo emits nothing, totalSize is always 0, and parsing
 * reads and discards every tag it finds up to the given size.
 */
package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.record.send.ByteBufWritableOutput;
import com.alibaba.fluss.record.send.WritableOutput;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import com.alibaba.fluss.utils.ProtoCodecUtils;

public final class GetFileSystemSecurityTokenRequest
        implements
            ApiMessage
{
    @Override
    public int writeTo(ByteBuf _b)
    {
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        // Always returns 0, since the output writer receives nothing.
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {}

    @Override
    public int totalSize()
    {
        if (_cachedSize > -1)
        {
            return _cachedSize;
        }
        int _size = 0;
        // The cache is stored even though the size is a constant 0.
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize()
    {
        int _size = 0;
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size)
    {
        clear();
        final int _endIdx = _buffer.readerIndex() + _size;
        // Every tag in the range falls to the default branch, so any fields in the payload are
        // consumed and ignored.
        while (_buffer.readerIndex() < _endIdx)
        {
            final int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag)
            {
                default :
                    {
                        ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                        break;
                    }
            }
        }
        // The buffer is kept after parsing; clear drops it again.
        this._parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed()
    {
        return false;
    }

    public GetFileSystemSecurityTokenRequest clear()
    {
        this._parsedBuffer = null;
        _cachedSize = -1;
        return this;
    }

    public GetFileSystemSecurityTokenRequest copyFrom(GetFileSystemSecurityTokenRequest _other)
    {
        // There are no fields to copy, so only the cached size is reset.
        _cachedSize = -1;
        return this;
    }

    @Override
    public byte[] toByteArray()
    {
        // totalSize is 0, so this yields an empty array.
        byte[] bytes = new byte[totalSize()];
        ByteBuf buf = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buf);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes)
    {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        parseFrom(buf, buf.readableBytes());
    }

    private int _cachedSize = -1;
    private ByteBuf _parsedBuffer;
}
