/*
 * Checks that ObjectMetaData keys ignore case: a later put in a different case replaces the
 * earlier value and leaves one entry, and remove matches any case.
 */
package cn.zenvavo.storage.api.core.impl;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ObjectMetaDataTest {

	@Test
	void keysIgnoreCase() {
		ObjectMetaData metaData = new ObjectMetaData();
		metaData.putData("Content-Type", "text/plain");
		metaData.putData("content-type", "image/png");
		assertEquals("image/png", metaData.getData("CONTENT-TYPE"));
		assertEquals(1, metaData.getMetadata().size());

		metaData.removeData("CONTENT-type");
		assertNull(metaData.getData("Content-Type"));
	}
}
