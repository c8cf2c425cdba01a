/*
 * A blocking byte queue behind an InputStream: injectSend appends a value and wakes one waiting
 * reader, and read waits until a value is queued, then returns the oldest.
 */
package lejos.pc.comm;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class SimulatedInputStream extends InputStream {
	
	/**
	 * Holds the most recently constructed stream, so writers can reach it without a reference.
	 */
	public static SimulatedInputStream instance = null;
	
	private LinkedList<Integer> bs;
	
	public SimulatedInputStream() {
		instance = this;
		bs = new LinkedList<Integer>();
	}
	
	public void injectSend(int b) {
		synchronized (this) {
			bs.add(b);
			this.notify();
		}
	}
	
	@Override
	public int read() throws IOException {
		synchronized (this) {
			while (bs.size()==0) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			return bs.poll();			
		}
	}

	@Override
	public void close() throws IOException {
		// nothing to do
	}

}
