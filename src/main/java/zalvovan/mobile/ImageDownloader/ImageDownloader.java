package zalvovan.mobile.ImageDownloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image off the main thread. On the handler's thread the image is set on the view, then
 * the handler gets a Message whose data holds the ImageDownloadResult under "result".
 */
public class ImageDownloader {

	/**
	 * Makes up to attempts tries (at least one) before reporting FAIL.
	 */
	public static void download(final String url, final int attempts, final ImageView imageView, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				for (int i = 0; i < Math.max(1, attempts) && bitmap == null; i++) {
					try {
						InputStream in = new URL(url).openStream();
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final Bitmap image = bitmap;
				handler.post(new Runnable() {
					public void run() {
						if (image != null) imageView.setImageBitmap(image);
						Bundle data = new Bundle();
						data.putParcelable("result", new ImageDownloadResult(image != null ? ImageDownloadResult.SUCCESS : ImageDownloadResult.FAIL));
						Message message = handler.obtainMessage();
						message.setData(data);
						handler.sendMessage(message);
					}
				});
			}
		}).start();
	}
}
