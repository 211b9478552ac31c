/*
 * Shows one fixed course web page in a WebView with JavaScript on, under a toolbar. A "Loading..."
 * dialog stays up until a page finishes. Link taps load inside the same WebView rather than
 * opening another app.
 */
package com.telnero.madaniqaida.pro;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityWeb extends AppCompatActivity {
    ImageView back1;
    ImageView back_button_header,search_button_header;
    ImageView rmenu,share;
    ImageView header_name;
    TextView header_text;

    LinearLayout back;
    WebView webView;
    String url;
    boolean temp=true;
    ProgressDialog progressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        new Toolbar("Online Quran",ActivityWeb.this).initializeView();

        webView=findViewById(R.id.website);
        webView.getSettings().setJavaScriptEnabled(true);

                    url = "https://www.online-course.example/madani-qaida-teacher-course";

        // Shown before loading starts. The first page to finish dismisses it, and later pages find
        // it already closed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        webView.loadUrl(url);
        webView.setWebViewClient(new MyWebViewClient());

    }



    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loaded here, so true tells the WebView not to load it a second time.
            view.loadUrl(url);
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Evaluates a script that passes the page's full html markup to
            // window.HTMLOUT.showHTML.
            webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

}
