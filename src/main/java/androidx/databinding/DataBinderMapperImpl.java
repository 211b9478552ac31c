/*
 * Turns an inflated layout into its binding class by checking the layout id together with the tag
 * on the root view. The tag shows which resource folder's variant was inflated, so
 * content_activity_donation gets a different binding on wide screens. A known layout with an
 * unexpected tag throws, and an unknown layout gives null.
 */
package androidx.databinding;

import android.view.View;

import com.telnero.donation.R;
import com.telnero.donation.databinding.ActivityDonationBindingImpl;
import com.telnero.donation.databinding.ActivityRedirectBindingImpl;
import com.telnero.donation.databinding.ContentActivityDonationBindingImpl;
import com.telnero.donation.databinding.ContentActivityDonationBindingSw720dpImpl;

/**
 * DataBindingUtil creates this class by name; the data binding compiler normally generates it.
 * It picks each layout's binding by the tag of the layout's root view.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_donation && "layout/activity_donation_0".equals(tag)) {
            return new ActivityDonationBindingImpl(component, view);
        }
        if (layoutId == R.layout.activity_redirect && "layout/activity_redirect_0".equals(tag)) {
            return new ActivityRedirectBindingImpl(component, view);
        }
        if (layoutId == R.layout.content_activity_donation) {
            if ("layout/content_activity_donation_0".equals(tag)) {
                return new ContentActivityDonationBindingImpl(component, view);
            }
            // The sw720dp tag marks the variant inflated on screens at least 720dp wide, and that
            // variant has its own binding class.
            if ("layout-sw720dp/content_activity_donation_0".equals(tag)) {
                return new ContentActivityDonationBindingSw720dpImpl(component, view);
            }
        }
        // Reached when a known layout's tag matched none of the checks above, including a null
        // tag, which reads "Received: null".
        if (layoutId == R.layout.activity_donation || layoutId == R.layout.activity_redirect
                || layoutId == R.layout.content_activity_donation) {
            throw new IllegalArgumentException("The tag for " + view.getResources().getResourceEntryName(layoutId)
                    + " is invalid. Received: " + tag);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No multi-root layouts are mapped, so this always gives null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
