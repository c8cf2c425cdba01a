/*
 * Forwards each written byte to the static SimulatedInputStream instance, and sends -1 on close.
 */
package jr.cli;

import java.io.IOException;
import java.io.OutputStream;

import lejos.pc.comm.SimulatedInputStream;

public class SimulatedCommandOutputStream extends OutputStream
{
	public SimulatedCommandOutputStream()
	{
		// Do nothing
	}
	
	@Override
	public void write(int b) throws IOException
	{
		// That instance must exist before the first write.
		SimulatedInputStream.instance.injectSend(b);
	}
	
	@Override
	public void flush() throws IOException
	{
		// Do nothing
	}
	
	@Override
	public void close() throws IOException
	{
		SimulatedInputStream.instance.injectSend(-1);
	}
}
