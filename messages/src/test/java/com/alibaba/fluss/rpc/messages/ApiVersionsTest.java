package com.alibaba.fluss.rpc.messages;

import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ApiVersionsTest {

    @Test
    void requestRoundTripsThroughByteBuf() {
        ApiVersionsRequest request =
                new ApiVersionsRequest().setClientSoftwareName("kliënt").setClientSoftwareVersion("1.2");
        ByteBuf buf = Unpooled.buffer();
        assertEquals(request.totalSize(), request.writeTo(buf));

        ApiVersionsRequest parsed = new ApiVersionsRequest();
        parsed.parseFrom(buf, buf.readableBytes());
        assertEquals("kliënt", parsed.getClientSoftwareName());
        assertEquals("1.2", parsed.getClientSoftwareVersion());
    }
}
