/*
 * Shows a notice board page in a WebView, adds a photo picker bridge to inquiry form pages and
 * passes device details to them. setContentView finds the first WebView in the content tree and
 * keeps it for evaluateScript. On inquiry pages, InquiryWebViewClient injects
 * window.showPhotoPicker. When the page navigates to IMAGE_PICKER_URL, the client cancels that
 * load and opens a system image chooser with request code 9000. onActivityResult reads the chosen
 * image on a worker thread and turns it into a base64 data URI plus dimensions through
 * ImageConverter. It then hands these to the page's showPhotoPickerCallback on the main thread.
 */
package com.linecorp.linemusic.android.framework.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ActivityResponsable;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.concurrent.WorkThreadExecutor;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.util.AppUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.quatenex.common.android.notice.board.NoticeBoardActivity;

public class LineNoticeActivity extends NoticeBoardActivity {
    /**
     * Built once at class load. The same string is injected into pages and matched exactly in
     * handleImagePickerUrl, so both sides carry the same country code.
     */
    private static final String IMAGE_PICKER_URL = "linemusic://open?target=imagePicker&cc=" + ManifestHelper.getCountry();
    /**
     * Null until setContentView finds a WebView. It stays null if there is none, and then
     * evaluateScript does nothing.
     */
    private WebView webView;

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        webView = findWebView(view);
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccess(true);
        }
    }

    /**
     * Depth-first search that returns the first WebView met in child order, or null. A view that
     * is itself a WebView is returned at once.
     */
    private WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; ++i) {
                View childView = viewGroup.getChildAt(i);
                if (childView instanceof WebView) {
                    return (WebView) childView;
                } else if (childView instanceof ViewGroup) {
                    WebView webView = findWebView(childView);
                    if (webView != null) {
                        return webView;
                    }
                }
            }
        }
        return null;
    }

	@Override
	@SuppressLint("NewApi")
	public void addHeader(LinearLayout layout) {
        // Sets the title from boardInfo, which the base class provides: headerTitle wins when it
        // is non-empty, otherwise headerResId is looked up.
        layout.setBackgroundResource(R.color.v3_com02);
        View headerView = LayoutInflater.from(this).inflate(R.layout.v3_linenotice_titlebar, layout, false);
        ImageView toolbarLeftImageButton = (ImageView) headerView.findViewById(R.id.toolbar_left_image_btn);
        toolbarLeftImageButton.setImageResource(R.drawable.tool_ic_back);
        toolbarLeftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextSwitcher titleSwitcher = (TextSwitcher) headerView.findViewById(R.id.toolbar_title);
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // ViewSwitcher calls the factory once for each of its two child views, so both get
                // the same centred layout.
                View view = LayoutInflater.from(LineNoticeActivity.this).inflate(R.layout.v3_lan_titletext_viewstub, null);
                view.setSelected(true);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                view.setLayoutParams(layoutParams);
                return view;
            }
        });
		if (!TextUtils.isEmpty(boardInfo.headerTitle)) {
			titleSwitcher.setText(boardInfo.headerTitle);
		} else {
			// A failed lookup, for example an invalid headerResId, is swallowed and leaves the
			// title empty.
			try {
                titleSwitcher.setText(ResourceHelper.getString(boardInfo.headerResId));
			} catch (Exception ignored) {
				JavaUtils.eat(ignored);
			}
		}
		layout.addView(headerView);
	}

	@Override
    public NoticeBoardWebViewClient createWebViewClient() {
        return new InquiryWebViewClient();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Result of the image picker opened from the web page
        if (requestCode == 9000) {
            // A cancelled pick, a missing URI or a non-content URI falls through to the error
            // toast below. When the result is not OK, && stops before data is touched.
            if (Activity.RESULT_OK == resultCode && data.getData() != null && "content".equals(data.getData().getScheme())) {
                WorkThreadExecutor.dispatchRunnableOnExecutorIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        // Reading and encoding the image happens off the main thread, and the
                        // script is then run back on the main thread. The callback shows an error
                        // when image is null because the converter rejected the URI.
                        final ImageConverter.ConvertedImage image = ImageConverter.convertPickedImage(LineNoticeActivity.this, data.getData());
                        MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable() {
                            @Override
                            public void run() {
                                if (image == null) {
                                    ToastHelper.show(R.string.unknown_error_message);
                                    return;
                                }
                                // Width and height are passed as quoted strings. The data URI
                                // holds no quotes or line breaks, since NO_WRAP base64 uses only
                                // letters, digits, '+', '/' and '='.
                                String command = "javascript:if (typeof window.showPhotoPickerCallback === 'function') { " +
                                        "    window.showPhotoPickerCallback('" + image.dataUri + "', '" + image.width + "', '" + image.height + "');" +
                                        "};";
                                evaluateScript(command);
                            }
                        }, new ActivityResponsable(LineNoticeActivity.this));
                    }
                }, new ActivityResponsable(this));
            } else {
                ToastHelper.show(R.string.unknown_error_message);
            }
        }
	}

    /**
     * The same string works on both paths. loadUrl reads the javascript: prefix as a URL scheme,
     * and evaluateJavascript parses it as a statement label, which JavaScript allows. The result
     * callback is null, so any return value is dropped.
     */
    private void evaluateScript(String command) {
        if (webView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(command, null);
        } else {
            webView.loadUrl(command);
        }
    }

    static final class ImageConverter {
        static ConvertedImage convertPickedImage(Context context, Uri uri) {
            if (!"content".equals(uri.getScheme())) {
                return null;
            }
            ContentResolver contentResolver = context.getContentResolver();
            String mimeType = contentResolver.getType(uri);
            if (TextUtils.isEmpty(mimeType) || !mimeType.startsWith("image/")) {
                return null;
            }

            InputStream inputStream = null;
            try {
                inputStream = contentResolver.openInputStream(uri);
                return inputStream == null ? null : buildConvertedImage(mimeType, inputStream);
            } catch (FileNotFoundException e) {
                JavaUtils.eat(e);
            } catch (IOException e) {
                JavaUtils.eat(e);
            } finally {
                StoreUtils.close(inputStream);
            }
            return null;
        }

        /**
         * Copies the stream into a temporary file, reads the image bounds from it, then reads it
         * again as base64. If a stage throws IOException, the fields it would set stay 0 or null,
         * and the image is still returned. The temporary file is deleted at the end.
         */
        static ConvertedImage buildConvertedImage(String mimeType, InputStream inputStream) throws IOException {
            ConvertedImage image = new ConvertedImage();
            // The suffix comes from the MIME type, so image/png gives ".png".
            File cacheFile = File.createTempFile("image_convert_util", "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType));
            // createTempFile has already made an empty file. Removing it leaves FileOutputStream
            // to create the file afresh.
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            BufferedOutputStream cacheOutputStream = null;
            try {
                cacheOutputStream = new BufferedOutputStream(new FileOutputStream(cacheFile));
                StoreUtils.copy(inputStream, cacheOutputStream);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
                // allocating pixels and returns null.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), options);
                image.width = options.outWidth;
                image.height = options.outHeight;
            } catch (IOException exception) {
                JavaUtils.eat(exception);
            } finally {
                StoreUtils.close(cacheOutputStream);
            }
            InputStream cacheInputStream = null;
            try {
                cacheInputStream = new FileInputStream(cacheFile);
                // For image/png this gives "data:image/png;base64," followed by the encoded bytes.
                image.dataUri = "data:" + mimeType + ";base64," + encodeBase64(cacheInputStream);
            } catch (IOException exception) {
                JavaUtils.eat(exception);
            } finally {
                StoreUtils.close(cacheInputStream);
            }
            cacheFile.delete();
            return image;
        }

        static String encodeBase64(InputStream inputStream) throws IOException {
            // NO_WRAP leaves out line breaks, so the result can sit inside a single-quoted script
            // string.
            return Base64.encodeToString(StoreUtils.byteArray(inputStream), Base64.NO_WRAP);
        }

        static class ConvertedImage {
            public int width;
            public int height;
            public String dataUri;

            /**
             * Private, so only ImageConverter creates instances.
             */
            private ConvertedImage() {
            }
        }
    }

    class InquiryWebViewClient extends NoticeBoardWebViewClient {
        private InquiryWebViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (handleImagePickerUrl(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        private boolean handleImagePickerUrl(String url) {
            // Exact string match, so extra query parameters or another country code don't open the
            // picker.
            boolean shouldOverrideUrlLoading = IMAGE_PICKER_URL.equals(url);
            if (shouldOverrideUrlLoading) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // 9000 is the code onActivityResult checks to recognise this result.
                startActivityForResult(Intent.createChooser(intent, null), 9000);
            }
            return shouldOverrideUrlLoading;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Both injections run after each finished load of a page whose URL contains either
            // configured form URL, so a reload repeats them.
            if (isInquiryPage(url)) {
                injectLineInfo(view, url);
                injectPhotoPickerScript(view, url);
            }
        }

        private boolean isInquiryPage(String url) {
            return url.contains(ResourceHelper.getString(R.string.cs1_form_url)) ||
                    url.contains(ResourceHelper.getString(R.string.cs2_form_url));
        }

        private void injectLineInfo(WebView view, String url) {
            // Joins the user id, OS release, device model and app version with tabs. Tabs in the
            // model become '-' so the separator stays unambiguous. The whole string is base64
            // encoded so it fits in the quoted script value without escaping.
            String contectInfo = UserManager.getInstance().getLineId() + "\t" +
                    Build.VERSION.RELEASE + "\t" +
                    Build.MODEL.replaceAll("\t", "-") + "\t" +
                    AppUtils.getVersionName();
            contectInfo = Base64.encodeToString(contectInfo.getBytes(), Base64.NO_WRAP);
            // Appends a hidden input named lineInfo to the first element named inquiryForm, so the
            // value is sent with the form. If the page has no such element, the script throws and
            // nothing is added.
            String command = "javascript:var i=document.createElement('input');" +
                    "i.type='hidden';" +
                    "i.name='lineInfo';" +
                    "i.value='" + contectInfo + "';" +
                    "var f=document.getElementsByName('inquiryForm')[0];" +
                    "f.appendChild(i);";
            evaluateScript(command);
        }

        private void injectPhotoPickerScript(WebView view, String url) {
            // Defines the function the page calls to ask for a photo. It navigates to
            // IMAGE_PICKER_URL, which shouldOverrideUrlLoading intercepts.
            String command = "javascript:window.showPhotoPicker = function() {" +
                    "    location.href = '" + IMAGE_PICKER_URL + "'" +
                    "}";
            evaluateScript(command);
        }
    }
}
