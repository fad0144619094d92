package a.a.a;

import java.util.List;

/**
 * Stand-in for the root shell library's "su" shell (libsuperuser, which no registry here serves).
 */
public class d {
	/**
	 * Runs the commands through su and returns their output lines, or null when su cannot run.
	 */
	public static List<String> a(String[] commands) {
		return c.a("su", commands, null, false);
	}
}
