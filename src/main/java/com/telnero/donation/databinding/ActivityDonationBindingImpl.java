/*
 * Wires the donation screen's layout to typed fields. The public constructor has mapBindings fill
 * a four-slot array from the tagged views. It then hands the back and more icons, plus a binding
 * for the included content layout, up to ActivityDonationBinding, and schedules a first pass. A
 * dirty-flag word guarded by the instance lock tells whether work is pending. Every invalidation
 * and rebind is passed on to the included content binding as well.
 */
package com.telnero.donation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telnero.donation.R;

public class ActivityDonationBindingImpl extends ActivityDonationBinding {

    /**
     * Maps view ids to slots of the array mapBindings fills. Slot 0 is the root, so ids start at 1
     * and the count handed to mapBindings (4) is one past the highest slot.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.img_back, 1);
        sViewsWithIds.put(R.id.img_more, 2);
        // the include's root, bound below by its own tag
        sViewsWithIds.put(R.id.content_donation, 3);
    }

    public ActivityDonationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private ActivityDonationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 holds the include's root; ContentActivityDonationBinding.bind attaches a binding
        // to it, which the tests later fetch from that view with DataBindingUtil.getBinding.
        super(bindingComponent, root, 0
            , ContentActivityDonationBinding.bind((View) bindings[3], bindingComponent)
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        ((View) bindings[0]).setTag(null);
        // With the root's layout tag cleared, setRootTag stores this binding on the root, which is
        // where DataBindingUtil.getBinding looks for it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        contentDonation.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return contentDonation.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(contentDonation);
    }
    /**
     * Starts with every bit set, so the binding counts as pending until the constructor's
     * invalidateAll narrows it to the single bit 1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
