/* Stand-in for RSE's core plug-in: its registry knows the FTP, Linux, SSH, Telnet and Windows
 * system types, whose enabled state is kept in RSE's preferences. */
package org.eclipse.rse.core;

public class RSECorePlugin {

	private record SystemType(String getId) implements IRSESystemType {

		public boolean isEnabled() {
			return RSEPreferencesManager.PREFERENCES.getBoolean(getId, true);
		}
	}

	public static IRSECoreRegistry getTheCoreRegistry() {
		return id -> id.matches("org\\.eclipse\\.rse\\.systemtype\\.(ftp|linux|ssh|telnet|windows)") ? new SystemType(id) : null; //$NON-NLS-1$
	}
}
