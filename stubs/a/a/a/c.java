package a.a.a;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the root shell library (libsuperuser, which no registry here serves), in the package
 * the code names: runs a shell, feeds it the commands and returns the lines it printed.
 */
public class c {
	/**
	 * Runs shell (such as "sh" or "su") with the given environment (null keeps this process's),
	 * writes each command to its input and returns its output lines, with standard error mixed in
	 * when wantStderr is set. Returns null when the shell cannot be started.
	 */
	public static List<String> a(String shell, String[] commands, String[] environment, boolean wantStderr) {
		try {
			ProcessBuilder builder = new ProcessBuilder(shell).redirectErrorStream(wantStderr);
			if (!wantStderr)
				builder.redirectError(ProcessBuilder.Redirect.DISCARD);
			if (environment != null) {
				// This stub replaces the process environment with only the given entries, unlike
				// libsuperuser, which adds them to this process's environment.
				builder.environment().clear();
				for (String variable : environment) {
					int split = variable.indexOf('=');
					builder.environment().put(variable.substring(0, split), variable.substring(split + 1));
				}
			}
			Process process = builder.start();
			Writer input = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
			for (String command : commands)
				input.write(command + "\n");
			input.write("exit\n");
			input.close();

			List<String> output = new ArrayList<String>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				output.add(line);
			reader.close();
			process.waitFor();
			return output;
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
