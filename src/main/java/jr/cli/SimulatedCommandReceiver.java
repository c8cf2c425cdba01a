/*
 * A thread reads length-prefixed command strings, splits them into Arguments and passes them to
 * the listener, which replies through answer.
 */
package jr.cli;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import tetrix.Tetrix;

public class SimulatedCommandReceiver extends CommandReceiver
{
	private DataInputStream dis = null;
	private DataOutputStream dos = null;
	
	public SimulatedCommandReceiver(CommandListener listener)
	{
		super(listener);
		
		dis = new DataInputStream(new SimulatedCommandInputStream());
		dos = new DataOutputStream(new SimulatedCommandOutputStream());
		
		// The thread starts only after both streams are assigned, so run never sees them null.
		start();
	}
	
	public void run()
	{
		// An exception ends the inner loop; the thread logs it, waits two seconds and reads again
		// until shutdown.
		while(!Tetrix.shutdown)
		{
			try
			{
				while(!Tetrix.shutdown)
				{
					String line = readString(dis);
					listener.receiveCommand(this, parseArgs(line));
				}
			}
			catch(Exception e)
			{
				System.out.println("Exception in SimulatedCommandReceiver Thread: "+ e);
				e.printStackTrace();
			}
			try{Thread.sleep(2000);}
			catch(Exception e) {}
		}
		try
		{
			dis.close();
			dos.close();
		}
		catch(Exception e) {}
	}
	
	/**
	 * Synchronized so replies are not interleaved; the stream gets a status flag, a message count,
	 * then each message.
	 */
	public synchronized void answer(boolean status, String[] messages)
	{
		if(messages.length == 0) return; //should one send a blank line with length 1 then?
		try
		{
			dos.writeBoolean(status);
			dos.writeInt(messages.length);
			for(int i = 0; i < messages.length; i++)
				writeString(dos, messages[i]);
			dos.flush();
		}
		catch(Exception e) {}
	}
}
