package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

/**
 * Starts sh or su and feeds it one program through standard input.
 */
public class ShellCommand {
	final RootChecker2 owner;
	private String command = "sh";
	
	public ShellCommand(RootChecker2 owner, String command) {
		this.owner = owner;
		this.command = command;
	}
	
	/**
	 * Basic execution of the command with the exec form.
	 * 
	 * @param program program to execute
	 * @return the process or null on error
	 */
	public Process startProcess(String program) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(this.command);
			
			DataOutputStream stdin = new DataOutputStream(process.getOutputStream());
			// exec replaces the shell with the program, so the exit code and output are the
			// program's own.
			stdin.writeBytes("exec " + program + "\n");
			stdin.flush();
			stdin.close();
		}
		catch (Exception ex) {
			Logger.logException(ex);
			// Any start failure is logged and gives null. execute then reports a null exit code.
			process = null;
		}
		return process;
	}
	
	/**
	 * Read a stream and return the contents as a string
	 * 
	 * Not for big outputs
	 * 
	 * @param inputStream stream to read
	 * @return the text from stream
	 */
	private String readStream(InputStream inputStream) {
		DataInputStream dataStream = new DataInputStream(inputStream);
		StringBuffer sb = null;
		try {
			// Reads only bytes already available, so it relies on the process having exited. It
			// returns null when nothing is waiting.
			if (dataStream.available() > 0) {
				sb = new StringBuffer(dataStream.readLine());
				while (dataStream.available() > 0) {
					sb.append("\n").append(dataStream.readLine());
				}
			}
			else {
				sb = null;
			}
			dataStream.close();
		} catch (Exception ex) {
			Logger.logException(ex);
		}
		return sb != null? sb.toString() : null;
	}
	
	/**
	 * Run a program and wait for it to finish, returning the output
	 * and error streams of the process when it finishes.
	 * 
	 * @param program program to execute
	 * @return the result of the command
	 */
	public ShellCommandResult execute(String program) {
		Process process = startProcess(program);
		Integer exitCode = null;
		String consoleOutput = null;
		String errorOutput = null;
		if (process != null) {
			try {
				// Output is read only after the process exits, which is what readStream's use of
				// available() relies on.
				exitCode = Integer.valueOf(process.waitFor());
				consoleOutput = readStream(process.getInputStream());
				errorOutput = readStream(process.getErrorStream());
				process.destroy();
			} catch (InterruptedException ex) {
				Logger.logException(ex);
			} catch (NullPointerException ex) {
				Logger.logException(ex);
			}
		}
		ShellCommandResult commandResult = new ShellCommandResult(this.owner, exitCode, consoleOutput, errorOutput);
		return commandResult;
	}
}
