/* Stand-in for RSE's preferences: stores whether a system type is enabled. */
package org.eclipse.rse.core;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class RSEPreferencesManager {

	static final IEclipsePreferences PREFERENCES = InstanceScope.INSTANCE.getNode("org.eclipse.rse.core"); //$NON-NLS-1$

	public static void setIsSystemTypeEnabled(IRSESystemType type, boolean enabled) {
		PREFERENCES.putBoolean(type.getId(), enabled);
		try {
			PREFERENCES.flush();
		} catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
