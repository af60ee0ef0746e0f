/*
 * Builds a bottom-sheet menu of reader text actions: six highlight colours, strikethrough,
 * underline, search, copy and remove, plus either share or paste depending on the doShare
 * argument. Each button forwards its click to the CustomCenterListener singleton, and the fragment
 * holds no selection state itself. newInstance stores the flag in the fragment arguments, onCreate
 * reads it back, and onCreateView picks the layout. onCreateView also reads the night-mode
 * preference through Prefs and swaps in night icons and background. Cancelling the dialog also
 * notifies the singleton.
 */
package br.com.ralrilia.reader.bakerdroid.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import br.com.ralrilia.reader.R;
import br.com.ralrilia.reader.bakerdroid.listener.CustomCenterListener;
import br.com.ralrilia.reader.bakerdroid.util.Prefs;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ReaderMenuBottomSheetDialogFragment extends BottomSheetDialogFragment
{
    private Prefs mPrefs;
    /**
     * Decides which layout onCreateView inflates. It stays false when no arguments or no doShare
     * key are present.
     */
    private Boolean mShare = false;

    /**
     * Dismisses the dialog once the sheet reaches the hidden state. Slide progress is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback()
        {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
    };

    /**
     * Each button listener looks up the singleton at click time rather than holding a reference to
     * it.
     */
    private View.OnClickListener mBlueButtonListener = (view) ->
    {
        CustomCenterListener.getInstance().blueColorSelected();
    };

    private View.OnClickListener mGreenButtonListener = (view) ->
    {
        CustomCenterListener.getInstance().greenColorSelected();
    };

    private View.OnClickListener mPinkButtonListener = (view) ->
    {
        CustomCenterListener.getInstance().pinkColorSelected();
    };

    private View.OnClickListener mRedButtonListener = (view) ->
    {
        CustomCenterListener.getInstance().redColorSelected();
    };

    private View.OnClickListener mYellowButtonListener = (view) ->
    {
        CustomCenterListener.getInstance().yellowColorSelected();
    };

    private View.OnClickListener mOrangeButtonListener = (view) ->
    {
        CustomCenterListener.getInstance().orangeColorSelected();
    };

    private View.OnClickListener mStrikethroughButtonListener = (view) ->
    {
        CustomCenterListener.getInstance().strikethroughSelected();
    };

    private View.OnClickListener mUnderlineButtonListener = (view) ->
    {
        CustomCenterListener.getInstance().underlineSelected();
    };

    private View.OnClickListener mSearchButtonListener = (view) ->
    {
        CustomCenterListener.getInstance().searchSelected();
    };

    private View.OnClickListener mCopyButtonListener = (view) ->
    {
        CustomCenterListener.getInstance().copySelected();
    };

    private View.OnClickListener mPasteButtonListener = (view) ->
    {
        CustomCenterListener.getInstance().pasteSelected();
    };

    private View.OnClickListener mShareButtonListener = (view) ->
    {
        CustomCenterListener.getInstance().shareSelected();
    };

    private View.OnClickListener mRemoveButtonListener = (view) ->
    {
        CustomCenterListener.getInstance().removeSelected();
    };

    /**
     * For example, newInstance(true) stores doShare=true, onCreate sets mShare to true, and
     * onCreateView inflates the share layout. Keeping the flag in the arguments lets it survive
     * the fragment being recreated from saved state.
     */
    public static ReaderMenuBottomSheetDialogFragment newInstance(Boolean doShare)
    {
        ReaderMenuBottomSheetDialogFragment fragment = new ReaderMenuBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("doShare", doShare);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mShare = getArguments().getBoolean("doShare", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Prefs is built from the current context on each view creation. Night mode is read from
        // the fontsMenuNightMode key and defaults to false.
        mPrefs = new Prefs(getContext());
        boolean isNightMode = mPrefs.getPreferences().getBoolean("fontsMenuNightMode", false);
        View view;

        // The share layout offers share but not paste, and the other layout offers paste but not
        // share. Only the matching button is looked up in each branch.
        if (mShare)
        {
            view = inflater.inflate(R.layout.fragment_menu_bottom_sheet_reader_share, container, false);

            ImageView share = view.findViewById(R.id.reader_share);
            share.setOnClickListener(mShareButtonListener);

            if (isNightMode)
            {
                // Only the image is swapped for night mode. The click listener set just above
                // stays the same.
                share.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_share_night_24dp));
            }
        }
        else
        {
            view = inflater.inflate(R.layout.fragment_menu_bottom_sheet_reader, container, false);

            ImageView paste = view.findViewById(R.id.reader_paste);
            paste.setOnClickListener(mPasteButtonListener);

            if (isNightMode)
            {
                paste.setImageDrawable(ContextCompat.getDrawable(requireActivity(),
                        R.drawable.ic_icon_content_paste_night));
            }
        }

        // These ids are looked up in whichever layout was inflated, and the results are used
        // without null checks, so both layouts must contain every one of them.
        ImageView blue = view.findViewById(R.id.reader_blue);
        ImageView green = view.findViewById(R.id.reader_green);
        ImageView pink = view.findViewById(R.id.reader_pink);
        ImageView red = view.findViewById(R.id.reader_red);
        ImageView yellow = view.findViewById(R.id.reader_yellow);
        ImageView orange = view.findViewById(R.id.reader_orange);
        ImageView traced = view.findViewById(R.id.reader_traced);
        ImageView underline = view.findViewById(R.id.reader_underlined);
        ImageView google = view.findViewById(R.id.reader_google);
        ImageView copy = view.findViewById(R.id.reader_copy);
        ImageView remove = view.findViewById(R.id.reader_remove);

        blue.setOnClickListener(mBlueButtonListener);
        green.setOnClickListener(mGreenButtonListener);
        pink.setOnClickListener(mPinkButtonListener);
        red.setOnClickListener(mRedButtonListener);
        yellow.setOnClickListener(mYellowButtonListener);
        orange.setOnClickListener(mOrangeButtonListener);
        // The reader_traced button triggers strikethrough and the reader_google button triggers
        // search.
        traced.setOnClickListener(mStrikethroughButtonListener);
        underline.setOnClickListener(mUnderlineButtonListener);
        google.setOnClickListener(mSearchButtonListener);
        copy.setOnClickListener(mCopyButtonListener);
        remove.setOnClickListener(mRemoveButtonListener);

        // Night mode darkens the sheet background and swaps the icons of the non-colour buttons.
        // The six colour buttons keep their images.
        if (isNightMode)
        {
            RelativeLayout menu = view.findViewById(R.id.bottom_sheet_reader);
            menu.setBackgroundColor(getResources().getColor(R.color.nightmode_color));

            traced.setImageDrawable(ContextCompat.getDrawable(requireActivity(),
                    R.drawable.ic_format_strikethrough_night));
            underline.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                    R.drawable.ic_format_underlined_night));
            google.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                    R.drawable.ic_icon_google_pb_night));
            copy.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                    R.drawable.ic_icon_content_copy_night));
            remove.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                    R.drawable.ic_highlight_off_night));
        }

        return view;
    }

    /**
     * Runs when the dialog is cancelled, for example by back press or a touch outside the sheet. A
     * direct dismiss() call does not come through here. The singleton is told before the
     * superclass handles the cancel.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog)
    {
        CustomCenterListener.getInstance().onDismissBottomSheet();
        super.onCancel(dialog);
    }
}
