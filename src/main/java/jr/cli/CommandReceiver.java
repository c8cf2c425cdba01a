package jr.cli;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public abstract class CommandReceiver extends Thread
{
	// Command Receiver for the command interface to send commands to the robot
	// also responsible for encoding the answers
	
	protected CommandListener listener;
	
	public CommandReceiver(CommandListener listener)
	{
		this.listener = listener;
	}
	
	public abstract void answer(boolean status, String[] messages);
	public void answer(boolean status, String message)
	{
		answer(status, new String[] {message});
	}
	
	/**
	 * Wire format is an int length, then each char as two bytes. readString must read exactly this
	 * layout.
	 */
	protected static void writeString(DataOutputStream dos, String str) throws Exception
	{
		// write 2 bytes/chars per character in string
		dos.writeInt(str.length());
		for(int i = 0; i < str.length(); i++)
			dos.writeChar(str.charAt(i));
	}
	
	/**
	 * Mirrors writeString. A zero or negative length yields an empty string.
	 */
	protected static String readString(DataInputStream dis) throws Exception
	{
		int len = dis.readInt();
		String result = "";
		for(int i = 0; i < len; i++)
			result = result + dis.readChar();
		
		return result;
	}
	
	/**
	 * Splits on single spaces only. Runs of spaces and leading or trailing spaces produce no empty
	 * arguments, but tabs stay inside an argument. An empty input gives an empty array.
	 */
	protected static Argument[] parseArgs(String argStr)
	{
		ArrayList<String> args = new ArrayList<String>();
		
		while(!argStr.equals(""))
		{
			// Find next whitespace
			int idxWh = argStr.indexOf(" ");
			if(idxWh < 0)
			{
				// No more whitespace, this is the last arg
				args.add(argStr);
				argStr = "";
			}
			else
			{
				// Arg
				String arg = argStr.substring(0, idxWh);
				
				// Add if it's not empty string (two (or more) whitespaces in a row screw things up)
				if(arg.length() > 0)
					args.add(arg);
				
				// Shorten argStr by arg
				argStr = argStr.substring(idxWh+1);
			}
		}
		
		// Turn into required array
		Argument[] arguments = new Argument[args.size()];
		for(int i = 0; i < arguments.length; i++)
				arguments[i] = new Argument(args.get(i));
		
		return arguments;
	}
}
