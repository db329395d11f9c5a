/*
 * Detects root access by running id through su and caching whether it succeeded; later calls reuse
 * that answer unless forceCheck is true.
 */
package unnamed;

public class RootChecker2 {
	/**
	 * null means not yet checked.
	 */
	private Boolean rootCached;
	
	public ShellCommand shell;
	public ShellCommand su;
	
	public RootChecker2() {
		shell = new ShellCommand(this, "sh");
		su = new ShellCommand(this, "su");
	}
	public boolean isRooted() {
		return isRooted(false);
	}
	
	public boolean isRooted(boolean forceCheck) {
		if (rootCached == null || forceCheck) {
			ShellCommandResult r = su.execute("id");
			StringBuilder sb = new StringBuilder();
			if (r.output != null) {
				sb.append(r.output).append(" ; ");
			}
			if (r.errorOutput != null) {
				sb.append(r.errorOutput);
			}
			rootCached = r.isSuccess();
		}
		return rootCached;
	}
}
