/* Stand-in for IBM Installation Manager's installation location. */
package com.ibm.cic.install.info;

public interface ILocation {

	String getId();

	String getPath();

	IPackage[] getPackages();
}
