/*
 * Reports whether su can run a command by running id through the su shell, caching the answer
 * until a caller asks to invalidate it.
 */
package unnamed;

public class RootChecker {

    private Boolean cachedResult;

    public ShellSession shShell = new ShellSession(this, "sh");
    public ShellSession suShell = new ShellSession(this, "su");

    public RootChecker() {
    }

    public boolean isRooted() {
        return isRooted(false);
    }

    public boolean isRooted(boolean invalidateCachedResult) {
        // Null means not yet checked; the first call, or a call with true, reruns the command and
        // blocks until su exits.
        if (cachedResult == null || invalidateCachedResult) {
            CommandResult result = suShell.executeAndCollect("id");
            StringBuilder sb = new StringBuilder();
            if (result.output != null)
                sb.append(result.output).append(" ; ");
            if (result.errorOutput != null)
                sb.append(result.errorOutput);
            // A missing su or failed start has no zero exit code, so it gives false.
            cachedResult = result.succeeded();
        }
        return cachedResult;
    }
}
