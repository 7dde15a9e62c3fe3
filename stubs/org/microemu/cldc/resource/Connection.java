/*
 * Stand-in for the phone's "resource:" connection protocol, which reads a file of the MIDlet's own
 * jar. MicroEmulator's Connector finds it by the protocol's name. The name after "resource:" uses
 * '\' as the folder separator and is read as a class-path resource.
 */
package org.microemu.cldc.resource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.InputConnection;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, InputConnection {
	private String path;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		Connection connection = new Connection();
		connection.path = "/" + name.substring(name.indexOf(':') + 1).replace('\\', '/');
		return connection;
	}

	public InputStream openInputStream() throws IOException {
		InputStream in = Connection.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException("No resource " + path);
		}
		return in;
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public void close() {
	}
}
