/*
 * execute starts the shell and writes the command prefixed with exec, so the command replaces the
 * shell process. executeAndCollect waits for it to exit, then reads stdout and stderr into a
 * CommandResult. A failed start gives a null process, and so a result whose fields are all null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

/**
 * Runs a command through the given shell, one shell process per command.
 */
public class ShellSession {

    final RootChecker owner;

    /**
     * The constructor always replaces this default.
     */
    private String shellPath = "sh";

    public ShellSession(RootChecker owner, String shellPath) {
        this.owner = owner;
        this.shellPath = shellPath;
    }

    public Process execute(String commands) {
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(shellPath);
            DataOutputStream toProcess = new DataOutputStream(
                    process.getOutputStream());

            toProcess.writeBytes("exec " + commands + "\n");
            toProcess.flush();
            // Closing the stream ends the shell's standard input after the single command line.
            toProcess.close();
        } catch (Exception e) {
            process = null;
        }

        return process;
    }

    private String readStream(InputStream is) {
        DataInputStream in = new DataInputStream(is);
        StringBuffer output = null;
        try {
            // Reading stops once available() reports zero, so only output already buffered is
            // taken. Lines are rejoined with newlines, and no output gives null.
            if (in.available() > 0) {
                output = new StringBuffer(in.readLine());
                while (in.available() > 0) {
                    output.append("\n").append(in.readLine());
                }
            }
            in.close();
        } catch (Exception ex) {
        }
        return (output != null ? output.toString() : null);
    }

    public CommandResult executeAndCollect(String commands) {
        Process process = execute(commands);
        String outputStr = null;
        String errorOutputStr = null;
        Integer exitCode = null;
        if (process != null) {
            try {
                // The exit code is taken first, and both streams are read only after the process
                // has ended.
                exitCode = process.waitFor();
                outputStr = readStream(process.getInputStream());
                errorOutputStr = readStream(process.getErrorStream());
            } catch (InterruptedException | NullPointerException e) {
                // Ignore
            }
        }

        return new CommandResult(owner, exitCode, outputStr, errorOutputStr);
    }
}
