/* Stand-in for IBM's product registration store: this machine holds no registrations,
 * and its licence validation always refuses. */
package com.ibm.ftt.configurations.registration;

import java.util.Collections;
import java.util.Map;

public class ProductRegistrationStore {

	public static Map<String, IVUValidationStatus> getVUValidationStatuses() {
		return Collections.emptyMap();
	}

	public static boolean validateVUStatus(IVUValidationStatus status) {
		return false;
	}
}
