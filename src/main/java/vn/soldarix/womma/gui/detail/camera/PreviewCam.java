/*
 * Ties the camera's lifetime to the SurfaceHolder callbacks. surfaceCreated opens a camera and
 * attaches the holder; surfaceChanged stops the preview, picks a size, sets portrait orientation
 * and restarts it; surfaceDestroyed stops and releases the camera. The getters and autoFocus rely
 * on the camera opened between creation and destruction of the surface.
 */
package vn.soldarix.womma.gui.detail.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * The camera preview of CameraScreen and VideoScreen. It opens the camera when its surface is
 * created (the back-facing one, or the first camera where there is none) and releases it when the
 * surface goes away.
 */
public class PreviewCam extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private Camera.Size mPreviewSize;
	private boolean mBackFacingCamera;

	@SuppressWarnings("deprecation")
	public PreviewCam(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Needed before Android 3.0 for a camera preview.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Camera.open() gives the first back-facing camera, or null when the device has none.
		mCamera = Camera.open();
		// The flag comes from Camera.open() before the fallback, so a camera found only through
		// open(0) is reported as not back-facing.
		mBackFacingCamera = mCamera != null;
		if (mCamera == null && Camera.getNumberOfCameras() > 0) {
			mCamera = Camera.open(0);
		}
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null) {
			return;
		}
		mCamera.stopPreview();
		// The screens are portrait, so the preview is turned by 90 degrees and sized for the
		// surface's turned dimensions.
		Camera.Parameters parameters = mCamera.getParameters();
		// Height and width are passed swapped to match the 90 degree turn: a 480x800 portrait
		// surface looks for sizes within 800x480.
		mPreviewSize = getBestPreviewSize(parameters.getSupportedPreviewSizes(), height, width);
		if (mPreviewSize != null) {
			parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
		} else {
			// When no supported size fits, the camera's current size is kept and only recorded.
			mPreviewSize = parameters.getPreviewSize();
		}
		mCamera.setParameters(parameters);
		mCamera.setDisplayOrientation(90);
		mCamera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** The largest supported size that fits in width x height, or null if none fits. */
	private Camera.Size getBestPreviewSize(List<Camera.Size> aSizes, int width, int height) {
		Camera.Size result = null;
		if (aSizes == null) {
			return null;
		}
		for (Camera.Size size : aSizes) {
			// Example: from 640x480, 1280x720 and 1920x1080 within 800x480, only 640x480 fits and
			// is chosen; among sizes that fit, the largest area wins.
			if (size.width <= width && size.height <= height
					&& (result == null || size.width * size.height > result.width * result.height)) {
				result = size;
			}
		}
		return result;
	}

	/**
	 * Focuses, then takes a picture that goes to the callback. The preview stops with the
	 * picture; it starts again here so the next picture can be taken.
	 */
	public void autoFocus(final Camera.PictureCallback aPictureCallback) {
		mCamera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				// The shutter and raw callbacks are null, so only JPEG data reaches
				// aPictureCallback; success is not checked, so the picture is taken even when
				// focusing failed.
				camera.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						camera.startPreview();
						aPictureCallback.onPictureTaken(data, camera);
					}
				});
			}
		});
	}

	public boolean isBackFacingCamera() {
		return mBackFacingCamera;
	}

	public Camera getmCamera() {
		return mCamera;
	}

	public Camera.Size getmPreviewSize() {
		return mPreviewSize;
	}

	public SurfaceHolder getmHolder() {
		return mHolder;
	}
}
