/*
 * Holds the redirect screen's back and more icons, its pull-to-refresh container and its web view.
 * A subclass fills them once and they are never reassigned; the tests reach the same views by id.
 */
package com.telnero.donation.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds typed references to the views of R.layout.activity_redirect.
 */
public abstract class ActivityRedirectBinding extends ViewDataBinding {

    @NonNull
    public final ImageView imgBack;

    @NonNull
    public final ImageView imgMore;

    @NonNull
    public final SwipeRefreshLayout swipe;

    @NonNull
    public final WebView website;

    /**
     * The view arguments come in the order ActivityRedirectBindingImpl passes slots 1 to 4;
     * swapping the two same-typed icons would still compile but bind them crosswise.
     */
    protected ActivityRedirectBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView imgBack, ImageView imgMore, SwipeRefreshLayout swipe, WebView website) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imgBack = imgBack;
        this.imgMore = imgMore;
        this.swipe = swipe;
        this.website = website;
    }
}
