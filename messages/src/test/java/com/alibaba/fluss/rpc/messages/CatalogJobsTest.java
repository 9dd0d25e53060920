/*
 * Checks that each catalog request and response keeps its fields through RoundTrip.roundTrip. That
 * call takes a filled message plus an empty instance of the same type and returns the message that
 * the assertions read. Each test fills a request, round-trips it, and checks each has-flag and
 * value, then does the same for the response; a response with no fields must come back with
 * totalSize() of zero. Nested messages (table path, partition spec, bucket snapshots) come from
 * no-argument setters or add methods, and the test fills the object they return. Strings mix
 * ASCII, accented Latin and CJK so that byte length differs from character count, and several ids
 * go past the 32-bit range.
 */
package com.alibaba.fluss.rpc.messages;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Catalog jobs: databases, tables, schemas, partition infos and partition snapshots, each sent as
 * a request and a response through one round trip.
 */
class CatalogJobsTest {

    @Test
    void createDatabase() {
        CreateDatabaseRequest request = new CreateDatabaseRequest();
        // "数据库_一" is 5 characters but 13 UTF-8 bytes (four three-byte CJK characters plus one
        // underscore), so the name only survives if its length is handled in bytes rather than
        // characters.
        request.setDatabaseName("数据库_一").setIgnoreIfExists(true);

        CreateDatabaseRequest req = RoundTrip.roundTrip(request, new CreateDatabaseRequest());
        // Each value is checked together with its has-flag, because a getter alone cannot tell a
        // field set to its default from one never set.
        assertTrue(req.hasDatabaseName());
        assertEquals("数据库_一", req.getDatabaseName());
        assertTrue(req.hasIgnoreIfExists());
        assertTrue(req.isIgnoreIfExists());

        // Nothing is set on this response, so a totalSize() of 0 after the trip shows that the
        // empty message gains no bytes on the way.
        CreateDatabaseResponse resp =
                RoundTrip.roundTrip(new CreateDatabaseResponse(), new CreateDatabaseResponse());
        assertEquals(0, resp.totalSize());
    }

    @Test
    void dropDatabase() {
        DropDatabaseRequest request = new DropDatabaseRequest();
        // "é" takes two UTF-8 bytes, so "base_tablé" is 10 characters and 11 bytes;
        // ignoreIfNotExists is set to false on purpose.
        request.setDatabaseName("base_tablé").setIgnoreIfNotExists(false).setCascade(true);

        DropDatabaseRequest req = RoundTrip.roundTrip(request, new DropDatabaseRequest());
        assertTrue(req.hasDatabaseName());
        assertEquals("base_tablé", req.getDatabaseName());
        // hasIgnoreIfNotExists() must be true even though the value is false: an explicit false
        // counts as present, not as unset.
        assertTrue(req.hasIgnoreIfNotExists());
        assertFalse(req.isIgnoreIfNotExists());
        assertTrue(req.hasCascade());
        assertTrue(req.isCascade());

        DropDatabaseResponse resp =
                RoundTrip.roundTrip(new DropDatabaseResponse(), new DropDatabaseResponse());
        assertEquals(0, resp.totalSize());
    }

    @Test
    void databaseExists() {
        DatabaseExistsRequest request = new DatabaseExistsRequest();
        request.setDatabaseName("数据库");

        DatabaseExistsRequest req = RoundTrip.roundTrip(request, new DatabaseExistsRequest());
        assertTrue(req.hasDatabaseName());
        assertEquals("数据库", req.getDatabaseName());

        DatabaseExistsResponse response = new DatabaseExistsResponse();
        response.setExists(true);

        DatabaseExistsResponse resp = RoundTrip.roundTrip(response, new DatabaseExistsResponse());
        assertTrue(resp.hasExists());
        assertTrue(resp.isExists());
    }

