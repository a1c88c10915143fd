/*
 * Shows a web page inside the app with back, forward, close and open-externally controls, and
 * hands a chosen book file's link back to the calling activity. openWebBrowserForResult starts it
 * with a start URL and a fullscreen flag. onCreate takes the URL from saved state first, then from
 * the intent, and initViews wires the controls and loads the page. Links go through processUrl,
 * which counts pages and intercepts allowed file extensions, while page-triggered downloads go
 * through BrowserDownloadListener. Both end in returnDownloadedFile, which sets RESULT_OK with the
 * URL and file name and finishes.
 */
package com.melnerel.books.gui.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.gui.views.NavigationBarHelper;
import com.melnerel.books.utils.DrawableUtils;
import com.melnerel.books.utils.InterAppUtils;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebBrowserActivity extends AppCompatActivity
{
    private static final String TAG = "WebBrowserActivity";

    /**
     * Counts distinct pages opened through processUrl since the last onStop or initViews; onStop
     * logs the value and resets it to zero.
     */
    private final AtomicInteger openedPagesCount = new AtomicInteger();

    private UserSettings userSettings;

    private WebView webView;
    private ProgressBar progressBar;

    private ImageView backButton;
    private ImageView forwardButton;
    private TextView titleView;

    /**
     * The start URL, or the page saved before recreation; processUrl also compares against it so
     * the first page is not counted.
     */
    private String lastUrl;
    /**
     * Extensions are stored upper-cased in Locale.US, so comparing against an upper-cased
     * extension makes the match case-insensitive.
     */
    private ArrayList<String> downloadExtensions;
    private ArrayList<String> downloadMimeTypes;


    private final NavigationBarHelper navigationBarHelper = new NavigationBarHelper();


    /**
     * Returns the same request code it passes to startActivityForResult, so the caller can match
     * it in onActivityResult; the result intent carries the download_book_url and
     * downloaded_file_name extras.
     */
    public static int openWebBrowserForResult(@NonNull Activity activity, @NonNull String url, boolean isFullScreenMode) {
        Intent browserIntent = new Intent(activity, WebBrowserActivity.class);
        browserIntent.putExtra("start_url", url);
        browserIntent.putExtra("is_fullscreen", isFullScreenMode);

        activity.startActivityForResult(browserIntent, 1017);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Logs a fixed screen label for statistics each time the browser is opened.
        new StatisticsHelper().logCurrentScreen("\u0412\u0441\u0442\u0440\u043e\u0435\u043d\u043d\u044b\u0439 \u0431\u0440\u0430\u0443\u0437\u0435\u0440");

        return 1017;
    }

    /**
     * The navigation bar helper is called before super.onCreate, and the App check runs before
     * userSettings is read from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        navigationBarHelper.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);


        if (!(getApplicationContext() instanceof App)) {
            throw new RuntimeException( getApplicationContext().toString() + " must be instance of App");
        }

        userSettings = ((App)getApplicationContext()).getUserSettings();

        // When the URL comes from saved state, the intent is not read and isFullscreen stays
        // false, so a recreated screen shows the navigation bar.
        boolean isFullscreen = false;
        if (savedInstanceState != null) {
            lastUrl = savedInstanceState.getString("last_url");
        }

        // A missing is_fullscreen extra defaults to true, while a missing start_url leaves lastUrl
        // null and nothing is loaded.
        if (getIntent() != null && (lastUrl ==  null)) {
            lastUrl = getIntent().getStringExtra("start_url");
            isFullscreen = getIntent().getBooleanExtra("is_fullscreen", true);
        }

        initViews();

        applyFullscreen(isFullscreen);
    }

    @Override
    protected void onDestroy() {
        navigationBarHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        navigationBarHelper.onActivityWindowFocusChanged(this, hasFocus);
    }

    /**
     * Sends the page count only when at least one page was opened, then zeroes it so the next stop
     * does not count the same pages twice.
     */
    @Override
    protected void onStop() {
        if (openedPagesCount.get() > 0) {
            // logging statistics
            new StatisticsHelper().logEmbeddedBrowserViewedPages(openedPagesCount.get());
            openedPagesCount.set(0);
        }

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the page currently shown rather than the start URL, so onCreate reloads where the
        // user was.
        if (webView != null && outState != null) {
            outState.putString("last_url", webView.getUrl());
        }
        super.onSaveInstanceState(outState); // Always call the superclass so it can save the view hierarchy state
    }


    /**
     * Runs on every exit path, including the close button and returnDownloadedFile, so all of them
     * play the same exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_left_to_right);
    }

    private void initViews() {
        ImageView leftButton = (ImageView) findViewById(R.id.imgActionBarLeftButton);
        ImageView openInExternalBrowserButton = (ImageView) findViewById(R.id.imgOpenExternalBrowser);
        View layoutRoot = findViewById(R.id.layoutRoot);
        backButton = (ImageView) findViewById(R.id.imgGoBack);
        forwardButton = (ImageView) findViewById(R.id.imgGoForward);
        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.prgLoadingPage);



        DrawableUtils drawableUtils = new DrawableUtils();
        leftButton.setImageDrawable(drawableUtils.prepareTintedDrawableSelector(this, R.drawable.ic_close, R.color.selector_clickable_button));
        backButton.setImageDrawable(drawableUtils.prepareTintedDrawableSelector(this, R.drawable.ic_back_light, R.color.selector_clickable_button));
        forwardButton.setImageDrawable(drawableUtils.prepareTintedDrawableSelector(this, R.drawable.ic_forward, R.color.selector_clickable_button));
        openInExternalBrowserButton.setImageDrawable(drawableUtils.prepareTintedDrawableSelector(this, R.drawable.ic_external_browser, R.color.selector_clickable_button));

        layoutRoot.setBackgroundColor(userSettings.loadBackgroundColor());

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        // The WebView is set up, and the external-browser button gets a handler, only when there
        // is a URL to load.
        if (lastUrl != null) {
            titleView.setText("");
            setupWebView();
            openInExternalBrowserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOpenInExternalBrowserDialog(getString(R.string.msg_request_open_link_in_external_browser), webView.getUrl());
                }
            });
        }

        // Both filters are read from resources on each call, so a recreated activity rebuilds
        // them.
        downloadExtensions = new ArrayList<>();
        String[] allowedExtensions = getResources().getStringArray(R.array.embedded_browser_download_file_extension_filter);
        for (String extension: allowedExtensions) {
            downloadExtensions.add(extension.toUpperCase(Locale.US));
        }

        // MIME types are kept as written, so onDownloadStart matches them case-sensitively.
        downloadMimeTypes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.embedded_browser_download_file_mimetype_filter)));

        openedPagesCount.set(0);
    }

    private void setupWebView() {
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // The smallest initial scale, together with overview mode and wide viewport, makes the
        // page open zoomed out to its full width.
        webView.setInitialScale(1);
        webView.setDownloadListener(new BrowserDownloadListener());
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());

        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(lastUrl);
    }

    /**
     * Dims a button to half opacity when there is no history in that direction; the click handlers
     * still check canGoBack and canGoForward themselves.
     */
    private void updateNavigationButtons() {
        backButton.setAlpha(webView.canGoBack() ? 1.0f : 0.5f);
        forwardButton.setAlpha(webView.canGoForward() ? 1.0f : 0.5f);
    }

    private void applyFullscreen(boolean isFullScreen) {
        if (isFullScreen) {
            navigationBarHelper.hideNavigationBar(getWindow());
        } else {
            navigationBarHelper.showNavigationBar(getWindow(), true);
        }
    }


    /**
     * A null or empty URL shows no dialog; the external-open event is logged even when no browser
     * app was found.
     */
    private void showOpenInExternalBrowserDialog(@NonNull String message, final String url) {
        if (url != null && url.length() > 0) {
            new AlertDialog.Builder(this).setMessage(message)
                    .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            boolean result = new InterAppUtils().openUrlInBrowser(WebBrowserActivity.this, url);
                            if (!result) Toast.makeText(WebBrowserActivity.this, R.string.err_no_browser_app_found, Toast.LENGTH_SHORT).show();
                            new StatisticsHelper().logOpenLinkInExternalBrowser();
                        }
                    })
                    .setNegativeButton(R.string.btnCancel, null)
                    .create()
                    .show();
        }
    }

    /**
     * fileName is null when the link was intercepted in processUrl, so the caller must handle a
     * missing name.
     */
    private void returnDownloadedFile(@NonNull final String url, @Nullable final String fileName) {
        Log.d(TAG, "downloadFile: Download url = " + url + "; filename =" + fileName);

        new StatisticsHelper().logBookImportEvent("\u0412\u0441\u0442\u0440\u043e\u0435\u043d\u043d\u044b\u0439 \u0431\u0440\u0430\u0443\u0437\u0435\u0440");

        Intent data = new Intent();
        data.putExtra("download_book_url", url);
        data.putExtra("downloaded_file_name", fileName);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Null or empty input gives false; for example "epub" becomes "EPUB" and matches if that entry
     * is in downloadExtensions.
     */
    private boolean isDownloadableFile(String extension) {
        boolean result = false;
        if (extension != null && extension.length() > 0) {
            String fileExt = extension.toUpperCase(Locale.US);
            for (String ext: downloadExtensions) {
                if (fileExt.equals(ext)) {
                    result = true;
                }
            }
        }
        return result;
    }


    /**
     * Decides whether a download started by the page is a supported book: it takes the name from
     * Content-Disposition or from the URL, then checks its extension and, failing that, the MIME
     * type.
     */
    class BrowserDownloadListener implements DownloadListener {
        private BrowserDownloadListener() {}

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            String fileName = null;

            // Only attachment headers are parsed; the encoded filename* form is tried before the
            // plain filename.
            if (contentDisposition != null && contentDisposition.startsWith("attachment")) {
                fileName = getContentDispositionField(contentDisposition, "filename\\*");
                if (fileName != null) {
                    // For "UTF-8''my%20book.epub" the text after the two quotes, "my%20book.epub",
                    // is kept; unlike the URL fallback, this name is not percent-decoded.
                    int i = fileName.indexOf("''");
                    if (i > 0) {
                        fileName = fileName.substring(i + "''".length());
                    }
                }
                // The plain "filename" pattern needs "=" right after the name, so it does not
                // match "filename*=".
                if (fileName == null || fileName.length() == 0) {
                    fileName = getContentDispositionField(contentDisposition, "filename");
                }
            }

            if (fileName == null) {
                // With no slash in the URL, lastIndexOf gives -1, the index becomes 0 and the
                // whole URL is used as the name.
                int slashIndex = url.lastIndexOf("/") + 1;
                fileName = slashIndex >= 0 ? url.substring(slashIndex) : url;
                try {
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("BrowserDownloadListener", "Failed to decode file name", e);
                }
            }

            Log.i("BrowserDownloadListener", "onDownloadStart: fileName = " + fileName);

            boolean allowed = false;

            if (fileName != null && fileName.length() > 0) {
                // A dot at index 0, as in ".epub", does not count as an extension, and neither
                // does a trailing dot with nothing after it.
                int dotIndex = fileName.lastIndexOf(".");
                if (dotIndex > 0) {
                    String extension = fileName.substring(dotIndex + 1);
                    extension = extension.toUpperCase(Locale.US);

                    if (extension.length() > 0) {
                        for (String ext : downloadExtensions) {
                            if (extension.equals(ext)) {
                                allowed = true;
                                break;
                            }
                        }
                    }
                }
            }

            // The MIME type is checked only when the extension did not already allow the file.
            if (!allowed && mimeType != null && mimeType.length() > 0) {
                for (String type: downloadMimeTypes) {
                    if (mimeType.equals(type)) {
                        allowed = true;
                        break;
                    }
                }
            }

            if (allowed) {
                returnDownloadedFile(url, fileName);
            } else {
                Toast.makeText(WebBrowserActivity.this, getString(R.string.msg_unsupported_file_type), Toast.LENGTH_SHORT).show();
            }
        }

        @Nullable
        private String getContentDispositionField(@NonNull final String contentDisposition, @NonNull String param) {
            // The value is either a run quoted with matching ' or " quotes, or text up to the next
            // semicolon or newline; only the first match is used.
            final Pattern pattern = Pattern.compile(param + "=((['\"]).*?\\2|[^;\\n]*)");
            final Matcher matcher = pattern.matcher(contentDisposition);
            String result = null;
            if (matcher.find()) {
                result = matcher.group(1).trim();
                // For filename="book.fb2" the matched text is "\"book.fb2\"" and the quotes are
                // stripped, giving book.fb2.
                if ((result.startsWith("\"") && result.endsWith("\"")) || (result.startsWith("'") && result.endsWith("'"))) {
                    result = result.substring(1, result.length() - 1).trim();
                }
                Log.v("BrowserDownloadListener", "getContentDispositionField (" + param + "): result = " + result);
            }

            return result;
        }
    }

    class BrowserWebViewClient extends WebViewClient {
        /**
         * The URL seen by the previous processUrl call, used so a repeat load or its
         * trailing-slash form is not counted again.
         */
        @Nullable
        private String lastProcessedUrl;

        private BrowserWebViewClient() {}

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(TAG, "onReceivedError: errorCode = " + errorCode);

            // Only on API levels below 19 with error code -11 is the user offered to open the
            // failing URL in an external browser.
            if (Build.VERSION.SDK_INT < 19 && errorCode == -11 && failingUrl != null && failingUrl.length() > 0) {
                showOpenInExternalBrowserDialog(getString(R.string.err_failed_to_open_https_page_in_embedded_browser), failingUrl);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            updateNavigationButtons();
            titleView.setText(view.getTitle());
            progressBar.setProgress(progressBar.getMax());
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Both overloads route to processUrl, so older and newer Android versions intercept links
         * the same way.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
           return processUrl(url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return processUrl(request.getUrl().toString());
        }

        /**
         * Returning true stops the WebView from loading the URL; that only happens when the URL's
         * extension is in downloadExtensions, and the activity then finishes with that URL.
         */
        private boolean processUrl(String url) {
            boolean result = false;

            if (url != null) {
                // statistics -----------------------
                if (!url.equals(lastUrl)) {
                    // For example, after "a.com/x" has been processed, loading "a.com/x" or
                    // "a.com/x/" adds nothing, but "a.com/y" adds one.
                    if (lastProcessedUrl == null || (!url.equals(lastProcessedUrl) && !url.equals(lastProcessedUrl + "/"))) {
                        openedPagesCount.incrementAndGet();
                    }
                }
                lastProcessedUrl = url;
                Log.v(TAG, "processUrl: openedPagesCount = " + openedPagesCount + "; url = " + url);
                // end statistics -----------------------

                String mimeType = MimeTypeMap.getFileExtensionFromUrl(url);

                // The value passed in is the file extension taken from the URL, not a MIME type.
                if (isDownloadableFile(mimeType)) {
                    returnDownloadedFile(url, null);
                    result = true;
                }
            }
            return result;
        }
    }

    class BrowserChromeClient extends WebChromeClient {
        private BrowserChromeClient() {}

        /**
         * Progress arrives in steps up to 100; navigation buttons are refreshed here as well,
         * since history can change before the page finishes.
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
            updateNavigationButtons();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            titleView.setText(title);
        }
    }
}
