/*
 * Holds the package's custom permission name for cloud-to-device messages.
 */
package vn.soldarix.womma.gui.list;

public final class Manifest {
	
	public static final class permission {
		public static final String C2D_MESSAGE = "vn.soldarix.womma.gui.list.permission.C2D_MESSAGE";
	}
}