    @Test
    void listDatabases() {
        // A request with no fields set must also come back with a total size of zero.
        ListDatabasesRequest req =
                RoundTrip.roundTrip(new ListDatabasesRequest(), new ListDatabasesRequest());
        assertEquals(0, req.totalSize());

        ListDatabasesResponse response = new ListDatabasesResponse();
        response.addDatabaseName("db_one");
        // addAllDatabaseNames appends after the single add, so index 0 holds "db_one" and indexes
        // 1 and 2 follow the list's order.
        response.addAllDatabaseNames(Arrays.asList("数据库", "tablé"));

        ListDatabasesResponse resp = RoundTrip.roundTrip(response, new ListDatabasesResponse());
        assertEquals(3, resp.getDatabaseNamesCount());
        assertEquals("db_one", resp.getDatabaseNameAt(0));
        assertEquals("数据库", resp.getDatabaseNameAt(1));
        assertEquals("tablé", resp.getDatabaseNameAt(2));
        // The list view must match the three indexed reads element for element.
        assertEquals(Arrays.asList("db_one", "数据库", "tablé"), resp.getDatabaseNamesList());
    }

    @Test
    void createTable() {
        // The JSON payload holds both two-byte and three-byte characters, so it is compared as raw
        // bytes rather than as a string.
        byte[] json = "{\"comment\":\"tablé 数据\"}".getBytes(StandardCharsets.UTF_8);
        CreateTableRequest request = new CreateTableRequest();
        // setTablePath() takes no argument and returns the nested path, and the chained setters
        // fill that returned object.
        request.setTablePath().setDatabaseName("数据库").setTableName("orders");
        request.setTableJson(json).setIgnoreIfExists(true);

        CreateTableRequest req = RoundTrip.roundTrip(request, new CreateTableRequest());
        assertTrue(req.hasTablePath());
        assertTrue(req.getTablePath().hasDatabaseName());
        assertEquals("数据库", req.getTablePath().getDatabaseName());
        assertTrue(req.getTablePath().hasTableName());
        assertEquals("orders", req.getTablePath().getTableName());
        assertTrue(req.hasTableJson());
        // The reported size is the byte length of the array (here larger than the character count
        // of the JSON text).
        assertEquals(json.length, req.getTableJsonSize());
        assertArrayEquals(json, req.getTableJson());
        assertTrue(req.hasIgnoreIfExists());
        assertTrue(req.isIgnoreIfExists());

        CreateTableResponse resp =
                RoundTrip.roundTrip(new CreateTableResponse(), new CreateTableResponse());
        assertEquals(0, resp.totalSize());
    }

    @Test
    void dropTable() {
        DropTableRequest request = new DropTableRequest();
        request.setTablePath().setDatabaseName("sales").setTableName("tablé");
        request.setIgnoreIfNotExists(true);

        DropTableRequest req = RoundTrip.roundTrip(request, new DropTableRequest());
        assertTrue(req.hasTablePath());
        assertEquals("sales", req.getTablePath().getDatabaseName());
        assertEquals("tablé", req.getTablePath().getTableName());
        assertTrue(req.hasIgnoreIfNotExists());
        assertTrue(req.isIgnoreIfNotExists());

        DropTableResponse resp =
                RoundTrip.roundTrip(new DropTableResponse(), new DropTableResponse());
        assertEquals(0, resp.totalSize());
    }

    @Test
    void tableExists() {
        TableExistsRequest request = new TableExistsRequest();
        request.setTablePath().setDatabaseName("数据库").setTableName("tablé");

        TableExistsRequest req = RoundTrip.roundTrip(request, new TableExistsRequest());
        assertTrue(req.hasTablePath());
        assertEquals("数据库", req.getTablePath().getDatabaseName());
        assertEquals("tablé", req.getTablePath().getTableName());

        TableExistsResponse response = new TableExistsResponse();
        response.setExists(true);

        TableExistsResponse resp = RoundTrip.roundTrip(response, new TableExistsResponse());
        assertTrue(resp.hasExists());
        assertTrue(resp.isExists());
    }

