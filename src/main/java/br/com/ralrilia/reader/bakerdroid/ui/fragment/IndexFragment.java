/*
 * Shows a table-of-contents page in a WebView that slides in from the bottom and out again, and
 * turns each link tap into a callback to the host activity. The host activity must implement
 * OnIndexSelectedListener, or onAttach fails. onCreateView builds the WebView hidden.
 * onActivityCreated then loads the three animations, whose end callbacks hide the view and show or
 * hide the action bar. show, hide and hideOnlyIndex start those animations and set mShowing, which
 * isBeingShowed reports. loadResource and the show and hide methods use mWebView, so they need the
 * view to have been created first.
 */
package br.com.ralrilia.reader.bakerdroid.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import br.com.ralrilia.reader.R;

public class IndexFragment extends Fragment
{
    /**
     * Null until onCreateView runs.
     */
    private WebView mWebView;
    private Animation mAnimationOut;
    private Animation mAnimationIn;
    /**
     * Same slide-out as mAnimationOut, but its end callback leaves the action bar alone.
     */
    private Animation mAnimationOutOnlyIndex;
    /**
     * Taken from the host activity in onAttach; receives the URL of every link tapped in the page.
     */
    private OnIndexSelectedListener mListener;
    /**
     * Cleared when the view is built and by hide; set by show and hideOnlyIndex.
     */
    private boolean mShowing;

    public interface OnIndexSelectedListener
    {
        /**
         * Receives the URL the WebView was about to navigate to, not a value taken from the page's
         * content.
         */
        void onIndexSelected(String href);
    }

    public static IndexFragment newInstance()
    {
        return new IndexFragment();
    }

    public IndexFragment()
    {
        // Obrigatório um construtor público vazio
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Loaded here rather than in onCreate because it needs the activity as a context.
        mAnimationOut = AnimationUtils.loadAnimation(this.getActivity(), R.anim.index_out_to_bottom);

        mAnimationOut.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
            }

            public void onAnimationEnd(Animation animation)
            {
                // The view stays visible while it slides and becomes GONE only when the slide
                // ends; the action bar is hidden after that.
                IndexFragment.this.mWebView.setVisibility(View.GONE);
                IndexFragment.this.getActivity().getActionBar().hide();
            }

            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        // A separate Animation instance is needed because each instance holds only one listener,
        // and this one must not touch the action bar.
        mAnimationOutOnlyIndex = AnimationUtils.loadAnimation(this.getActivity(), R.anim.index_out_to_bottom);

        mAnimationOutOnlyIndex.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
            }

            public void onAnimationEnd(Animation animation)
            {
                IndexFragment.this.mWebView.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        mAnimationIn = AnimationUtils.loadAnimation(this.getActivity(), R.anim.index_in_from_bottom);

        mAnimationIn.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
            }

            public void onAnimationEnd(Animation animation)
            {
                // The action bar appears only after the slide-in finishes, not when show is
                // called.
                IndexFragment.this.getActivity().getActionBar().show();
            }

            public void onAnimationRepeat(Animation animation)
            {
            }
        });
    }

    public void loadResource(String href)
    {
        // Loads into the already-built WebView, so calling this before onCreateView fails on the
        // null field.
        mWebView.loadUrl(href);
    }

    public void show()
    {
        // Made visible before the animation starts so the slide-in is drawn.
        mWebView.setVisibility(View.VISIBLE);
        mWebView.startAnimation(mAnimationIn);

        mShowing = true;
    }

    public void hide()
    {
        mWebView.startAnimation(mAnimationOut);

        // The action bar is hidden at once if it is showing, and the out animation's end callback
        // hides it again.
        if (getActivity().getActionBar().isShowing())
        {
            getActivity().getActionBar().hide();
        }

        mShowing = false;
    }

    public void hideOnlyIndex()
    {
        mWebView.startAnimation(mAnimationOutOnlyIndex);

        mShowing = true;
    }

    public boolean isBeingShowed()
    {
        return mShowing;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // Any host that does not implement the interface is rejected here, and the error is
            // rethrown with a clearer message.
            mListener = (OnIndexSelectedListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnIndexSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        View inflatedView = inflater.inflate(R.layout.fragment_index4_4, null);

        mWebView = (WebView) inflatedView.findViewById(R.id.webview);
        // JavaScript is on for the index page; UTF-8 is used when the page declares no encoding.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every navigation inside the page is diverted: the URL goes to the host, the
                // index slides out, and returning true stops the WebView from loading the URL
                // itself.
                mListener.onIndexSelected(url);
                IndexFragment.this.hide();
                return true;
            }
        });

        // Starts hidden, so the index appears only after show is called.
        mWebView.setVisibility(View.GONE);
        mShowing = false;

        return inflatedView;
    }
}
