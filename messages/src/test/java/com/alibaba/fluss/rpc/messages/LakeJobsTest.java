/*
 * Builds each lake request and response, fills its scalar fields, repeated entries and nested
 * sub-messages, and passes it with a fresh empty instance of the same type to RoundTrip.roundTrip.
 * Every assertion then reads from the returned object. Adders such as addBucketSnapshot and
 * no-argument setters such as setLakehouseStorageInfo return the nested entry to fill, so further
 * setters chain on it directly. Repeated fields are read both by index and through the list
 * getter, so the two views must agree in count and order. Large shifted longs and non-ASCII
 * strings check that wide numbers and multi-byte text come back intact.
 */
package com.alibaba.fluss.rpc.messages;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Round trips of the lake snapshot, lake offset and lake tiering heartbeat messages. */
class LakeJobsTest {

    @Test
    void getLakeTableSnapshot() {
        GetLakeTableSnapshotResponse resp = new GetLakeTableSnapshotResponse();
        // setLakehouseStorageInfo takes no value and returns the nested storage info, which is
        // filled in place; the result must then report hasLakehouseStorageInfo as true.
        PbLakeStorageInfo info = resp.setLakehouseStorageInfo();
        // The ö is one char but two bytes in UTF-8, so this value checks that multi-byte text
        // comes back whole.
        info.setLakeStorageType("lake-störage");
        // Two catalog properties are added in order, and the reads at index 0 and 1 require that
        // order to be kept, including the Chinese path value and the non-ASCII key.
        info.addCatalogProperty().setKey("warehouse").setValue("/data/数据库");
        info.addCatalogProperty().setKey("clé").setValue("v2");
        resp.setTableId(150001L).setSnapshotId(7L);
        resp.addBucketSnapshot().setPartitionId(12L).setBucketId(0).setLogOffset(300L);
        // 1L << 40 is 1099511627776, far above Integer.MAX_VALUE (2147483647), so a log offset cut
        // to 32 bits would not compare equal.
        resp.addBucketSnapshot().setPartitionId(13L).setBucketId(5).setLogOffset(1L << 40);

        // The populated message and an empty target go in, and every later check reads only from
        // the returned object.
        GetLakeTableSnapshotResponse got =
                RoundTrip.roundTrip(resp, new GetLakeTableSnapshotResponse());
        assertTrue(got.hasLakehouseStorageInfo());
        PbLakeStorageInfo gotInfo = got.getLakehouseStorageInfo();
        assertTrue(gotInfo.hasLakeStorageType());
        assertEquals("lake-störage", gotInfo.getLakeStorageType());
        // Both the count and the list size are checked, so the counter and the list view must
        // report the same two entries.
        assertEquals(2, gotInfo.getCatalogPropertiesCount());
        assertEquals(2, gotInfo.getCatalogPropertiesList().size());
        assertEquals("warehouse", gotInfo.getCatalogPropertyAt(0).getKey());
        assertEquals("/data/数据库", gotInfo.getCatalogPropertyAt(0).getValue());
        assertEquals("clé", gotInfo.getCatalogPropertyAt(1).getKey());
        assertEquals("v2", gotInfo.getCatalogPropertiesList().get(1).getValue());
        assertTrue(got.hasTableId());
        assertEquals(150001L, got.getTableId());
        assertTrue(got.hasSnapshotId());
        assertEquals(7L, got.getSnapshotId());
        assertEquals(2, got.getBucketSnapshotsCount());
        assertEquals(2, got.getBucketSnapshotsList().size());
        PbLakeSnapshotForBucket b0 = got.getBucketSnapshotAt(0);
        assertEquals(12L, b0.getPartitionId());
        assertEquals(0, b0.getBucketId());
        assertEquals(300L, b0.getLogOffset());
        PbLakeSnapshotForBucket b1 = got.getBucketSnapshotsList().get(1);
        // For the second bucket all three presence flags must hold together, not only the values.
        assertTrue(b1.hasPartitionId() && b1.hasBucketId() && b1.hasLogOffset());
        assertEquals(13L, b1.getPartitionId());
        assertEquals(5, b1.getBucketId());
        assertEquals(1L << 40, b1.getLogOffset());
    }

