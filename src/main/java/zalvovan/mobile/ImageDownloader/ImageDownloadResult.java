/*
 * Carries one int error code through a Parcel so it can sit in a Message's Bundle. SUCCESS and
 * FAIL are the values the shown downloader sets.
 */
package zalvovan.mobile.ImageDownloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What ImageDownloader.download hands to its Handler: error 0 when the image was shown, otherwise
 * FAIL.
 */
public class ImageDownloadResult implements Parcelable {
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;

	private final int error;

	public ImageDownloadResult(int error) {
		this.error = error;
	}

	public int getError() {
		return error;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads this single int back, so any added field must be written and read
		// in the same order in both places.
		dest.writeInt(error);
	}

	public static final Parcelable.Creator<ImageDownloadResult> CREATOR = new Parcelable.Creator<ImageDownloadResult>() {
		public ImageDownloadResult createFromParcel(Parcel in) {
			return new ImageDownloadResult(in.readInt());
		}

		public ImageDownloadResult[] newArray(int size) {
			return new ImageDownloadResult[size];
		}
	};
}
