package jr.cli;

/**
 * Implementations are expected to reply through commandReceiver.answer.
 */
public interface CommandListener
{
	// Listener for the Command Receiver
	
	// listener receives command and has to send an answer
	public void receiveCommand(CommandReceiver commandReceiver, Argument[] args);
}
