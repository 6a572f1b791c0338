/*
 * Checks KeyValueDB's table switching and key replacement. Also checks that KVRecord packs an
 * argument array into one value string and unpacks it again.
 */
package panda0.natalia.crasher.android.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyValueDBTest {

	@Test
	public void storeReplacesAndTablesAreSeparate() {
		KeyValueDB db = KeyValueDB.getInstance(RuntimeEnvironment.getApplication());
		db.useTable("payTable");
		db.store("o1,p1", "1");
		db.store("o2,p2", "1");
		db.store("o1,p1", "2");
		db.useTable("KeyValue");
		// Records stored while payTable was in use are not visible under KeyValue.
		assertNull(db.getKVRecord("o1,p1"));

		db.useTable("payTable");
		assertEquals("2", db.getKVRecord("o1,p1").getValue());
		List<KVRecord> all = db.getAllKVRecord();
		// Storing o1,p1 a second time replaced its value instead of adding a row, so payTable
		// holds two.
		assertEquals(2, all.size());
		assertEquals("o2,p2", all.get(0).getKey());
	}

	@Test
	public void argsRoundTripThroughOneValue() {
		Object[] args = new Object[] { "key", "a,b", "", "\"q\"" };
		// Elements holding a comma, nothing, or quotes must come back unchanged after packing and
		// unpacking.
		assertArrayEquals(args, KVRecord.getArgsFromValue(KVRecord.getValueFromArgs(args)));
	}
}
