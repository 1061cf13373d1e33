/*
 * Holds the id, icon resource and caption of one CustomMenu button; CustomMenu reads the icon and
 * caption to draw it and hands the whole item to its listener.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

/**
 * One button of the CustomMenu: an id the listener switches on, an icon and a caption.
 */
public class CustomMenuItem {

	/**
	 * CustomMenu never reads this; the listener uses it to tell items apart.
	 */
	private int mId;
	private int mImageResourceId;
	private String mCaption;

	public int getId() {
		return mId;
	}

	public void setId(int aId) {
		mId = aId;
	}

	public int getImageResourceId() {
		return mImageResourceId;
	}

	public void setImageResourceId(int aImageResourceId) {
		mImageResourceId = aImageResourceId;
	}

	public String getCaption() {
		return mCaption;
	}

	public void setCaption(String aCaption) {
		mCaption = aCaption;
	}
}