    @Test
    void getTable() {
        GetTableRequest request = new GetTableRequest();
        request.setTablePath().setDatabaseName("数据库").setTableName("orders");

        GetTableRequest req = RoundTrip.roundTrip(request, new GetTableRequest());
        assertTrue(req.hasTablePath());
        assertEquals("数据库", req.getTablePath().getDatabaseName());
        assertEquals("orders", req.getTablePath().getTableName());

        byte[] json = "{\"name\":\"tablé\"}".getBytes(StandardCharsets.UTF_8);
        GetTableResponse response = new GetTableResponse();
        // 5_000_000_000 is above Integer.MAX_VALUE (2,147,483,647), so the table id passes only if
        // all 64 bits are kept; schema id 300 is above 255 and needs more than one byte.
        response.setTableId(5_000_000_000L).setSchemaId(300).setTableJson(json);

        GetTableResponse resp = RoundTrip.roundTrip(response, new GetTableResponse());
        assertTrue(resp.hasTableId());
        assertEquals(5_000_000_000L, resp.getTableId());
        assertTrue(resp.hasSchemaId());
        assertEquals(300, resp.getSchemaId());
        assertTrue(resp.hasTableJson());
        assertEquals(json.length, resp.getTableJsonSize());
        assertArrayEquals(json, resp.getTableJson());
    }

    @Test
    void getTableSchema() {
        GetTableSchemaRequest request = new GetTableSchemaRequest();
        request.setTablePath().setDatabaseName("sales").setTableName("表格");
        request.setSchemaId(7);

        GetTableSchemaRequest req = RoundTrip.roundTrip(request, new GetTableSchemaRequest());
        assertTrue(req.hasTablePath());
        assertEquals("sales", req.getTablePath().getDatabaseName());
        assertEquals("表格", req.getTablePath().getTableName());
        assertTrue(req.hasSchemaId());
        assertEquals(7, req.getSchemaId());

        byte[] json = "{\"columns\":[\"id\",\"tablé\"]}".getBytes(StandardCharsets.UTF_8);
        GetTableSchemaResponse response = new GetTableSchemaResponse();
        // 129 is just above 127, the largest value a signed byte can hold.
        response.setSchemaId(129).setSchemaJson(json);

        GetTableSchemaResponse resp = RoundTrip.roundTrip(response, new GetTableSchemaResponse());
        assertTrue(resp.hasSchemaId());
        assertEquals(129, resp.getSchemaId());
        assertTrue(resp.hasSchemaJson());
        assertEquals(json.length, resp.getSchemaJsonSize());
        assertArrayEquals(json, resp.getSchemaJson());
    }

    @Test
    void listTables() {
        ListTablesRequest request = new ListTablesRequest();
        request.setDatabaseName("数据库");

        ListTablesRequest req = RoundTrip.roundTrip(request, new ListTablesRequest());
        assertTrue(req.hasDatabaseName());
        assertEquals("数据库", req.getDatabaseName());

        ListTablesResponse response = new ListTablesResponse();
        response.addTableName("orders");
        // As with database names, addAllTableNames appends after the single add, giving the order
        // "orders", "tablé", "表格".
        response.addAllTableNames(Arrays.asList("tablé", "表格"));

        ListTablesResponse resp = RoundTrip.roundTrip(response, new ListTablesResponse());
        assertEquals(3, resp.getTableNamesCount());
        assertEquals("orders", resp.getTableNameAt(0));
        assertEquals("tablé", resp.getTableNameAt(1));
        assertEquals("表格", resp.getTableNameAt(2));
        assertEquals(Arrays.asList("orders", "tablé", "表格"), resp.getTableNamesList());
    }

