/*
 * Checks that Prof.save writes settings that a later init reads back. The test points
 * iotservice.prof at a temp copy of the profile, changes two fields, saves, blanks them and calls
 * init again, so only values reloaded from the file can pass. The finally block restores the
 * property and deletes the copy.
 */
package iotservice.main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ProfTest {

	@Test
	void saveThenInitReadsTheSameSettings() throws Exception {
		File f = File.createTempFile("prof", ".properties");
		Files.copy(new File("stubs/prof.properties").toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		String old = System.getProperty("iotservice.prof");
		System.setProperty("iotservice.prof", f.getPath());
		try {
			Prof prof = Prof.sharedInstance();
			prof.init();
			assertEquals("127.0.0.1", prof.broadcastIp);
			prof.iotSerialId = "SN-42";
			prof.scanInterval = 1234;
			prof.save();
			prof.iotSerialId = "";
			prof.scanInterval = 0;
			prof.init();
			assertEquals("SN-42", prof.iotSerialId);
			assertEquals(1234, prof.scanInterval);
			assertEquals("KEY-DEMO-0001", prof.iotServId);
		} finally {
			if (old == null)
				System.clearProperty("iotservice.prof");
			else
				System.setProperty("iotservice.prof", old);
			f.delete();
		}
	}
}
