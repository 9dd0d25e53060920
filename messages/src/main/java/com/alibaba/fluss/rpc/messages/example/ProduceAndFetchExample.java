/*
 * Runs a produce exchange and a fetch exchange in one process. Each message is built with fluent
 * setters, written to a ByteBuf, parsed into a fresh instance and read from there, so the two
 * sides share no objects. The produce answer gives bucket 0 no error and bucket 1 an error code
 * and text, and the client reads both results through the ErrorMessage interface. The fetch answer
 * takes its records from a region of a temporary file, given by channel, position and length. A
 * last request leaves out the table id to show writeTo refusing it.
 */
package com.alibaba.fluss.rpc.messages.example;

import com.alibaba.fluss.memory.MemorySegment;
import com.alibaba.fluss.rpc.messages.ErrorMessage;
import com.alibaba.fluss.rpc.messages.FetchLogRequest;
import com.alibaba.fluss.rpc.messages.FetchLogResponse;
import com.alibaba.fluss.rpc.messages.PbFetchLogReqForBucket;
import com.alibaba.fluss.rpc.messages.PbFetchLogReqForTable;
import com.alibaba.fluss.rpc.messages.PbFetchLogRespForBucket;
import com.alibaba.fluss.rpc.messages.PbFetchLogRespForTable;
import com.alibaba.fluss.rpc.messages.PbProduceLogReqForBucket;
import com.alibaba.fluss.rpc.messages.PbProduceLogRespForBucket;
import com.alibaba.fluss.rpc.messages.ProduceLogRequest;
import com.alibaba.fluss.rpc.messages.ProduceLogResponse;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import com.alibaba.fluss.shaded.netty4.io.netty.buffer.Unpooled;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Does a caller's part with the message classes: a client produces record batches for two buckets
 * and fetches records back, and a server parses the requests and answers them. The bytes go
 * through a ByteBuf instead of a network connection.
 */
public final class ProduceAndFetchExample {

    private static final long TABLE_ID = 150001L;

