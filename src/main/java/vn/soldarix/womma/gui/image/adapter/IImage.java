package vn.soldarix.womma.gui.image.adapter;

/**
 * One image of an IImageList. The list only hands these around, so nothing more is asked of them.
 */
public interface IImage {
}
