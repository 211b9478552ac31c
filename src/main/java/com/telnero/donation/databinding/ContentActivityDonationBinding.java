/*
 * Holds direct references to the views of the content_activity_donation layout and provides the
 * static ways to get one. The inflate overloads inflate that layout resource through
 * ViewDataBinding.inflateInternal, and the bind overloads wrap a view already inflated from it.
 * Both pass a binding component, which is DataBindingUtil's default unless the caller supplies
 * one. The library then builds a concrete subclass such as ContentActivityDonationBindingImpl,
 * whose constructor finds the views and passes them to the protected constructor here, so each
 * field is assigned once and never changes.
 */
package com.telnero.donation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telnero.donation.R;
import com.telnero.donation.reusables.FonticAutoCompleteTextView;
import com.telnero.donation.reusables.FonticTextViewBold;
import com.telnero.donation.reusables.FonticTextViewExtra;
import com.telnero.donation.reusables.FonticTextViewLight;
import com.telnero.donation.reusables.FonticTextViewMedium;

/**
 * Abstract because the concrete subclass supplies the view lookup; callers can hold this type,
 * since the fields and the factory methods are all it exposes.
 */
public abstract class ContentActivityDonationBinding extends ViewDataBinding {

    /**
     * Every view field below is final and set only in the constructor, so a reference can be
     * cached for the life of the binding.
     */
    @NonNull
    public final CardView card;

    @NonNull
    public final FonticAutoCompleteTextView etContact;

    @NonNull
    public final FonticTextViewMedium etEmail;

    @NonNull
    public final FonticTextViewBold etExpiry;

    @NonNull
    public final ImageView imgMeezan;

    @NonNull
    public final ImageView imgStripe;

    @NonNull
    public final ImageView imgTop;

    @NonNull
    public final LinearLayout lvBank;

    @NonNull
    public final LinearLayout lvContact;

    @NonNull
    public final LinearLayout lvDeleteRecurring;

    @NonNull
    public final LinearLayout lvDonation;

    @NonNull
    public final LinearLayout lvEmail;

    @NonNull
    public final LinearLayout lvExpiry;

    @NonNull
    public final LinearLayout lvMeezan;

    @NonNull
    public final LinearLayout lvNote;

    @NonNull
    public final LinearLayout lvRecurrence;

    @NonNull
    public final LinearLayout lvRecurrenceInfo;

    @NonNull
    public final LinearLayout lvStripe;

    @NonNull
    public final LinearLayout lvSubscription;

    /**
     * Typed as plain View; in the subclasses it is binding slot 0, the layout's root, so any
     * container-specific call needs a cast.
     */
    @NonNull
    public final View nestedScroll;

    @NonNull
    public final RadioButton rbMonthly;

    @NonNull
    public final RadioButton rbOnce;

    @NonNull
    public final RadioButton rbWeekly;

    @NonNull
    public final Spinner spinCurrency;

    @NonNull
    public final FonticTextViewExtra tvAmount;

    @NonNull
    public final FonticTextViewLight tvContact;

    @NonNull
    public final FonticTextViewExtra tvDonate;

    @NonNull
    public final FonticTextViewLight tvExpiry;

    @NonNull
    public final FonticTextViewMedium tvMeezan;

    @NonNull
    public final FonticTextViewMedium tvNote;

    @NonNull
    public final FonticTextViewExtra tvNoteTitle;

    @NonNull
    public final FonticTextViewMedium tvPayment;

    @NonNull
    public final FonticTextViewBold tvRecurrenceExpiry;

    @NonNull
    public final FonticTextViewBold tvRecurrenceGmail;

    @NonNull
    public final FonticTextViewMedium tvStripe;

    @NonNull
    public final FonticTextViewBold tvSubs;

    @NonNull
    public final FonticTextViewMedium txtRecurrenceExpiry;

    @NonNull
    public final FonticTextViewMedium txtRecurrenceGmail;

