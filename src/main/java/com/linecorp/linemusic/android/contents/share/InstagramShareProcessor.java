/*
 * Builds an image for sharing a track. On a work thread it draws the album cover, centred and
 * framed, on a canvas the size of the display, with the title and description below it, each cut
 * to two lines. It scales the result to 640 pixels wide, writes it as a PNG to one fixed file in
 * the external files directory, and hands that file's Uri to the callback. Every call overwrites
 * the same file.
 */
package com.linecorp.linemusic.android.contents.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.concurrent.WorkThreadExecutor;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.model.share.SocialParam;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.io.FileOutputStream;

public final class InstagramShareProcessor {
	public void drawCanvas(Fragment fragment, final Bitmap bitmap, final SocialParam sns, final Callback callback) {
		// Drawing and saving run in this runnable, tied to the fragment through
		// FragmentResponsable. saveBitmap, and with it the callback, runs on whatever thread
		// executes the runnable.
		WorkThreadExecutor.dispatchRunnableOnSerialExecutorIfNeeded(new Runnable() {
			@Override
			public void run() {
				Bitmap combine = createShareImage(bitmap, sns);

				if(combine != null) {
					saveBitmap(combine, callback);
				}
			}
		}, new FragmentResponsable(fragment));
	}

	private Bitmap createShareImage(Bitmap albumImage, SocialParam sns) {
		// The canvas matches the current display size. The final image is scaled down from it at
		// the end.
		final int w = DisplayUtils.getCurrentWidth();
		final int h = DisplayUtils.getCurrentHeight();

		String title = sns.title;
		String subTitle = sns.description;

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		// Album cover
		final int cW = DisplayUtils.dpToPx(256);

		Bitmap scaledAlbum = Bitmap.createScaledBitmap(albumImage, cW, cW, true);
		// The cover is centred horizontally. Vertically, the free space is divided by 2.5 rather
		// than 2, which puts it above centre. For example, a 1080x1920 canvas with a 768-pixel
		// cover gives left 156 and top (1920-768)/2.5 = 460.8, where centring would give 576.
		float left = (canvas.getWidth() - scaledAlbum.getWidth()) / 2;
		float top = (canvas.getHeight() - scaledAlbum.getHeight()) / 2.5f;

		Paint border = new Paint();
		border.setStyle(Paint.Style.STROKE);
		border.setColor(ResourceHelper.getColor(R.color.v3_com02_15));
		border.setStrokeWidth(1f);
		border.setAntiAlias(true);
		// The frame is drawn before the cover, so the bitmap drawn next lies over it.
		canvas.drawRect(left, top, left + cW, top + cW, border);

		canvas.drawBitmap(scaledAlbum, left, top, null);

		// Title & Sub title
		TextPaint titlePaint = new TextPaint();
		titlePaint.setColor(ResourceHelper.getColor(R.color.v3_com02));
		titlePaint.setTextSize(DisplayUtils.spToPx(24));

		// Moves the origin to the cover's left edge, 15dp below the cover. Each text layout is as
		// wide as the cover, so the centred text lines up under it.
		canvas.translate(left, top + cW + DisplayUtils.dpToPx(15));
		StaticLayout titleText = new StaticLayout(title, titlePaint, scaledAlbum.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);
		drawLayout(canvas, titleText, titlePaint, 0, 0, scaledAlbum.getWidth(), title);

		TextPaint subTitlePaint = new TextPaint();
		subTitlePaint.setColor(ResourceHelper.getColor(R.color.v3_com02_70));
		subTitlePaint.setTextSize(DisplayUtils.spToPx(18));

		// Only two title lines are ever drawn, so for longer titles the subtitle offset is two
		// average line heights. For example, a 3-line title 90 pixels high gives 90/3*2 = 60 plus
		// 3dp. Otherwise it is the full title height plus 3dp.
		int subTitleY = titleText.getLineCount() > 2 ? titleText.getHeight() / titleText.getLineCount() * 2 + DisplayUtils.dpToPx(3)
				: titleText.getHeight() + DisplayUtils.dpToPx(3);

		// This translate adds to the earlier one, so the subtitle is placed relative to the
		// title's top, not the canvas.
		canvas.translate(0, subTitleY);
		StaticLayout subText = new StaticLayout(subTitle, subTitlePaint, scaledAlbum.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);
		drawLayout(canvas, subText, subTitlePaint, 0, 0, scaledAlbum.getWidth(), subTitle);

		int width = 640;
		// The width is fixed at 640 and the height keeps the aspect ratio. With integer math,
		// 1080x1920 becomes 640 by 1920*640/1080 = 1137.
		int height = bitmap.getHeight() * width / bitmap.getWidth();

		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}


	/**
	 * Text of up to two lines is drawn from the given layout. Longer text is cut at the end of the
	 * second line, and its last three characters are replaced by "..." before a new layout is
	 * built.
	 */
	private void drawLayout(Canvas canvas, StaticLayout layout, TextPaint paint, float x, float y, int width, String text) {
		if(layout.getLineCount() < 3) {
			canvas.save();
			canvas.translate(x, y);
			layout.draw(canvas);
			canvas.restore();
		} else {
			// getLineEnd(1) is the offset just after the second line. For a 100-character text
			// whose second line ends at 40, sub becomes the first 37 characters plus "...", 40
			// characters in all.
			String sub = text.substring(0, Math.max(0, layout.getLineEnd(1)));

			if(sub.length() < text.length()) {
				sub = sub.substring(0, Math.max(0, sub.length() - 3)) + "...";
			}

			StaticLayout drawLayout = new StaticLayout(sub, paint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);

			canvas.save();
			canvas.translate(x, y);
			drawLayout.draw(canvas);
			canvas.restore();
		}
	}

	@WorkerThread
	private void saveBitmap(Bitmap bitmap, Callback callback) {
		// A fixed file name means each share image replaces the previous one.
		String path = StoreUtils.ensurePath(DataProvider.getExternalRootFilesDir() + "/lm_instagram.png");
		File f = new File(path);
		try {
			if (f.exists()) {
				f.delete();
				f.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The callback runs with the file's Uri only when writing did not throw.
		if (callback != null) {
			callback.onFinish(Uri.fromFile(f));
		}
	}

	/**
	 * Receives the Uri of the written PNG file.
	 */
	public interface Callback {
		void onFinish(Uri uri);
	}
}
