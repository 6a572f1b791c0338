/*
 * Renders a throwable's full printStackTrace output, causes included, as one string, or "" if
 * printing fails.
 */
package npc.sdk.crasher.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringUtil {
	
	public static String descStackTrace(Throwable ex) {
		String strException = "";
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			strException = sw.toString();
			pw.close();
		} catch (Exception e) {
			strException = "";
		}
		return strException;
	}
	
}
