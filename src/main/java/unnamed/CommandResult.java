/*
 * Built by ShellSession.executeAndCollect, where each field stays null if the shell could not
 * start or the wait was interrupted.
 */
package unnamed;

/**
 * Exit code and outputs of an executed command.
 */
public class CommandResult {

    final RootChecker owner;

    public final Integer exitCode;
    public final String output;
    public final String errorOutput;

    CommandResult(RootChecker owner, Integer exitCode, String output,
            String errorOutput) {
        this.owner = owner;
        this.exitCode = exitCode;
        this.output = output;
        this.errorOutput = errorOutput;
    }

    public boolean succeeded() {
        // A null exit code fails, as does any nonzero code.
        return exitCode != null && exitCode == 0;
    }
}