    @Test
    void commitLakeTableSnapshot() {
        CommitLakeTableSnapshotRequest req = new CommitLakeTableSnapshotRequest();
        // addTablesReq returns the new table entry, and its own addBucketsReq adds buckets beneath
        // it, giving two tables with two buckets each.
        PbLakeTableSnapshotInfo t0 = req.addTablesReq().setTableId(1L).setSnapshotId(10L);
        t0.addBucketsReq()
                .setPartitionId(100L)
                .setBucketId(0)
                .setLogStartOffset(5L)
                .setLogEndOffset(50L);
        // The end offset 1L << 35 is 34359738368, again beyond the 32-bit range.
        t0.addBucketsReq()
                .setPartitionId(101L)
                .setBucketId(1)
                .setLogStartOffset(6L)
                .setLogEndOffset(1L << 35);
        PbLakeTableSnapshotInfo t1 = req.addTablesReq().setTableId(2L).setSnapshotId(20L);
        t1.addBucketsReq()
                .setPartitionId(200L)
                .setBucketId(2)
                .setLogStartOffset(7L)
                .setLogEndOffset(70L);
        t1.addBucketsReq()
                .setPartitionId(201L)
                .setBucketId(3)
                .setLogStartOffset(8L)
                .setLogEndOffset(80L);

        CommitLakeTableSnapshotRequest gotReq =
                RoundTrip.roundTrip(req, new CommitLakeTableSnapshotRequest());
        assertEquals(2, gotReq.getTablesReqsCount());
        assertEquals(2, gotReq.getTablesReqsList().size());
        // Tables and buckets are read back by position, so nesting and order must both survive:
        // table 0 keeps partitions 100 and 101, table 1 keeps 200 and 201.
        PbLakeTableSnapshotInfo g0 = gotReq.getTablesReqAt(0);
        assertTrue(g0.hasTableId() && g0.hasSnapshotId());
        assertEquals(1L, g0.getTableId());
        assertEquals(10L, g0.getSnapshotId());
        assertEquals(2, g0.getBucketsReqsCount());
        assertEquals(2, g0.getBucketsReqsList().size());
        PbLakeTableOffsetForBucket o00 = g0.getBucketsReqAt(0);
        assertTrue(o00.hasPartitionId() && o00.hasBucketId());
        assertTrue(o00.hasLogStartOffset() && o00.hasLogEndOffset());
        assertEquals(100L, o00.getPartitionId());
        assertEquals(0, o00.getBucketId());
        assertEquals(5L, o00.getLogStartOffset());
        assertEquals(50L, o00.getLogEndOffset());
        PbLakeTableOffsetForBucket o01 = g0.getBucketsReqsList().get(1);
        assertEquals(101L, o01.getPartitionId());
        assertEquals(1, o01.getBucketId());
        assertEquals(6L, o01.getLogStartOffset());
        assertEquals(1L << 35, o01.getLogEndOffset());
        PbLakeTableSnapshotInfo g1 = gotReq.getTablesReqsList().get(1);
        assertEquals(2L, g1.getTableId());
        assertEquals(20L, g1.getSnapshotId());
        assertEquals(2, g1.getBucketsReqsCount());
        PbLakeTableOffsetForBucket o10 = g1.getBucketsReqAt(0);
        assertEquals(200L, o10.getPartitionId());
        assertEquals(2, o10.getBucketId());
        assertEquals(7L, o10.getLogStartOffset());
        assertEquals(70L, o10.getLogEndOffset());
        PbLakeTableOffsetForBucket o11 = g1.getBucketsReqAt(1);
        assertEquals(201L, o11.getPartitionId());
        assertEquals(3, o11.getBucketId());
        assertEquals(8L, o11.getLogStartOffset());
        assertEquals(80L, o11.getLogEndOffset());

        // The response holds one entry per table with an error code and message; codes 0 and 37
        // are checked, one with a plain ASCII message and one with mixed accented and Chinese
        // text.
        CommitLakeTableSnapshotResponse resp = new CommitLakeTableSnapshotResponse();
        resp.addTableResp().setTableId(1L).setErrorCode(0).setErrorMessage("ok");
        resp.addTableResp().setTableId(2L).setErrorCode(37).setErrorMessage("tablé 数据库 失败");

        CommitLakeTableSnapshotResponse gotResp =
                RoundTrip.roundTrip(resp, new CommitLakeTableSnapshotResponse());
        assertEquals(2, gotResp.getTableRespsCount());
        assertEquals(2, gotResp.getTableRespsList().size());
        PbCommitLakeTableSnapshotRespForTable r0 = gotResp.getTableRespAt(0);
        assertTrue(r0.hasTableId() && r0.hasErrorCode() && r0.hasErrorMessage());
        assertEquals(1L, r0.getTableId());
        assertEquals(0, r0.getErrorCode());
        assertEquals("ok", r0.getErrorMessage());
        PbCommitLakeTableSnapshotRespForTable r1 = gotResp.getTableRespsList().get(1);
        assertEquals(2L, r1.getTableId());
        assertEquals(37, r1.getErrorCode());
        assertEquals("tablé 数据库 失败", r1.getErrorMessage());
    }

