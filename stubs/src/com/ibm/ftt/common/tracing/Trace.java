/* Stand-in for IBM's tracing: prints to standard output when the debug option traceId/debug is on. */
package com.ibm.ftt.common.tracing;

import org.eclipse.core.runtime.Platform;

public class Trace {

	public static void trace(Class<?> cls, String traceId, int level, String msg) {
		if (Platform.getDebugBoolean(traceId + "/debug")) { //$NON-NLS-1$
			System.out.println(cls.getSimpleName() + ": " + msg); //$NON-NLS-1$
		}
	}
}
