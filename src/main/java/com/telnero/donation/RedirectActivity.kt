/*
 * Shows a donation web page in a WebView, loading the redirect_url extra or a fixed donation URL
 * when that extra is missing; pulling to refresh reloads the page. Both the system back action and
 * the back image go through onBackPressed. When a callback_url extra was passed, it shows a
 * progress dialog, points ApiRequest at the charity base URL and sends a finalize request for that
 * callback before closing; otherwise it closes at once. A popup menu offers a privacy policy link
 * and a way back to the default donation page.
 */
package com.telnero.donation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.databinding.DataBindingUtil
import com.telnero.donation.databinding.ActivityRedirectBinding
import com.telnero.donation.reusables.ProgressDialogPopup
import com.telnero.donation.utilities.ApiRequest
import com.telnero.donation.utilities.CoroutineTask

class RedirectActivity : AppCompatActivity() {

    private var redirectUrl = ""
    private var callbackUrl = ""
    private lateinit var progressDialog: ProgressDialogPopup
    private lateinit var binding: ActivityRedirectBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, which onBackPressed reads as no callback to
        // finalize.
        callbackUrl = intent.getStringExtra("callback_url").orEmpty()
        redirectUrl = intent.getStringExtra("redirect_url")
            ?: "https://www.charity.example/onlinedonation/"
        binding = DataBindingUtil.setContentView(this, R.layout.activity_redirect)
        binding.website.settings.javaScriptEnabled = true
        progressDialog = ProgressDialogPopup(this)
        binding.website.loadUrl(redirectUrl)
        // The refresh spinner stays on until the first onPageFinished below turns it off.
        binding.swipe.isRefreshing = true

        binding.swipe.setOnRefreshListener {
            binding.website.reload()
        }

        binding.website.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                binding.swipe.isRefreshing = false
            }
        }

        makeMoreMenu()

        binding.imgBack.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        progressDialog.dismiss()
    }

    override fun onBackPressed() {
        if (callbackUrl.isNotEmpty()) {
            progressDialog.show()
            // BASE_URL is shared static state, so it must be set before the request and stays set
            // for later ApiRequest calls.
            ApiRequest.BASE_URL = ApiRequest.CHARITY
            // Finalize the recurring payment on the callback URL before leaving
            CoroutineTask.ioThenMain(
                {
                    ApiRequest.getApiRequest.requestFinalizeForRecurringResponse(callbackUrl)
                },
                {
                    progressDialog.hide()
                    finishActivity()
                }
            )
        } else {
            finishActivity()
        }
    }

    private fun finishActivity() {
        finish()
        overridePendingTransition(R.anim.bfi, R.anim.bfo)
    }

    private fun makeMoreMenu() {
        val menu = PopupMenu(this, binding.imgMore)
        menu.inflate(R.menu.option_more_donation)
        // This is decided once from the starting URL: with no redirect_url extra the default page
        // is loaded and the first item is hidden. Loading the default page later through the menu
        // does not change this.
        menu.menu.getItem(0).isVisible = (redirectUrl != "https://www.charity.example/onlinedonation/")

        binding.imgMore.setOnClickListener {
            menu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.option_policy -> {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://charity.example/privacy_policy")))
                    }
                    R.id.option_other_donation -> {
                        binding.website.loadUrl("https://www.charity.example/onlinedonation/")
                    }
                }
                // Returning false leaves the click unmarked as handled.
                false
            }
            menu.show()
        }
    }
}
