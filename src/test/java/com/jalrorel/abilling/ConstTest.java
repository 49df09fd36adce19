/*
 * Checks that Const.loadStringManager turns an asset into a map of key-value records split at the
 * given character, and gives an empty map for an asset that isn't there.
 */
package com.jalrorel.abilling;

import static org.junit.Assert.assertEquals;

import dfc.core.niocore.GameLaunch;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstTest {
	@After
	public void tearDown() {
		GameLaunch.stopGame();
	}

	@Test
	public void loadStringManagerReadsKeyValueRecordsOfAnAsset() {
		GameLaunch.start(false);
		// One record's value may be another record's key; both stay separate entries.
		assertEquals(Map.of("activation_url", "activation.protoxide/trial", "activation.protoxide/trial", "3600"),
				Const.loadStringManager("res.dat", ':'));
		// A missing asset yields an empty map, not an exception.
		assertEquals(Map.of(), Const.loadStringManager("none.dat", ':'));
		// a test asset: reading stops at its third record, which has no splitter
		assertEquals(Map.of("first", "1", "second", "2"), Const.loadStringManager("records.dat", ':'));
	}
}