    @Test
    void notifyLakeTableOffset() {
        NotifyLakeTableOffsetRequest req = new NotifyLakeTableOffsetRequest();
        // The coordinator epoch is a top-level field beside the repeated per-bucket entries, and
        // both must come back.
        req.setCoordinatorEpoch(3);
        req.addNotifyBucketsReq()
                .setTableId(1L)
                .setPartitionId(11L)
                .setBucketId(0)
                .setSnapshotId(100L)
                .setLogStartOffset(1L)
                .setLogEndOffset(1000L);
        req.addNotifyBucketsReq()
                .setTableId(2L)
                .setPartitionId(22L)
                .setBucketId(9)
                .setSnapshotId(200L)
                .setLogStartOffset(2L)
                .setLogEndOffset(1L << 33);

        NotifyLakeTableOffsetRequest gotReq =
                RoundTrip.roundTrip(req, new NotifyLakeTableOffsetRequest());
        assertTrue(gotReq.hasCoordinatorEpoch());
        assertEquals(3, gotReq.getCoordinatorEpoch());
        assertEquals(2, gotReq.getNotifyBucketsReqsCount());
        assertEquals(2, gotReq.getNotifyBucketsReqsList().size());
        PbNotifyLakeTableOffsetReqForBucket n0 = gotReq.getNotifyBucketsReqAt(0);
        assertTrue(n0.hasTableId() && n0.hasPartitionId() && n0.hasBucketId());
        assertTrue(n0.hasSnapshotId() && n0.hasLogStartOffset() && n0.hasLogEndOffset());
        assertEquals(1L, n0.getTableId());
        assertEquals(11L, n0.getPartitionId());
        assertEquals(0, n0.getBucketId());
        assertEquals(100L, n0.getSnapshotId());
        assertEquals(1L, n0.getLogStartOffset());
        assertEquals(1000L, n0.getLogEndOffset());
        PbNotifyLakeTableOffsetReqForBucket n1 = gotReq.getNotifyBucketsReqsList().get(1);
        assertEquals(2L, n1.getTableId());
        assertEquals(22L, n1.getPartitionId());
        assertEquals(9, n1.getBucketId());
        assertEquals(200L, n1.getSnapshotId());
        assertEquals(2L, n1.getLogStartOffset());
        assertEquals(1L << 33, n1.getLogEndOffset());

        // A response with nothing set is sent through too; a totalSize of 0 on the result shows
        // that an empty message stays empty.
        NotifyLakeTableOffsetResponse gotResp =
                RoundTrip.roundTrip(
                        new NotifyLakeTableOffsetResponse(), new NotifyLakeTableOffsetResponse());
        assertEquals(0, gotResp.totalSize());
    }

