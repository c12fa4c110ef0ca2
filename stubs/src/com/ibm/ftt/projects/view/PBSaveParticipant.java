/* Stand-in for IBM's z/OS projects save participant: it hooks into workspace saves,
 * but the z/OS project state it would save is not part of this project. */
package com.ibm.ftt.projects.view;

import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class PBSaveParticipant implements ISaveParticipant {

	public PBSaveParticipant() throws CoreException {
		ResourcesPlugin.getWorkspace().addSaveParticipant("com.ibm.ftt.projects.view", this); //$NON-NLS-1$
	}

	public void prepareToSave(ISaveContext context) {
	}

	public void saving(ISaveContext context) {
	}

	public void doneSaving(ISaveContext context) {
	}

	public void rollback(ISaveContext context) {
	}
}
