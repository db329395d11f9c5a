/*
 * Immutable value for one shell run: the exit code, the captured standard output and standard
 * error, and a test that treats only exit code 0 as success.
 */
package unnamed;

/**
 * Outcome of one shell run. The exit code is null if the process did not start or the wait was
 * interrupted. Output is null when nothing was printed.
 */
public class ShellCommandResult {
	/** the exit code of the process */
	public final Integer exitCode;
	
	/** all output to std out from the process */
	public final String output;
	
	/** all output to std err (usually contains error messages) */
	public final String errorOutput;
	
	/**
	 * The RootChecker2 that created this result, set once in the constructor.
	 */
	final RootChecker2 owner;
	/**
	 * Construct an instance
	 * 
	 * @param exitCode the process exit code
	 * @param consoleOutput all std out that the process produced
	 * @param errorOutput all std error that the process produced
	 */
	ShellCommandResult(RootChecker2 owner, Integer exitCode, String consoleOutput, String errorOutput) {
		this.owner = owner;
		this.exitCode = exitCode;
		this.output = consoleOutput;
		this.errorOutput = errorOutput;
	}
	
	/**
	 * @return true if the process returned 0
	 */
	public boolean isSuccess() {
		// A null exit code counts as failure, so a shell that never started reads as not
		// successful.
		return exitCode != null && exitCode.intValue() == 0;
	}
}
