/* Stand-in for IBM's product detection: a product is installed when the current
 * Installation Manager location holds a package of kind offering with its offering id. */
package com.ibm.idz.system.util;

import com.ibm.cic.install.info.IPackage;
import com.ibm.cic.install.info.InstallInfoUtils;

import org.eclipse.core.runtime.CoreException;

public class ProductUtils {

	private static final String IDZ_OFFERING = "com.ibm.developer.for.zos"; //$NON-NLS-1$
	private static final String DEBUG_OFFERING = "com.ibm.debug.for.zos"; //$NON-NLS-1$
	private static final String OEM_OFFERING = "com.ibm.developer.for.zos.oem"; //$NON-NLS-1$
	private static final String RAD_OFFERING = "com.ibm.rational.application.developer"; //$NON-NLS-1$
	private static final String WD4E_OFFERING = "com.ibm.wd4e"; //$NON-NLS-1$

	public static boolean containsIDzProduct() {
		return containsOffering(IDZ_OFFERING);
	}

	public static boolean containsDebugProduct() {
		return containsOffering(DEBUG_OFFERING);
	}

	public static boolean containsOEMProduct() {
		return containsOffering(OEM_OFFERING);
	}

	public static boolean containsRADProduct() {
		return containsOffering(RAD_OFFERING);
	}

	public static boolean containsWD4EProduct() {
		return containsOffering(WD4E_OFFERING);
	}

	private static boolean containsOffering(String id) {
		try {
			for (IPackage pkg : InstallInfoUtils.getCurrentLocation().getPackages()) {
				if ("offering".equals(pkg.getKind()) && id.equals(pkg.getId())) { //$NON-NLS-1$
					return true;
				}
			}
		} catch (CoreException e) {
			// no Installation Manager data: nothing is installed
		}
		return false;
	}
}
