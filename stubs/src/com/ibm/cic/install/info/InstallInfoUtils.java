/* Stand-in for IBM Installation Manager: reads the current installation from installed.xml
 * in the folder that the system property cic.appDataLocation names. */
package com.ibm.cic.install.info;

import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InstallInfoUtils {

	private record Location(String getId, String getPath, IPackage[] getPackages) implements ILocation {
	}

	private record Package(String getId, String getKind, String getName, String getVersion) implements IPackage {
	}

	/**
	 * Returns the current installation; throws when there is no Installation Manager data.
	 */
	public static ILocation getCurrentLocation() throws CoreException {
		String folder = System.getProperty("cic.appDataLocation"); //$NON-NLS-1$
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(Path.of(folder, "installed.xml").toFile()).getDocumentElement(); //$NON-NLS-1$
			NodeList nodes = root.getElementsByTagName("package"); //$NON-NLS-1$
			IPackage[] packages = new IPackage[nodes.getLength()];
			for (int i = 0; i < packages.length; i++) {
				Element p = (Element) nodes.item(i);
				packages[i] = new Package(p.getAttribute("id"), p.getAttribute("kind"), p.getAttribute("name"), p.getAttribute("version")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			return new Location(root.getAttribute("id"), root.getAttribute("path"), packages); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			throw new CoreException(Status.error("No Installation Manager data in cic.appDataLocation " + folder, e)); //$NON-NLS-1$
		}
	}
}
