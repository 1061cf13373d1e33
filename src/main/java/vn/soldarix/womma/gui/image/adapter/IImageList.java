/*
 * Contract for an indexed collection of IImage items: lookup by position or Uri, reverse index
 * lookup, removal, bucket ids, emptiness and closing.
 */
package vn.soldarix.womma.gui.image.adapter;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {

    int getImageIndex(IImage image);
    int getCount();
    IImage getImageAt(int i);
    IImage getImageForUri(Uri uri);
    HashMap<String, String> getBucketIds();
    void close();
    boolean isEmpty();
    boolean removeImage(IImage image);
    boolean removeImageAt(int i);
}
