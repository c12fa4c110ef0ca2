/* Stand-in for IBM's logging utility: writes to the Eclipse platform log. */
package com.ibm.ftt.common.logging;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

public class LogUtil {

	public static void log(int severity, String msg, String pluginId, Throwable e) {
		ILog.of(LogUtil.class).log(new Status(severity, pluginId, msg, e));
	}
}
