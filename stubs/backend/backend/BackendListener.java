/*
 * JUnit listener that surefire registers (pom.xml): it starts the backend stand-in once in the test
 * JVM, before the first test runs.
 */
package backend;

import org.junit.runner.notification.RunListener;

public class BackendListener extends RunListener {
	public BackendListener() throws Exception {
		BackendServer.startOnce();
	}
}