    @Test
    void listPartitionInfos() {
        ListPartitionInfosRequest request = new ListPartitionInfosRequest();
        request.setTablePath().setDatabaseName("数据库").setTableName("events");
        // setPartialPartitionSpec() returns the spec it attaches, and each addPartitionKeyValue()
        // call appends a new entry whose setters fill it in place.
        PbPartitionSpec spec = request.setPartialPartitionSpec();
        spec.addPartitionKeyValue().setKey("dt").setValue("2024-01-01");
        spec.addPartitionKeyValue().setKey("région").setValue("东部");

        ListPartitionInfosRequest req =
                RoundTrip.roundTrip(request, new ListPartitionInfosRequest());
        assertTrue(req.hasTablePath());
        assertEquals("数据库", req.getTablePath().getDatabaseName());
        assertEquals("events", req.getTablePath().getTableName());
        assertTrue(req.hasPartialPartitionSpec());
        PbPartitionSpec parsedSpec = req.getPartialPartitionSpec();
        assertEquals(2, parsedSpec.getPartitionKeyValuesCount());
        // Count and list size are both checked so that indexed access and list access are shown to
        // agree.
        assertEquals(2, parsedSpec.getPartitionKeyValuesList().size());
        assertTrue(parsedSpec.getPartitionKeyValueAt(0).hasKey());
        assertEquals("dt", parsedSpec.getPartitionKeyValueAt(0).getKey());
        assertTrue(parsedSpec.getPartitionKeyValueAt(0).hasValue());
        assertEquals("2024-01-01", parsedSpec.getPartitionKeyValueAt(0).getValue());
        // The second entry is read through the list view; its key and value both carry non-ASCII
        // characters.
        assertEquals("région", parsedSpec.getPartitionKeyValuesList().get(1).getKey());
        assertEquals("东部", parsedSpec.getPartitionKeyValuesList().get(1).getValue());

        request.clearPartialPartitionSpec();
        request.setPartialPartitionSpec().addPartitionKeyValue().setKey("dt").setValue("01-02");
        PbPartitionSpec respec =
                RoundTrip.roundTrip(request, new ListPartitionInfosRequest())
                        .getPartialPartitionSpec();
        assertEquals(1, respec.getPartitionKeyValuesCount());
        assertEquals("01-02", respec.getPartitionKeyValueAt(0).getValue());

        ListPartitionInfosResponse response = new ListPartitionInfosResponse();
        // Each addPartitionsInfo() call appends a new info whose setters fill it; the name
        // contains "$" and CJK text.
        response.addPartitionsInfo().setPartitionId(1L).setPartitionName("2024-01-01$东部");
        // 9_000_000_000 is beyond the int range, so this id checks the full 64-bit value.
        response.addPartitionsInfo().setPartitionId(9_000_000_000L).setPartitionName("p_tablé");

        ListPartitionInfosResponse resp =
                RoundTrip.roundTrip(response, new ListPartitionInfosResponse());
        assertEquals(2, resp.getPartitionsInfosCount());
        assertEquals(2, resp.getPartitionsInfosList().size());
        // The first info is read by index and the second through the list, covering both access
        // paths.
        PbPartitionInfo first = resp.getPartitionsInfoAt(0);
        assertTrue(first.hasPartitionId());
        assertEquals(1L, first.getPartitionId());
        assertTrue(first.hasPartitionName());
        assertEquals("2024-01-01$东部", first.getPartitionName());
        PbPartitionInfo second = resp.getPartitionsInfosList().get(1);
        assertEquals(9_000_000_000L, second.getPartitionId());
        assertEquals("p_tablé", second.getPartitionName());
    }

