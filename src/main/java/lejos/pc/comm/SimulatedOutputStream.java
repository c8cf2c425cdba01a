/*
 * Forwards each written byte straight to SimulatedCommandInputStream.instance, unbuffered; close
 * injects -1 there.
 */
package lejos.pc.comm;

import java.io.IOException;
import java.io.OutputStream;

import jr.cli.SimulatedCommandInputStream;

public class SimulatedOutputStream extends OutputStream {

	@Override
	public void write(int b) throws IOException {
		// The int goes through unmasked, not cut to eight bits.
		SimulatedCommandInputStream.instance.injectSend(b);
	}

	@Override
	public void flush() throws IOException {
		// nothing to do
	}

	@Override
	public void close() throws IOException {
		SimulatedCommandInputStream.instance.injectSend(-1);
	}

}
