/*
 * Builds its layout in code: a vertical LinearLayout with the header from addHeader on top and a
 * WebView filling the rest. onCreate looks up the board for the intent's category, then calls
 * addHeader and createWebViewClient, which a subclass may override. Only after that does it load
 * the page address, made by ApiHelper and extended with lang and country query parameters.
 */
package jp.quatenex.common.android.notice.board;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.LineNoticeListener;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.board.model.BoardInfo;

/**
 * Shows one board, or one document of it, as the server's web page under a header. A host app
 * subclasses it to draw its own header or handle more links, and names the subclass with
 * LineNoticeConfig.setBoardActivity.
 */
public class NoticeBoardActivity extends Activity {
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_DOCUMENT_ID = "documentId";

    /**
     * Set in onCreate before addHeader runs, and never null after that, so overrides may use it
     * directly.
     */
    protected BoardInfo boardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String category = getIntent().getStringExtra(EXTRA_CATEGORY);
        String documentId = getIntent().getStringExtra(EXTRA_DOCUMENT_ID);
        boardInfo = LineNoticeConfig.getBoardInfo(category);
        if (boardInfo == null) {
            // An unregistered category still opens, with an empty header.
            boardInfo = new BoardInfo(category);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addHeader(layout);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(createWebViewClient());
        // Height 0 with weight 1 makes the web view take all the height left under the header.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);

        // A missing or empty document id opens the board itself; otherwise, for category notice
        // and document 42, the address is host/web/<appId>/android/notice/document/42.
        // ApiHelper.getHost throws IllegalStateException when no host is configured, and that
        // escapes onCreate.
        String url = TextUtils.isEmpty(documentId)
                ? ApiHelper.getBoardWebUrl(category)
                : ApiHelper.getBoardWebDocumentUrl(category, documentId);
        // The optional parameters are added through Uri.Builder, which encodes them. Language ja
        // and country JP, for example, give ...?lang=ja&country=JP.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (LineNoticeConfig.getLanguage() != null) {
            builder.appendQueryParameter("lang", LineNoticeConfig.getLanguage());
        }
        if (LineNoticeConfig.getCountry() != null) {
            builder.appendQueryParameter("country", LineNoticeConfig.getCountry());
        }
        webView.loadUrl(builder.build().toString());
    }

    /**
     * Adds the header above the page: by default the board's title as text.
     */
    public void addHeader(LinearLayout layout) {
        TextView title = new TextView(this);
        // A text title wins over a resource id; with neither, an empty TextView is still added.
        if (!TextUtils.isEmpty(boardInfo.headerTitle)) {
            title.setText(boardInfo.headerTitle);
        } else if (boardInfo.headerResId != 0) {
            title.setText(boardInfo.headerResId);
        }
        layout.addView(title);
    }

    public NoticeBoardWebViewClient createWebViewClient() {
        return new NoticeBoardWebViewClient();
    }

    /**
     * Loads web links in place and hands any other link (the app's own scheme) to the host app's
     * listener.
     */
    public class NoticeBoardWebViewClient extends WebViewClient {
        public NoticeBoardWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link with no scheme gives null here and is handed on like any non-web link.
            String scheme = Uri.parse(url).getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                // Returning false lets the WebView load the web link itself.
                return false;
            }
            LineNoticeListener listener = LineNotice.getNoticeListener();
            if (listener != null) {
                listener.onReceiveAppLink(url);
            }
            // Returning true stops the WebView from loading the link even when no listener is
            // installed, in which case the link is simply dropped.
            return true;
        }
    }
}
