/*
 * Checks that binding AppService starts the observer as a child of this JVM. It reads the private
 * pid field by reflection, then reads the parent pid of that process from /proc/<pid>/stat.
 * tearDown stops the service after the test.
 */
package com.w.wshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Binding AppService loads the native library and starts the observer as a child process. */
@RunWith(RobolectricTestRunner.class)
public class ObserverTest extends ServerTestBase {

	@After
	public void tearDown() {
		AppHost.stopService();
	}

	@Test
	public void bindStartsTheObserverProcess() throws Exception {
		AppService service = AppHost.startService();
		// The pid is not exposed, so it is read from the private field.
		Field pid = AppService.class.getDeclaredField("mObserverProcessPid");
		pid.setAccessible(true);
		int observer = pid.getInt(service);
		assertTrue(observer > 0);
		String stat = new String(Files.readAllBytes(Paths.get("/proc/" + observer + "/stat")));
		// The name in stat is in parentheses and may hold spaces, so parsing starts after the last
		// ')'. "1234 (app) S 1000 ..." becomes "S 1000 ...", and field 1 is the parent pid, 1000.
		String ppid = stat.substring(stat.lastIndexOf(')') + 2).split(" ")[1];
		assertEquals(ProcessHandle.current().pid(), Long.parseLong(ppid));
	}
}
