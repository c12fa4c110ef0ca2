/* Stand-in for IBM's licence server: it always refuses and grants nothing. */
package com.ibm.etools.rdz.license;

import org.eclipse.core.runtime.ILog;

public class RDzLicenseRequest {

	public static void registerProduct() {
		ILog.of(RDzLicenseRequest.class).warn("No licence was granted: the licence server stand-in refuses every request"); //$NON-NLS-1$
	}
}