    /**
     * Receives views already found by the subclass, in a fixed order that the subclass's argument
     * list must match one for one, because adjacent parameters share types and a swap would still
     * compile. _localFieldCount is the number of observable fields the base class tracks.
     */
    protected ContentActivityDonationBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CardView card, FonticAutoCompleteTextView etContact, FonticTextViewMedium etEmail,
            FonticTextViewBold etExpiry, ImageView imgMeezan, ImageView imgStripe, ImageView imgTop,
            LinearLayout lvBank, LinearLayout lvContact, LinearLayout lvDeleteRecurring,
            LinearLayout lvDonation, LinearLayout lvEmail, LinearLayout lvExpiry,
            LinearLayout lvMeezan, LinearLayout lvNote, LinearLayout lvRecurrence,
            LinearLayout lvRecurrenceInfo, LinearLayout lvStripe, LinearLayout lvSubscription,
            View nestedScroll, RadioButton rbMonthly, RadioButton rbOnce, RadioButton rbWeekly,
            Spinner spinCurrency, FonticTextViewExtra tvAmount, FonticTextViewLight tvContact,
            FonticTextViewExtra tvDonate, FonticTextViewLight tvExpiry, FonticTextViewMedium tvMeezan,
            FonticTextViewMedium tvNote, FonticTextViewExtra tvNoteTitle,
            FonticTextViewMedium tvPayment, FonticTextViewBold tvRecurrenceExpiry,
            FonticTextViewBold tvRecurrenceGmail, FonticTextViewMedium tvStripe,
            FonticTextViewBold tvSubs, FonticTextViewMedium txtRecurrenceExpiry,
            FonticTextViewMedium txtRecurrenceGmail) {
        // The ViewDataBinding constructor must run before any field is assigned, as Java requires.
        super(_bindingComponent, _root, _localFieldCount);
        this.card = card;
        this.etContact = etContact;
        this.etEmail = etEmail;
        this.etExpiry = etExpiry;
        this.imgMeezan = imgMeezan;
        this.imgStripe = imgStripe;
        this.imgTop = imgTop;
        this.lvBank = lvBank;
        this.lvContact = lvContact;
        this.lvDeleteRecurring = lvDeleteRecurring;
        this.lvDonation = lvDonation;
        this.lvEmail = lvEmail;
        this.lvExpiry = lvExpiry;
        this.lvMeezan = lvMeezan;
        this.lvNote = lvNote;
        this.lvRecurrence = lvRecurrence;
        this.lvRecurrenceInfo = lvRecurrenceInfo;
        this.lvStripe = lvStripe;
        this.lvSubscription = lvSubscription;
        this.nestedScroll = nestedScroll;
        this.rbMonthly = rbMonthly;
        this.rbOnce = rbOnce;
        this.rbWeekly = rbWeekly;
        this.spinCurrency = spinCurrency;
        this.tvAmount = tvAmount;
        this.tvContact = tvContact;
        this.tvDonate = tvDonate;
        this.tvExpiry = tvExpiry;
        this.tvMeezan = tvMeezan;
        this.tvNote = tvNote;
        this.tvNoteTitle = tvNoteTitle;
        this.tvPayment = tvPayment;
        this.tvRecurrenceExpiry = tvRecurrenceExpiry;
        this.tvRecurrenceGmail = tvRecurrenceGmail;
        this.tvStripe = tvStripe;
        this.tvSubs = tvSubs;
        this.txtRecurrenceExpiry = txtRecurrenceExpiry;
        this.txtRecurrenceGmail = txtRecurrenceGmail;
    }

    /**
     * Delegates with DataBindingUtil.getDefaultComponent(), so the result depends on any default
     * component set before this call.
     */
    public static ContentActivityDonationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ContentActivityDonationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, inflateInternal uses root only for the XML layout params and
        // leaves the new view unattached; it returns the binding created for the inflated view.
        return ViewDataBinding.<ContentActivityDonationBinding>inflateInternal(inflater, R.layout.content_activity_donation, root, attachToRoot, component);
    }

    /**
     * With no parent to take layout params from, the root's XML layout params are not applied, and
     * the caller must add getRoot() to a hierarchy itself.
     */
    public static ContentActivityDonationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ContentActivityDonationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // A null root and false attach give a detached view with no layout params taken from a
        // parent.
        return ViewDataBinding.<ContentActivityDonationBinding>inflateInternal(inflater, R.layout.content_activity_donation, null, false, component);
    }

    /**
     * The view must be the root of a content_activity_donation inflation, since the library picks
     * the binding class from that view.
     */
    public static ContentActivityDonationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ContentActivityDonationBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the library returns a binding for this layout id, which holds when the
        // view came from content_activity_donation.
        return (ContentActivityDonationBinding)bind(component, view, R.layout.content_activity_donation);
    }
}
