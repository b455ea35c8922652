package sdkserver;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Starts the SDK server stand-in for each test class, serving a fresh update folder. */
public abstract class StandInTest {
	protected static File updateDir;
	protected static SdkServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		updateDir = Files.createTempDirectory("update").toFile();
		server = SdkServer.start(updateDir);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}
}
