/*
 * Blocking in-memory byte queue: injectSend appends a byte and wakes a waiting reader, and read()
 * hands bytes out in arrival order; the static instance gives other code the latest stream.
 */
package jr.cli;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SimulatedCommandInputStream extends InputStream
{
	/**
	 * Points to the most recently built stream.
	 */
	public static SimulatedCommandInputStream instance = null;
	
	private ArrayList<Integer> pendingBytes;
	
	public SimulatedCommandInputStream()
	{
		instance = this;
		pendingBytes = new ArrayList<Integer>();
	}
	
	public void injectSend(int b)
	{
		synchronized(this)
		{
			pendingBytes.add(b);
			notify();
		}
	}
	
	@Override
	public int read() throws IOException
	{
		synchronized(this)
		{
			// The loop re-checks the queue after each wakeup, and an interrupt is rethrown as
			// IOException.
			while(pendingBytes.size() == 0)
			{
				try{wait();} catch(InterruptedException e) {throw new IOException(e);}
			}
			int result = pendingBytes.get(0).intValue();
			pendingBytes.remove(0);
			return result;
		}
	}
	
	@Override
	public void close() throws IOException
	{
		// Do nothing
	}
}
