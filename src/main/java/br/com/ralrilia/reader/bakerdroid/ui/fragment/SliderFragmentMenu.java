/*
 * Provides a reader settings panel with a day or night mode, five typefaces, five text sizes and a
 * screen brightness slider, and keeps every choice in shared preferences through Prefs. onAttach
 * takes the host activity as the callback, and onCreateView then reads the saved mode, font and
 * size back to restore the highlighted controls and attaches the click handlers. Mode and size
 * changes go to the host through FragmentMenuCallBack, and font changes go to the
 * CustomCenterListener singleton. The nightmode field is shared by the day and night handlers and
 * setFontColor, which uses it to choose the highlight colour. Brightness is clamped while the
 * slider moves and is applied and saved only when the touch ends.
 */
package br.com.ralrilia.reader.bakerdroid.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.reader.R;
import br.com.ralrilia.reader.bakerdroid.baker.BakerEpubView;
import br.com.ralrilia.reader.bakerdroid.listener.CustomCenterListener;
import br.com.ralrilia.reader.bakerdroid.util.Prefs;

/**
 * The fragment is itself the listener for the slider, the size radio buttons and a checked-state
 * control, so all of those events arrive in the overridden methods below.
 */
public class SliderFragmentMenu extends Fragment implements SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private BakerEpubView mBaker;
    private Prefs mPrefs;
    /**
     * This is the host activity, set in onAttach. Every handler sends its change on and saves it
     * only while this is non-null.
     */
    private FragmentMenuCallBack mMenuCallback;
    private RadioButton buttFontSize1, buttFontSize2,
            buttFontSize3, buttFontSize4, buttFontSize5;
    /**
     * Holds the last slider value after clamping. onProgressChanged writes it and
     * onStopTrackingTouch reads it, so it keeps the value between the drag and the release.
     */
    int progressValue = 0;
    private String fontsize;
    private boolean nightmode;
    private int brightness;
    private float mCurrentBrightness;
    private View buttonDay, buttonNight,
            buttonFontDefault, buttonFontAndada,
            buttonFontLato, buttonFontLora, buttonFontRaleway;
    private ImageView imgDay, imgNight;
    private TextView lblDay, lblNight,
            lblDefault, lblAndada, lblLato, lblLora, lblRaleway;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * The framework recreates fragments through a public no-argument constructor, so any setup
     * that needs arguments cannot be done here.
     */
    public SliderFragmentMenu() {
        mBaker = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot set to false. The container only supplies layout
        // parameters, because the fragment manager adds the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_fontsmode2, container, false);

        buttonDay = view.findViewById(R.id.buttonDay);
        buttonNight = view.findViewById(R.id.buttonNight);

        buttonFontDefault = view.findViewById(R.id.buttonDefault);
        buttonFontAndada = view.findViewById(R.id.buttonAndada);
        buttonFontLato = view.findViewById(R.id.buttonLato);
        buttonFontLora = view.findViewById(R.id.buttonLora);
        buttonFontRaleway = view.findViewById(R.id.buttonRaleway);

        lblDay = (TextView) view.findViewById(R.id.lblDay);
        imgDay = (ImageView) view.findViewById(R.id.imgDay);

        lblNight = (TextView) view.findViewById(R.id.lblNight);
        imgNight = (ImageView) view.findViewById(R.id.imgNight);

        lblDefault = (TextView) view.findViewById(R.id.lblDefault);
        lblAndada = (TextView) view.findViewById(R.id.lblAndada);
        lblLato = (TextView) view.findViewById(R.id.lblLato);
        lblLora = (TextView) view.findViewById(R.id.lblLora);
        lblRaleway = (TextView) view.findViewById(R.id.lblRaleway);


        // Prefs is built from the host activity, which is attached by this point in the lifecycle.
        // Every handler below uses this field to read and write settings.
        mPrefs = new Prefs(getActivity());

        // If no size has been saved yet, textSizeThree is used, so the middle radio button starts
        // checked.
        fontsize = mPrefs.getPreferences().getString("fontsMenuFontSize", "textSizeThree");

        // The day and night click handlers below update nightmode too, so setFontColor uses the
        // mode last chosen.
        nightmode = mPrefs.getPreferences().getBoolean("fontsMenuNightMode", false);
        // The saved mode picks which of the day and night icons is highlighted, and it also sets
        // the container background. The background is set only here, so it shows the mode that was
        // saved when the view was built.
        if (nightmode) {
            setNight();

            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.containerView);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.nightmode_color));
        } else {
            setDay();

            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.containerView);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.back_default_color));
        }

        // This must run after nightmode has been loaded, because the colour of the highlighted
        // font label depends on it: white at night and the toolbar icon colour by day.
        setFontColor();

        // Tapping Day always updates the icons and the field. The host is told and the choice is
        // saved only when a callback is attached.
        buttonDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDay();
                nightmode = false;

                // The call to the host and the save to preferences are grouped under the same null
                // check, so either both happen or neither does.
                if (mMenuCallback != null) {
                    mMenuCallback.onFontMenuHasChangeNightMode(false);
                    mPrefs.getPreferences().edit()
                            .putBoolean("fontsMenuNightMode", false).apply();
                }
            }
        });

        buttonNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNight();
                nightmode = true;

                if (mMenuCallback != null) {
                    mMenuCallback.onFontMenuHasChangeNightMode(true);
                    mPrefs.getPreferences().edit()
                            .putBoolean("fontsMenuNightMode", true).apply();
                }
            }
        });

        // Each font handler follows the same order: save currentFont, broadcast the name, then
        // repaint the labels. setFontColor reads currentFont back from preferences, so the save
        // must come first. apply() updates the in-memory preferences at once, so that read sees
        // the new value.
        buttonFontDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuCallback != null) {
                    mPrefs.getPreferences().edit()
                            .putString("currentFont", "Default").apply();
                    CustomCenterListener.getInstance().fontSelected("Default");
                    setFontColor();
                }
            }
        });

        buttonFontAndada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuCallback != null) {
                    mPrefs.getPreferences().edit()
                            .putString("currentFont", "Andada").apply();
                    CustomCenterListener.getInstance().fontSelected("Andada");
                    setFontColor();
                }
            }
        });

        buttonFontLato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuCallback != null) {
                    mPrefs.getPreferences().edit()
                            .putString("currentFont", "Lato").apply();
                    CustomCenterListener.getInstance().fontSelected("Lato");
                    setFontColor();
                }
            }
        });

        buttonFontLora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuCallback != null) {
                    // commit() writes the value synchronously. Like apply() in the other font
                    // handlers, it makes the new font visible to setFontColor on the next line.
                    mPrefs.getPreferences().edit()
                            .putString("currentFont", "Lora").commit();
                    CustomCenterListener.getInstance().fontSelected("Lora");
                    setFontColor();
                }
            }
        });

        buttonFontRaleway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuCallback != null) {
                    mPrefs.getPreferences().edit()
                            .putString("currentFont", "Raleway").commit();
                    CustomCenterListener.getInstance().fontSelected("Raleway");
                    setFontColor();
                }
            }
        });

        buttFontSize1 = (RadioButton) view.findViewById(R.id.button_fontsize1);
        buttFontSize2 = (RadioButton) view.findViewById(R.id.button_fontsize2);
        buttFontSize3 = (RadioButton) view.findViewById(R.id.button_fontsize3);
        buttFontSize4 = (RadioButton) view.findViewById(R.id.button_fontsize4);
        buttFontSize5 = (RadioButton) view.findViewById(R.id.button_fontsize5);

        // All five size buttons share this fragment as their click listener. onClick tells which
        // one was tapped by comparing the view reference against each field.
        buttFontSize1.setOnClickListener(this);
        buttFontSize2.setOnClickListener(this);
        buttFontSize3.setOnClickListener(this);
        buttFontSize4.setOnClickListener(this);
        buttFontSize5.setOnClickListener(this);

        // This checks the button that matches the saved size name. A stored name other than the
        // five handled here leaves every size button unchecked.
        switch (fontsize) {
            case "textSizeOne":
                buttFontSize1.setChecked(true);
                break;
            case "textSizeTwo":
                buttFontSize2.setChecked(true);
                break;
            case "textSizeThree":
                buttFontSize3.setChecked(true);
                break;
            case "textSizeFour":
                buttFontSize4.setChecked(true);
                break;
            case "textSizeFive":
                buttFontSize5.setChecked(true);
                break;
        }

        return view;
    }

    /**
     * Highlights the day icon and label and greys out the night pair. It changes only how the
     * controls look; the caller sets nightmode itself.
     */
    private void setDay() {
        imgDay.setColorFilter(Color.parseColor("#727272"));
        lblDay.setTextColor(getResources().getColor(R.color.default_toolbar_icon_color));

        imgNight.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        lblNight.setTextColor(getResources().getColor(android.R.color.darker_gray));
    }

    /**
     * This is the reverse of setDay: the night icon and label turn white and the day pair turns
     * darker_gray.
     */
    private void setNight() {
        imgNight.setColorFilter(Color.parseColor("#FFFFFF"));
        lblNight.setTextColor(getResources().getColor(R.color.white));

        imgDay.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        lblDay.setTextColor(getResources().getColor(android.R.color.darker_gray));
    }

    /**
     * Exactly one label is highlighted for each of the five known font names, and the other four
     * are set to darker_gray. For example, currentFont "Lato" with nightmode true turns lblLato
     * white and greys Default, Andada, Lora and Raleway. An unrecognised name matches no branch
     * and leaves every label as it was.
     */
    private void setFontColor() {
        String currentFont = mPrefs.getPreferences().getString("currentFont", "Default");
        if (currentFont.equals("Default")) {
            if (nightmode) {
                lblDefault.setTextColor(getResources().getColor(R.color.white));
            } else {
                lblDefault.setTextColor(getResources().getColor(R.color.default_toolbar_icon_color));
            }
            lblAndada.setTextColor(getResources().getColor(android.R.color.darker_gray));
            lblLato.setTextColor(getResources().getColor(android.R.color.darker_gray));
            lblLora.setTextColor(getResources().getColor(android.R.color.darker_gray));
            lblRaleway.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }

        if (currentFont.equals("Andada")) {
            lblDefault.setTextColor(getResources().getColor(android.R.color.darker_gray));
            if (nightmode) {
                lblAndada.setTextColor(getResources().getColor(R.color.white));
            } else {
                lblAndada.setTextColor(getResources().getColor(R.color.default_toolbar_icon_color));
            }
            lblLato.setTextColor(getResources().getColor(android.R.color.darker_gray));
            lblLora.setTextColor(getResources().getColor(android.R.color.darker_gray));
            lblRaleway.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }

        if (currentFont.equals("Lato")) {
            lblDefault.setTextColor(getResources().getColor(android.R.color.darker_gray));
            lblAndada.setTextColor(getResources().getColor(android.R.color.darker_gray));
            if (nightmode) {
                lblLato.setTextColor(getResources().getColor(R.color.white));
            } else {
                lblLato.setTextColor(getResources().getColor(R.color.default_toolbar_icon_color));
            }
            lblLora.setTextColor(getResources().getColor(android.R.color.darker_gray));
            lblRaleway.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }

        if (currentFont.equals("Lora")) {
            lblDefault.setTextColor(getResources().getColor(android.R.color.darker_gray));
            lblAndada.setTextColor(getResources().getColor(android.R.color.darker_gray));
            lblLato.setTextColor(getResources().getColor(android.R.color.darker_gray));
            if (nightmode) {
                lblLora.setTextColor(getResources().getColor(R.color.white));
            } else {
                lblLora.setTextColor(getResources().getColor(R.color.default_toolbar_icon_color));
            }
            lblRaleway.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }

        if (currentFont.equals("Raleway")) {
            lblDefault.setTextColor(getResources().getColor(android.R.color.darker_gray));
            lblAndada.setTextColor(getResources().getColor(android.R.color.darker_gray));
            lblLato.setTextColor(getResources().getColor(android.R.color.darker_gray));
            lblLora.setTextColor(getResources().getColor(android.R.color.darker_gray));
            if (nightmode) {
                lblRaleway.setTextColor(getResources().getColor(R.color.white));
            } else {
                lblRaleway.setTextColor(getResources().getColor(R.color.default_toolbar_icon_color));
            }
        }
    }

    /**
     * onAttach runs before onCreateView, so the callback is already in place before any control
     * can be tapped.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast checks that the host implements FragmentMenuCallBack. On failure it throws a
        // new ClassCastException with a message, so attaching to a host that does not implement it
        // fails straight away.
        try {
            mMenuCallback = (FragmentMenuCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement FragmentCallbacks.");
        }
    }

    /**
     * This only records the value. For example, a progress of 5 stores 20 and a progress of 150
     * stores 150; nothing changes on screen until the touch is released.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Brightness never goes below 20
        if(progress <= 20)
            progressValue = 20;
        else
            progressValue = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Applying the change only on release means one system settings write and one window
        // update per drag, rather than one for each progress step.
        changeBrightnessScreenWindow(progressValue);
        // The clamped value is saved so the same brightness can be read back later under this key.
        mPrefs.getPreferences().edit().putInt("fontsmenuBrightNess", progressValue).commit();
    }

    /**
     * The checked state is read as the night mode flag. This path only notifies the host and saves
     * the value; the icons, labels and the nightmode field are left as they are.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (mMenuCallback != null) {
            mMenuCallback.onFontMenuHasChangeNightMode(checked);
            mPrefs.getPreferences().edit()
                    .putBoolean("fontsMenuNightMode", checked).commit();
        }
    }

    @Override
    public void onClick(View view) {
        // The checks are independent if statements, but a view can equal at most one of the five
        // buttons, so at most one size is sent. Each branch passes the host the same name it
        // saves, and the names match the cases in onCreateView.
        if (view == buttFontSize1) {
            if (mMenuCallback != null) {
                mMenuCallback.onFontMenuHasChange("textSizeOne");
                mPrefs.getPreferences().edit()
                        .putString("fontsMenuFontSize", "textSizeOne").commit();
            }
        }
        if (view == buttFontSize2) {
            if (mMenuCallback != null) {
                mMenuCallback.onFontMenuHasChange("textSizeTwo");
                mPrefs.getPreferences().edit()
                        .putString("fontsMenuFontSize", "textSizeTwo").commit();
            }
        }
        if (view == buttFontSize3) {
            if (mMenuCallback != null) {
                mMenuCallback.onFontMenuHasChange("textSizeThree");
                mPrefs.getPreferences().edit()
                        .putString("fontsMenuFontSize", "textSizeThree").commit();
            }
        }
        if (view == buttFontSize4) {
            if (mMenuCallback != null) {
                mMenuCallback.onFontMenuHasChange("textSizeFour");
                mPrefs.getPreferences().edit()
                        .putString("fontsMenuFontSize", "textSizeFour").commit();
            }
        }
        if (view == buttFontSize5) {
            if (mMenuCallback != null) {
                mMenuCallback.onFontMenuHasChange("textSizeFive");
                mPrefs.getPreferences().edit()
                        .putString("fontsMenuFontSize", "textSizeFive").commit();
            }
        }

    }

    /*
     Change the brightness of the device setting and of the current window.
     */
    private void changeBrightnessScreenWindow(int bValue) {
        //1- Change the system setting for brightness
        Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, bValue);

        //2- Change brightness only for the current window
        WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
        // screenBrightness takes a fraction from 0 to 1, so the slider value is divided by 255.
        // The float cast keeps this from being integer division, which would give 0 for any value
        // below 255. For example, the minimum of 20 gives about 0.078 and 255 gives 1.0.
        layout.screenBrightness = progressValue / (float) 255;
        // The attributes object has to be set back on the window for the new brightness to take
        // effect.
        getActivity().getWindow().setAttributes(layout);
    }

    /**
     * The host activity must implement this interface, which onAttach enforces.
     */
    public interface FragmentMenuCallBack {
        /**
         * fontsize is one of textSizeOne through textSizeFive.
         */
        void onFontMenuHasChange(String fontsize);

        /**
         * Receives true for night mode and false for day mode.
         */
        void onFontMenuHasChangeNightMode(boolean nightmode);
    }
}
