// Stand-in for ksoap2's ServiceConnection: the HTTP connection of the last call, to be closed.
package org.ksoap2.transport;

import java.io.IOException;

public interface ServiceConnection {
	void disconnect() throws IOException;
}
