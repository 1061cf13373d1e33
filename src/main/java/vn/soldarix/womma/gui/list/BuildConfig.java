package vn.soldarix.womma.gui.list;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
