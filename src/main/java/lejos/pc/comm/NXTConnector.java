/*
 * Fakes a brick connection: the constructor makes simulated streams, then a Tetrix, once
 * SimulatedInputStream.instance holds the new input stream; connectTo always succeeds.
 */
package lejos.pc.comm;

import java.io.InputStream;
import java.io.OutputStream;

import tetrix.Tetrix;

public class NXTConnector {
	private SimulatedOutputStream out = null;
	private SimulatedInputStream in = null;
	
	public NXTConnector() {
		out = new SimulatedOutputStream();
		in = new SimulatedInputStream();
		
		// "Connect" the controller/model to the streams
		new Tetrix();
	}
	
	public boolean connectTo(String str) {
		return true;
	}
	
	public OutputStream getOutputStream() {
		return out;
	}
	
	public InputStream getInputStream() {
		return in;
	}
	
	public void close() {
		
	}	
	
}
