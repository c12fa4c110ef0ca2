/* Stand-in for RSE's UI preferences: stores whether to prompt for a new connection. */
package org.eclipse.rse.ui;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class SystemPreferencesManager {

	public static void setShowNewConnectionPrompt(boolean show) {
		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("org.eclipse.rse.ui"); //$NON-NLS-1$
		preferences.putBoolean("showNewConnectionPrompt", show); //$NON-NLS-1$
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