    @Test
    void lakeTieringHeartbeat() {
        LakeTieringHeartbeatRequest req = new LakeTieringHeartbeatRequest();
        // Three repeated lists (tiering, finished, failed) get two entries each with distinct
        // table ids 1 to 6, so any mix-up between the lists shows as a wrong id.
        req.addTieringTable().setTableId(1L).setCoordinatorEpoch(4).setTieringEpoch(10L);
        req.addTieringTable().setTableId(2L).setCoordinatorEpoch(4).setTieringEpoch(11L);
        req.addFinishedTable().setTableId(3L).setCoordinatorEpoch(5).setTieringEpoch(12L);
        req.addFinishedTable().setTableId(4L).setCoordinatorEpoch(5).setTieringEpoch(13L);
        req.addFailedTable().setTableId(5L).setCoordinatorEpoch(6).setTieringEpoch(14L);
        // 1L << 36 is 68719476736, a tiering epoch beyond int range.
        req.addFailedTable().setTableId(6L).setCoordinatorEpoch(6).setTieringEpoch(1L << 36);
        // The boolean set here is read back through both hasRequestTable and isRequestTable.
        req.setRequestTable(true);

        LakeTieringHeartbeatRequest gotReq =
                RoundTrip.roundTrip(req, new LakeTieringHeartbeatRequest());
        assertEquals(2, gotReq.getTieringTablesCount());
        assertEquals(2, gotReq.getTieringTablesList().size());
        assertEquals(1L, gotReq.getTieringTableAt(0).getTableId());
        assertEquals(4, gotReq.getTieringTableAt(0).getCoordinatorEpoch());
        assertEquals(10L, gotReq.getTieringTableAt(0).getTieringEpoch());
        assertEquals(2L, gotReq.getTieringTablesList().get(1).getTableId());
        assertEquals(4, gotReq.getTieringTableAt(1).getCoordinatorEpoch());
        assertEquals(11L, gotReq.getTieringTableAt(1).getTieringEpoch());
        assertEquals(2, gotReq.getFinishedTablesCount());
        assertEquals(2, gotReq.getFinishedTablesList().size());
        assertEquals(3L, gotReq.getFinishedTableAt(0).getTableId());
        assertEquals(5, gotReq.getFinishedTableAt(0).getCoordinatorEpoch());
        assertEquals(12L, gotReq.getFinishedTableAt(0).getTieringEpoch());
        assertEquals(4L, gotReq.getFinishedTablesList().get(1).getTableId());
        assertEquals(13L, gotReq.getFinishedTableAt(1).getTieringEpoch());
        assertEquals(2, gotReq.getFailedTablesCount());
        assertEquals(2, gotReq.getFailedTablesList().size());
        assertEquals(5L, gotReq.getFailedTableAt(0).getTableId());
        assertEquals(6, gotReq.getFailedTableAt(0).getCoordinatorEpoch());
        assertEquals(14L, gotReq.getFailedTableAt(0).getTieringEpoch());
        assertEquals(6L, gotReq.getFailedTablesList().get(1).getTableId());
        assertEquals(1L << 36, gotReq.getFailedTableAt(1).getTieringEpoch());
        assertTrue(gotReq.hasRequestTable());
        assertTrue(gotReq.isRequestTable());

        LakeTieringHeartbeatResponse resp = new LakeTieringHeartbeatResponse();
        resp.setCoordinatorEpoch(7);
        // setTieringTable returns the nested table info, and setTablePath on it returns a further
        // nested path, giving three levels of nesting.
        PbLakeTieringTableInfo info = resp.setTieringTable().setTableId(42L).setTieringEpoch(3L);
        info.setTablePath().setDatabaseName("数据库").setTableName("tablé");
        // Tiering and finished entries set only a table id, so their error stays unset, which the
        // hasError check on the result expects.
        resp.addTieringTableResp().setTableId(1L);
        resp.addTieringTableResp().setTableId(2L);
        resp.addFinishedTableResp().setTableId(3L);
        resp.addFinishedTableResp().setTableId(4L);
        // Failed entries use setError to reach a nested error that holds the code and the
        // multi-byte text.
        resp.addFailedTableResp()
                .setTableId(5L)
                .setError()
                .setErrorCode(53)
                .setErrorMessage("tiering épuisé 失败");
        resp.addFailedTableResp().setTableId(6L).setError().setErrorCode(1).setErrorMessage("x");

        LakeTieringHeartbeatResponse gotResp =
                RoundTrip.roundTrip(resp, new LakeTieringHeartbeatResponse());
        assertTrue(gotResp.hasCoordinatorEpoch());
        assertEquals(7, gotResp.getCoordinatorEpoch());
        assertTrue(gotResp.hasTieringTable());
        PbLakeTieringTableInfo gotInfo = gotResp.getTieringTable();
        assertTrue(gotInfo.hasTableId() && gotInfo.hasTablePath() && gotInfo.hasTieringEpoch());
        assertEquals(42L, gotInfo.getTableId());
        assertEquals(3L, gotInfo.getTieringEpoch());
        assertEquals("数据库", gotInfo.getTablePath().getDatabaseName());
        assertEquals("tablé", gotInfo.getTablePath().getTableName());
        assertEquals(2, gotResp.getTieringTableRespsCount());
        assertEquals(2, gotResp.getTieringTableRespsList().size());
        assertEquals(1L, gotResp.getTieringTableRespAt(0).getTableId());
        // An optional nested field that was never set must still report absent after the round
        // trip.
        assertFalse(gotResp.getTieringTableRespAt(0).hasError());
        assertEquals(2L, gotResp.getTieringTableRespsList().get(1).getTableId());
        assertEquals(2, gotResp.getFinishedTableRespsCount());
        assertEquals(2, gotResp.getFinishedTableRespsList().size());
        assertEquals(3L, gotResp.getFinishedTableRespAt(0).getTableId());
        assertEquals(4L, gotResp.getFinishedTableRespsList().get(1).getTableId());
        assertEquals(2, gotResp.getFailedTableRespsCount());
        assertEquals(2, gotResp.getFailedTableRespsList().size());
        PbHeartbeatRespForTable f0 = gotResp.getFailedTableRespAt(0);
        assertEquals(5L, f0.getTableId());
        assertTrue(f0.hasError());
        assertTrue(f0.getError().hasErrorCode() && f0.getError().hasErrorMessage());
        assertEquals(53, f0.getError().getErrorCode());
        assertEquals("tiering épuisé 失败", f0.getError().getErrorMessage());
        PbHeartbeatRespForTable f1 = gotResp.getFailedTableRespsList().get(1);
        assertEquals(6L, f1.getTableId());
        assertEquals(1, f1.getError().getErrorCode());
        assertEquals("x", f1.getError().getErrorMessage());
    }
}