    public static void main(String[] args) throws IOException {
        // 1. The client: one table, record batches for two buckets.
        byte[] firstBatch = "batch for bucket 0".getBytes(StandardCharsets.UTF_8);
        MemorySegment segment =
                MemorySegment.wrap("....batch for bucket 1....".getBytes(StandardCharsets.UTF_8));
        ProduceLogRequest produce =
                new ProduceLogRequest().setAcks(-1).setTableId(TABLE_ID).setTimeoutMs(30000);
        produce.addBucketsReq().setBucketId(0).setRecords(firstBatch);
        // Offset 4 and length 18 select "batch for bucket 1" from the segment, leaving out the
        // four leading dots and the trailing ones.
        produce.addBucketsReq().setBucketId(1).setRecords(segment, 4, 18);
        ByteBuf requestBytes = Unpooled.buffer();
        produce.writeTo(requestBytes);
        System.out.println("client: sent ProduceLogRequest, " + requestBytes.readableBytes() + " bytes");

        // 2. The server: parses the request and answers each bucket.
        ProduceLogRequest received = new ProduceLogRequest();
        // The reader index is still 0, so readableBytes covers exactly what writeTo added.
        received.parseFrom(requestBytes, requestBytes.readableBytes());
        ProduceLogResponse produceResponse = new ProduceLogResponse();
        for (PbProduceLogReqForBucket bucket : received.getBucketsReqsList()) {
            System.out.println(
                    "server: table "
                            + received.getTableId()
                            + " bucket "
                            + bucket.getBucketId()
                            + " records: "
                            + new String(bucket.getRecords(), StandardCharsets.UTF_8));
            PbProduceLogRespForBucket result =
                    produceResponse.addBucketsResp().setBucketId(bucket.getBucketId());
            // Only bucket 1 gets an error; bucket 0's result holds just its bucket id, so
            // hasErrorCode is false for it on the client.
            if (bucket.getBucketId() == 1) {
                result.setErrorCode(7).setErrorMessage("bucket 1 is not led by this server");
            }
        }
        ByteBuf responseBytes = Unpooled.buffer();
        produceResponse.writeTo(responseBytes);

        // 3. The client: reads each bucket's result, errors through ErrorMessage.
        ProduceLogResponse produced = new ProduceLogResponse();
        produced.parseFrom(responseBytes, responseBytes.readableBytes());
        for (PbProduceLogRespForBucket bucket : produced.getBucketsRespsList()) {
            // The bucket result is read through the ErrorMessage interface it implements; bucket 0
            // prints "succeeded" and bucket 1 prints error 7 with its text.
            ErrorMessage error = bucket;
            System.out.println(
                    "client: bucket "
                            + bucket.getBucketId()
                            + (error.hasErrorCode()
                                    ? " failed, error " + error.getErrorCode() + ": " + error.getErrorMessage()
                                    : " succeeded"));
        }

        // 4. A fetch: the server answers with records read from a file region.
        FetchLogRequest fetch = new FetchLogRequest().setFollowerServerId(-1).setMaxBytes(1 << 20);
        PbFetchLogReqForTable fetchTable =
                fetch.addTablesReq().setTableId(TABLE_ID).setProjectionPushdownEnabled(false);
        // 1 << 20 is 1048576; the same byte limit is set on the request and on the bucket.
        fetchTable.addBucketsReq().setBucketId(0).setFetchOffset(0L).setMaxFetchBytes(1 << 20);
        ByteBuf fetchBytes = Unpooled.buffer();
        fetch.writeTo(fetchBytes);

        FetchLogRequest fetchReceived = new FetchLogRequest();
        fetchReceived.parseFrom(fetchBytes, fetchBytes.readableBytes());
        Path logFile = Files.createTempFile("log-segment", ".log");
        // Try-with-resources closes the channel before the finally block runs, so the temporary
        // file is deleted only after it has been closed.
        try (FileChannel channel =
                FileChannel.open(logFile, StandardOpenOption.READ, StandardOpenOption.WRITE)) {
            byte[] header = "segment header:".getBytes(StandardCharsets.UTF_8);
            channel.write(ByteBuffer.wrap(header));
            // Each write advances the channel position, so the batch starts right after the
            // 15-byte header.
            channel.write(ByteBuffer.wrap(firstBatch));

            FetchLogResponse fetchResponse = new FetchLogResponse();
            PbFetchLogReqForTable table = fetchReceived.getTablesReqAt(0);
            PbFetchLogReqForBucket bucket = table.getBucketsReqAt(0);
            // The region passed starts at header.length, 15, and spans firstBatch.length, 18
            // bytes, which is exactly where the batch was written, so the header lies outside it.
            fetchResponse
                    .addTablesResp()
                    .setTableId(table.getTableId())
                    .addBucketsResp()
                    .setBucketId(bucket.getBucketId())
                    .setHighWatermark(1L)
                    .setRecords(channel, header.length, firstBatch.length);
            ByteBuf fetchResponseBytes = Unpooled.buffer();
            fetchResponse.writeTo(fetchResponseBytes);

            FetchLogResponse fetched = new FetchLogResponse();
            fetched.parseFrom(fetchResponseBytes, fetchResponseBytes.readableBytes());
            for (PbFetchLogRespForTable tableResult : fetched.getTablesRespsList()) {
                for (PbFetchLogRespForBucket bucketResult : tableResult.getBucketsRespsList()) {
                    System.out.println(
                            "client: fetched table "
                                    + tableResult.getTableId()
                                    + " bucket "
                                    + bucketResult.getBucketId()
                                    + " records: "
                                    + new String(bucketResult.getRecords(), StandardCharsets.UTF_8));
                }
            }
        } finally {
            Files.delete(logFile);
        }

        // 5. A mistake: a produce request without its required table id is refused.
        ProduceLogRequest missingTable = new ProduceLogRequest().setAcks(1).setTimeoutMs(30000);
        missingTable.addBucketsReq().setBucketId(0).setRecords(firstBatch);
        try {
            // Only IllegalStateException is caught; any other exception from writeTo ends main.
            missingTable.writeTo(Unpooled.buffer());
        } catch (IllegalStateException e) {
            System.out.println("client: request without a table id refused: " + e.getMessage());
        }
    }
}
