/*
 * Offers inflate and bind entry points for the privacy policies layout. It exposes no view fields,
 * so callers reach its views through getRoot().
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/activity_privacy_policies.xml: the views that the code reads, by id. */
public abstract class ActivityPrivacyPoliciesBinding extends ViewDataBinding {

    /**
     * Only forwards to the base class, which keeps the root; there are no views to store.
     */
    protected ActivityPrivacyPoliciesBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static ActivityPrivacyPoliciesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityPrivacyPoliciesBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.activity_privacy_policies, parent, attachToParent, null);
    }

    /**
     * Expects the root of activity_privacy_policies, and the cast assumes that is the type
     * returned.
     */
    public static ActivityPrivacyPoliciesBinding bind(View view) {
        return (ActivityPrivacyPoliciesBinding) bind(null, view, R.layout.activity_privacy_policies);
    }
}
