/*
 * Parses one command token once and records whether it reads as an int, a float, or a
 * dash-prefixed option.
 */
package jr.cli;

public class Argument
{
	// Container for Arguments sent to the command style interface 
	
	private String argStr = null;
	private int argInt = 0;
	private float argFloat = 0;
	private String argOption = null;
	
	private boolean argIsInt = false;
	private boolean argIsFloat = false;
	private boolean argIsOption = false;
	
	public Argument(String argStr)
	{
		this.argStr = argStr;
		
		// Each parse is tried on its own, so "12" is both int and float, while "1.5" is only
		// float; a failed parse leaves the value at 0.
		try
		{
			argInt = Integer.parseInt(argStr);
			argIsInt = true;
		}
		catch(Exception e) {}
		
		try
		{
			argFloat = Float.parseFloat(argStr);
			argIsFloat = true;
		}
		catch(Exception e) {}
		
		// A lone "-" is not an option, but "-5" is the option "5" as well as a number.
		if(argStr.length() > 1 && argStr.charAt(0) == '-')
		{
			argOption = argStr.substring(1);
			argIsOption = true;
		}
	}
	
	public boolean isInt()			{return argIsInt;}
	public boolean isFloat()		{return argIsFloat;}
	public boolean isOption()	{return argIsOption;}
	
	public String getString()	{return argStr;}
	public int getInt()				{return argInt;}
	public float getFloat()			{return argFloat;}
	public String getOption()	{return argOption;}
	
}
