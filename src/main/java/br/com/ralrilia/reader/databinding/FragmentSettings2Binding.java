/*
 * Holds twelve views of fragment_settings2: one TextView and eleven ConstraintLayouts. A single
 * constructor call stores them once in final fields, and they never change after that. Static
 * factories either inflate the layout or bind to a view already inflated from it.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_settings2.xml: the views that the code reads, by id. */
public abstract class FragmentSettings2Binding extends ViewDataBinding {

    /**
     * Stored as a ConstraintLayout, so code can attach listeners to the whole container or change
     * its visibility.
     */
    public final ConstraintLayout constraintLayoutAccountDataSetting;

    /**
     * The only TextView here; every other field is a ConstraintLayout.
     */
    public final TextView textNameSetting;

    public final ConstraintLayout constraintLayoutAccountSetting;

    public final ConstraintLayout constraintLayoutAccountDeviceSetting;

    public final ConstraintLayout constraintLayoutSupportWhatsAppSetting;

    public final ConstraintLayout constraintLayoutSupportPhoneSetting;

    public final ConstraintLayout constraintLayoutMoreAppCpbLojaSetting;

    public final ConstraintLayout constraintLayoutMoreEscolaSabatinaSetting;

    public final ConstraintLayout constraintLayoutMoreNovoHinarioSetting;

    public final ConstraintLayout constraintLayoutInformationPolicySetting;

    public final ConstraintLayout constraintLayoutInformationTermsSetting;

    public final ConstraintLayout constraintLayoutInformationAboutSetting;

    /**
     * Apart from the TextView in second place, all eleven containers share one type. Any
     * reordering of the subclass lookups therefore compiles and quietly binds a container to the
     * wrong field, so keep this parameter order and the assignments below in step.
     */
    protected FragmentSettings2Binding(Object bindingComponent, View root, int localFieldCount,
            ConstraintLayout constraintLayoutAccountDataSetting, TextView textNameSetting,
            ConstraintLayout constraintLayoutAccountSetting,
            ConstraintLayout constraintLayoutAccountDeviceSetting,
            ConstraintLayout constraintLayoutSupportWhatsAppSetting,
            ConstraintLayout constraintLayoutSupportPhoneSetting,
            ConstraintLayout constraintLayoutMoreAppCpbLojaSetting,
            ConstraintLayout constraintLayoutMoreEscolaSabatinaSetting,
            ConstraintLayout constraintLayoutMoreNovoHinarioSetting,
            ConstraintLayout constraintLayoutInformationPolicySetting,
            ConstraintLayout constraintLayoutInformationTermsSetting,
            ConstraintLayout constraintLayoutInformationAboutSetting) {
        super(bindingComponent, root, localFieldCount);
        this.constraintLayoutAccountDataSetting = constraintLayoutAccountDataSetting;
        this.textNameSetting = textNameSetting;
        this.constraintLayoutAccountSetting = constraintLayoutAccountSetting;
        this.constraintLayoutAccountDeviceSetting = constraintLayoutAccountDeviceSetting;
        this.constraintLayoutSupportWhatsAppSetting = constraintLayoutSupportWhatsAppSetting;
        this.constraintLayoutSupportPhoneSetting = constraintLayoutSupportPhoneSetting;
        this.constraintLayoutMoreAppCpbLojaSetting = constraintLayoutMoreAppCpbLojaSetting;
        this.constraintLayoutMoreEscolaSabatinaSetting = constraintLayoutMoreEscolaSabatinaSetting;
        this.constraintLayoutMoreNovoHinarioSetting = constraintLayoutMoreNovoHinarioSetting;
        this.constraintLayoutInformationPolicySetting = constraintLayoutInformationPolicySetting;
        this.constraintLayoutInformationTermsSetting = constraintLayoutInformationTermsSetting;
        this.constraintLayoutInformationAboutSetting = constraintLayoutInformationAboutSetting;
    }

    public static FragmentSettings2Binding inflate(LayoutInflater inflater) {
        // Inflates with no parent and no attach. The caller must add the returned root to a
        // hierarchy, and the layout attributes on the XML root are not applied.
        return inflate(inflater, null, false);
    }

    public static FragmentSettings2Binding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The null final argument means no binding component is passed.
        return inflateInternal(inflater, R.layout.fragment_settings2, parent, attachToParent, null);
    }

    public static FragmentSettings2Binding bind(View view) {
        // Calls the inherited three-argument bind and narrows the result; the cast holds only for
        // a view inflated from fragment_settings2.
        return (FragmentSettings2Binding) bind(null, view, R.layout.fragment_settings2);
    }
}
