/*
 * Typed view references for the donation activity's layout. They are set once by this constructor,
 * which the concrete binding class calls with the views it found.
 */
package com.telnero.donation.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds typed references to the views of R.layout.activity_donation; the included
 * content_activity_donation has a binding of its own.
 */
public abstract class ActivityDonationBinding extends ViewDataBinding {

    @NonNull
    public final ContentActivityDonationBinding contentDonation;

    @NonNull
    public final ImageView imgBack;

    @NonNull
    public final ImageView imgMore;

    /**
     * _localFieldCount goes to ViewDataBinding unchanged, and each view argument is stored as it
     * is given.
     */
    protected ActivityDonationBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ContentActivityDonationBinding contentDonation, ImageView imgBack, ImageView imgMore) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentDonation = contentDonation;
        this.imgBack = imgBack;
        this.imgMore = imgMore;
    }
}
