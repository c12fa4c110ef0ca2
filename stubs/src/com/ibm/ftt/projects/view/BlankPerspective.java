/* Stand-in layout for the perspectives of IBM's products: a blank placeholder. */
package com.ibm.ftt.projects.view;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class BlankPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
	}
}