    @Test
    void getPartitionSnapshot() {
        GetPartitionSnapshotRequest request = new GetPartitionSnapshotRequest();
        request.setTablePath().setDatabaseName("数据库").setTableName("events");
        // The partition name contains "/", "=" and non-ASCII text, and must come back unchanged as
        // one string.
        request.setPartitionName("dt=2024-01-01/région=东部");

        GetPartitionSnapshotRequest req =
                RoundTrip.roundTrip(request, new GetPartitionSnapshotRequest());
        assertTrue(req.hasTablePath());
        assertEquals("数据库", req.getTablePath().getDatabaseName());
        assertEquals("events", req.getTablePath().getTableName());
        assertTrue(req.hasPartitionName());
        assertEquals("dt=2024-01-01/région=东部", req.getPartitionName());

        GetPartitionSnapshotResponse response = new GetPartitionSnapshotResponse();
        // 4_294_967_297 is 2^32 + 1, whose low 32 bits equal 1, so the value comes back only if
        // the upper 32 bits are kept too.
        response.setTableId(4_294_967_297L).setPartitionId(77L);
        // addBucketSnapshot() appends a bucket entry, setSnapshot() creates its nested snapshot,
        // and addSnapshotFile() appends file entries under that snapshot, three levels deep.
        PbSnapshotForBucket bucket0 = response.addBucketSnapshot().setBucketId(0);
        // A log offset of 10^12 is far beyond the int range.
        PbBucketSnapshot snapshot0 = bucket0.setSnapshot().setLogOffset(1_000_000_000_000L);
        snapshot0.addSnapshotFile().setRemotePath("s3://b/0/a.sst").setLocalFileName("a.sst");
        snapshot0.addSnapshotFile().setRemotePath("s3://b/0/数据.sst").setLocalFileName("数据.sst");
        // Bucket id 200 is above 127, unlike bucket 0, so the two buckets differ in both value and
        // size.
        PbSnapshotForBucket bucket1 = response.addBucketSnapshot().setBucketId(200);
        PbBucketSnapshot snapshot1 = bucket1.setSnapshot().setLogOffset(5L);
        snapshot1.addSnapshotFile().setRemotePath("hdfs://n/1/c.sst").setLocalFileName("c.sst");
        // The local file name "d_é.sst" differs from the last segment of the remote path, so each
        // field is checked on its own.
        snapshot1.addSnapshotFile().setRemotePath("hdfs://n/1/d.sst").setLocalFileName("d_é.sst");

        GetPartitionSnapshotResponse resp =
                RoundTrip.roundTrip(response, new GetPartitionSnapshotResponse());
        assertTrue(resp.hasTableId());
        assertEquals(4_294_967_297L, resp.getTableId());
        assertTrue(resp.hasPartitionId());
        assertEquals(77L, resp.getPartitionId());
        assertEquals(2, resp.getBucketSnapshotsCount());
        assertEquals(2, resp.getBucketSnapshotsList().size());

        PbSnapshotForBucket b0 = resp.getBucketSnapshotAt(0);
        // The has-flag must be true for a bucket id of 0: a zero that was set counts as present.
        assertTrue(b0.hasBucketId());
        assertEquals(0, b0.getBucketId());
        assertTrue(b0.hasSnapshot());
        assertTrue(b0.getSnapshot().hasLogOffset());
        assertEquals(1_000_000_000_000L, b0.getSnapshot().getLogOffset());
        // Each bucket's snapshot keeps its own file list, and both entries under bucket 0 must
        // come back in the order they were added.
        assertEquals(2, b0.getSnapshot().getSnapshotFilesCount());
        assertEquals(2, b0.getSnapshot().getSnapshotFilesList().size());
        PbRemotePathAndLocalFile f00 = b0.getSnapshot().getSnapshotFileAt(0);
        assertTrue(f00.hasRemotePath());
        assertEquals("s3://b/0/a.sst", f00.getRemotePath());
        assertTrue(f00.hasLocalFileName());
        assertEquals("a.sst", f00.getLocalFileName());
        PbRemotePathAndLocalFile f01 = b0.getSnapshot().getSnapshotFileAt(1);
        assertEquals("s3://b/0/数据.sst", f01.getRemotePath());
        assertEquals("数据.sst", f01.getLocalFileName());

        // The second bucket is read through the list view, and its files are checked through both
        // the list and indexed access.
        PbSnapshotForBucket b1 = resp.getBucketSnapshotsList().get(1);
        assertEquals(200, b1.getBucketId());
        assertTrue(b1.hasSnapshot());
        assertEquals(5L, b1.getSnapshot().getLogOffset());
        assertEquals(2, b1.getSnapshot().getSnapshotFilesCount());
        PbRemotePathAndLocalFile f10 = b1.getSnapshot().getSnapshotFilesList().get(0);
        assertEquals("hdfs://n/1/c.sst", f10.getRemotePath());
        assertEquals("c.sst", f10.getLocalFileName());
        PbRemotePathAndLocalFile f11 = b1.getSnapshot().getSnapshotFileAt(1);
        assertEquals("hdfs://n/1/d.sst", f11.getRemotePath());
        assertEquals("d_é.sst", f11.getLocalFileName());
    }
}
