/*
 * Checks that FileStorageObject reads size and extension from the file and rejects a directory,
 * and that StorageKeyUtils random names keep the extension.
 */
package cn.zenvavo.storage.api.core.impl;

import cn.zenvavo.storage.api.exception.StorageException;
import cn.zenvavo.storage.api.util.StorageKeyUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FileStorageObjectTest {

	@TempDir
	File dir;

	@Test
	void takesSizeAndExtensionFromTheFileAndRefusesADirectory() throws IOException {
		File file = new File(dir, "photo.png");
		// Five zero bytes give size 5, and "photo.png" gives extension "png".
		Files.write(file.toPath(), new byte[5]);
		FileStorageObject object = new FileStorageObject(file);
		assertEquals(5L, object.getSize());
		assertEquals("png", object.getExt());
		File plain = new File(dir, "README");
		Files.write(plain.toPath(), new byte[0]);
		// A name with no dot gives an empty extension, not null.
		assertEquals("", new FileStorageObject(plain).getExt());

		assertThrows(StorageException.class, () -> new FileStorageObject(dir));
	}

	@Test
	void randomNameKeepsTheExtension() {
		assertTrue(StorageKeyUtils.getRandomName("png").matches("[A-Za-z0-9]{30}\\.png"));
		// With an empty extension the name has no trailing dot, only the 30 characters.
		assertTrue(StorageKeyUtils.getRandomName("").matches("[A-Za-z0-9]{30}"));
	}
}
