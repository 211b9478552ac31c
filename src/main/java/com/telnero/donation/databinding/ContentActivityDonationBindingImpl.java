/*
 * Concrete binding for content_activity_donation that finds the layout's 37 id-bearing views and
 * its root in one pass and hands them to the base constructor. sViewsWithIds maps each view id to
 * a slot in a 38-entry array that mapBindings fills by walking the view tree. The private
 * constructor then casts the array slot by slot in the order the base constructor expects. The
 * layout has no variables or observable fields, so the invalidateAll, requestRebind and
 * executeBindings cycle only sets and clears one long and never touches a view.
 */
package com.telnero.donation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.telnero.donation.R;

public class ContentActivityDonationBindingImpl extends ContentActivityDonationBinding {

    /**
     * Null because this layout includes no other binding layouts, so mapBindings builds no nested
     * bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 37 each appear once, and slot 0 holds the root view. A new id added here must
        // also be read in the private constructor, or the view is found but never stored.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.lv_donation, 1);
        sViewsWithIds.put(R.id.img_top, 2);
        sViewsWithIds.put(R.id.tv_donate, 3);
        sViewsWithIds.put(R.id.tv_amount, 4);
        sViewsWithIds.put(R.id.spin_currency, 5);
        sViewsWithIds.put(R.id.lv_recurrence, 6);
        sViewsWithIds.put(R.id.tv_subs, 7);
        sViewsWithIds.put(R.id.rb_weekly, 8);
        sViewsWithIds.put(R.id.rb_monthly, 9);
        sViewsWithIds.put(R.id.rb_once, 10);
        sViewsWithIds.put(R.id.lv_subscription, 11);
        sViewsWithIds.put(R.id.lv_email, 12);
        sViewsWithIds.put(R.id.et_email, 13);
        sViewsWithIds.put(R.id.lv_expiry, 14);
        sViewsWithIds.put(R.id.tv_expiry, 15);
        sViewsWithIds.put(R.id.et_expiry, 16);
        sViewsWithIds.put(R.id.lv_contact, 17);
        sViewsWithIds.put(R.id.tv_contact, 18);
        sViewsWithIds.put(R.id.et_contact, 19);
        sViewsWithIds.put(R.id.tv_payment, 20);
        sViewsWithIds.put(R.id.lv_bank, 21);
        sViewsWithIds.put(R.id.lv_meezan, 22);
        sViewsWithIds.put(R.id.img_meezan, 23);
        sViewsWithIds.put(R.id.tv_meezan, 24);
        sViewsWithIds.put(R.id.lv_stripe, 25);
        sViewsWithIds.put(R.id.img_stripe, 26);
        sViewsWithIds.put(R.id.tv_stripe, 27);
        sViewsWithIds.put(R.id.lv_recurrence_info, 28);
        sViewsWithIds.put(R.id.card, 29);
        sViewsWithIds.put(R.id.txt_recurrence_gmail, 30);
        sViewsWithIds.put(R.id.tv_recurrence_gmail, 31);
        sViewsWithIds.put(R.id.txt_recurrence_expiry, 32);
        sViewsWithIds.put(R.id.tv_recurrence_expiry, 33);
        sViewsWithIds.put(R.id.lv_delete_recurring, 34);
        sViewsWithIds.put(R.id.lv_note, 35);
        sViewsWithIds.put(R.id.tv_note_title, 36);
        sViewsWithIds.put(R.id.tv_note, 37);
    }

    public ContentActivityDonationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings has to run before any constructor body, so it is evaluated as an argument to
        // this(...). 38 is the array size, one more than the highest slot, 37.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    private ContentActivityDonationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields means nothing is observed. Example: R.id.card maps to 29 above, so
        // bindings[29] becomes the card argument. A wrong index would either throw
        // ClassCastException or wire the wrong view into a field.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[29]
            , (com.telnero.donation.reusables.FonticAutoCompleteTextView) bindings[19]
            , (com.telnero.donation.reusables.FonticTextViewMedium) bindings[13]
            , (com.telnero.donation.reusables.FonticTextViewBold) bindings[16]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[11]
            , (android.view.View) bindings[0]
            , (android.widget.RadioButton) bindings[9]
            , (android.widget.RadioButton) bindings[10]
            , (android.widget.RadioButton) bindings[8]
            , (android.widget.Spinner) bindings[5]
            , (com.telnero.donation.reusables.FonticTextViewExtra) bindings[4]
            , (com.telnero.donation.reusables.FonticTextViewLight) bindings[18]
            , (com.telnero.donation.reusables.FonticTextViewExtra) bindings[3]
            , (com.telnero.donation.reusables.FonticTextViewLight) bindings[15]
            , (com.telnero.donation.reusables.FonticTextViewMedium) bindings[24]
            , (com.telnero.donation.reusables.FonticTextViewMedium) bindings[37]
            , (com.telnero.donation.reusables.FonticTextViewExtra) bindings[36]
            , (com.telnero.donation.reusables.FonticTextViewMedium) bindings[20]
            , (com.telnero.donation.reusables.FonticTextViewBold) bindings[33]
            , (com.telnero.donation.reusables.FonticTextViewBold) bindings[31]
            , (com.telnero.donation.reusables.FonticTextViewMedium) bindings[27]
            , (com.telnero.donation.reusables.FonticTextViewBold) bindings[7]
            , (com.telnero.donation.reusables.FonticTextViewMedium) bindings[32]
            , (com.telnero.donation.reusables.FonticTextViewMedium) bindings[30]
            );
        // Clears the tag the root carried during mapping, then setRootTag records this binding on
        // the root view so the library can find it from that view.
        this.nestedScroll.setTag(null);
        setRootTag(root);
        // mDirtyFlags already has all bits set from its initializer, so this narrows it to a
        // single bit and schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag this layout uses, and any nonzero value counts as
                // pending.
                mDirtyFlags = 0x1L;
        }
        // requestRebind queues executeBindings to run later rather than running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The read is synchronized like the writers, so it sees a settled value. It returns
            // true from construction until executeBindings first runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so nothing is stored and every id reports true.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered (the count passed up was 0), so no field change can
        // trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flags, since there are no bound expressions to push into views; after
        // this, hasPendingBindings returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
