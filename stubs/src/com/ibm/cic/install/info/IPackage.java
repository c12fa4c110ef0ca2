/* Stand-in for a package that IBM Installation Manager has installed. */
package com.ibm.cic.install.info;

public interface IPackage {

	String getId();

	String getKind();

	String getName();

	String getVersion();
}
