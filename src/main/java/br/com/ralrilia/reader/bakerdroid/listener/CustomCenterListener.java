/*
 * Acts as a single process-wide hub that routes reader and login UI events to whoever handles
 * them. Each callback interface has one slot on the singleton: a setter fills or replaces the
 * slot, and a matching dispatch method calls the stored listener directly on the caller's thread.
 * When a slot is empty, its dispatch method does nothing. Senders and receivers share only
 * getInstance(), so a handler must be registered before its event is dispatched, or the event is
 * dropped. The only other state is the highlight flag, read back through getStateChange.
 */
package br.com.ralrilia.reader.bakerdroid.listener;

import br.com.ralrilia.reader.bakerdroid.model.HighlightNew;

public class CustomCenterListener {
    public interface LoginUserCompletedListener {
        void onLoginUserCompleted();
    }
    public interface ReaderChangesListener {
        void onChangesHighlights();
    }
    /**
     * A single registered listener receives both alarm events: alarmChanged calls
     * onAlarmTimeChanged, and alarmCanceled calls onAlarmTimeCanceled.
     */
    public interface AlarmTimeChangedListener {
        void onAlarmTimeChanged();
        void onAlarmTimeCanceled();
    }
    public interface IndexSelectedListener {
        void onIndexSelected(String item);
    }
    public interface HighlightItemSelectedListenerNew {
        void onHighlightItemSelectNew(HighlightNew hn);
    }
    /**
     * Each of the six methods is called by its own xxxColorSelected dispatcher, so an
     * implementation must provide all six even if it reacts to only one color.
     */
    public interface ColorSelectedListener {
        void onYellowColorSelect();
        void onOrangeColorSelect();
        void onGreenColorSelect();
        void onPinkColorSelect();
        void onBlueColorSelect();
        void onRedColorSelect();
    }
    /**
     * One method per action, each called by the matching dispatcher from strikethroughSelected
     * through removeSelected.
     */
    public interface UpperBottomSheetReaderListener {
        void onStrikethroughSelect();
        void onUnderlineSelect();
        void onAnnotationSelect();
        void onSearchSelect();
        void onCopySelect();
        void onPasteSelect();
        void onShareSelect();
        void onRemoveSelect();
    }
    /**
     * Shared by resultReturned and resultReturnedCreate. The result is a boxed Boolean and is
     * passed through unchanged, including null.
     */
    public interface AuthResultListener {
        void onAuthResultCallback(Boolean result, String message, String messageDetail);
        void onCreateLoginResultCallback(Boolean result);
    }
    public interface FontOnclickListener {
        void onFontSelect(String font);
    }
    public interface OnDismissBottomSheetListener {
        void onDismissBottomSheet();
    }

    /**
     * Created by the first getInstance call and never reset. It, and every listener it holds,
     * therefore stays reachable for the life of the process unless a setter replaces them.
     */
    private static CustomCenterListener mInstance = null;
    private ReaderChangesListener mListener;
    private LoginUserCompletedListener mLoginListener;
    private AlarmTimeChangedListener mTimeAlarmChangedListener;
    private IndexSelectedListener mIndexSelectedListener;
    private HighlightItemSelectedListenerNew mHighlightItemSelectedListenerNew;
    private ColorSelectedListener mColorSelectedListener;
    private UpperBottomSheetReaderListener mUpperBottomSheetReaderSelectedListener;
    private AuthResultListener mAuthResultListener;
    private FontOnclickListener mFontSelectListener;
    private OnDismissBottomSheetListener mDismissBottomSheetListener;

    /**
     * Starts false and changes only through changeHighlightState, and only while a
     * ReaderChangesListener is registered.
     */
    private boolean mState = false;

    private CustomCenterListener() {}

    /**
     * Returns the same instance on every call after the first.
     */
    public static CustomCenterListener getInstance() {
        if (mInstance == null) {
            mInstance = new CustomCenterListener();
        }
        return mInstance;
    }
    /**
     * Each setter overwrites the previous listener for its slot, so only the last registered
     * handler receives events. Passing null turns that event into a no-op.
     */
    public void setHighlightListener(ReaderChangesListener listener) {
        this.mListener = listener;
    }
    public void setLoginUserCompleted(LoginUserCompletedListener listener) {this.mLoginListener = listener;}
    /**
     * This setter and setAlarmTimeCanceled write the same field, so whichever is called last
     * receives both alarm events.
     */
    public void setAlarmTimeChanged(AlarmTimeChangedListener listener) {this.mTimeAlarmChangedListener = listener; }
    public void setAlarmTimeCanceled(AlarmTimeChangedListener listener) {this.mTimeAlarmChangedListener = listener; }
    public void setIndexSelected(IndexSelectedListener listener) {this.mIndexSelectedListener = listener; }
    public void setHighlightSelectedNew(HighlightItemSelectedListenerNew listener) {this.mHighlightItemSelectedListenerNew = listener; }
    public void setColorSelected(ColorSelectedListener listener) { this.mColorSelectedListener = listener; }
    public void setUpperBottomSheetReaderSelected(UpperBottomSheetReaderListener listener) { this.mUpperBottomSheetReaderSelectedListener = listener; }
    public void setAuthResultCallback(AuthResultListener listener) { this.mAuthResultListener = listener; }
    public void setSelectedFont(FontOnclickListener listener) {this.mFontSelectListener = listener; }
    public void setDismissBottomSheetListener(OnDismissBottomSheetListener listener) {this.mDismissBottomSheetListener = listener; }

    /**
     * The state is stored before the callback so the listener can read the new value through
     * getStateChange inside onChangesHighlights. With no listener registered, the whole call is
     * skipped: after changeHighlightState(true), getStateChange still returns false.
     */
    public void changeHighlightState(boolean state) {
        if(mListener != null) {
            this.mState = state;
            this.mListener.onChangesHighlights();
        }
    }
    /**
     * Like every dispatcher below, it checks its slot first, so calling before registration is a
     * no-op rather than a NullPointerException.
     */
    public void loginUserCompletedSuccess() {
        if (mLoginListener != null) {
            this.mLoginListener.onLoginUserCompleted();
        }
    }
    public void alarmChanged() {
        if (mTimeAlarmChangedListener != null) {
            this.mTimeAlarmChangedListener.onAlarmTimeChanged();
        }
    }
    public void indexSelected(String item) {
        if (mIndexSelectedListener != null) {
            this.mIndexSelectedListener.onIndexSelected(item);
        }
    }
    public void alarmCanceled() {
        if (mTimeAlarmChangedListener != null) {
            this.mTimeAlarmChangedListener.onAlarmTimeCanceled();
        }
    }
    public void highlightSelectedItemNew(HighlightNew hn) {
        if (mHighlightItemSelectedListenerNew != null) {
            this.mHighlightItemSelectedListenerNew.onHighlightItemSelectNew(hn);
        }
    }
    /**
     * Returns the last state stored by changeHighlightState, or false if none was stored.
     */
    public boolean getStateChange() {
        return mState;
    }
    public void blueColorSelected() {
        if (mColorSelectedListener != null) {
            this.mColorSelectedListener.onBlueColorSelect();
        }
    }
    public void greenColorSelected() {
        if (mColorSelectedListener != null) {
            this.mColorSelectedListener.onGreenColorSelect();
        }
    }
    public void pinkColorSelected() {
        if (mColorSelectedListener != null) {
            this.mColorSelectedListener.onPinkColorSelect();
        }
    }
    public void redColorSelected() {
        if (mColorSelectedListener != null) {
            this.mColorSelectedListener.onRedColorSelect();
        }
    }
    public void yellowColorSelected() {
        if (mColorSelectedListener != null) {
            this.mColorSelectedListener.onYellowColorSelect();
        }
    }
    public void orangeColorSelected() {
        if (mColorSelectedListener != null) {
            this.mColorSelectedListener.onOrangeColorSelect();
        }
    }
    public void strikethroughSelected() {
        if (mUpperBottomSheetReaderSelectedListener != null) {
            this.mUpperBottomSheetReaderSelectedListener.onStrikethroughSelect();
        }
    }
    public void underlineSelected() {
        if (mUpperBottomSheetReaderSelectedListener != null) {
            this.mUpperBottomSheetReaderSelectedListener.onUnderlineSelect();
        }
    }
    public void annotationSelected() {
        if (mUpperBottomSheetReaderSelectedListener != null) {
            this.mUpperBottomSheetReaderSelectedListener.onAnnotationSelect();
        }
    }
    public void searchSelected() {
        if (mUpperBottomSheetReaderSelectedListener != null) {
            this.mUpperBottomSheetReaderSelectedListener.onSearchSelect();
        }
    }
    public void copySelected() {
        if (mUpperBottomSheetReaderSelectedListener != null) {
            this.mUpperBottomSheetReaderSelectedListener.onCopySelect();
        }
    }
    public void pasteSelected() {
        if (mUpperBottomSheetReaderSelectedListener != null) {
            this.mUpperBottomSheetReaderSelectedListener.onPasteSelect();
        }
    }
    public void shareSelected() {
        if (mUpperBottomSheetReaderSelectedListener != null) {
            this.mUpperBottomSheetReaderSelectedListener.onShareSelect();
        }
    }
    public void removeSelected() {
        if (mUpperBottomSheetReaderSelectedListener != null) {
            this.mUpperBottomSheetReaderSelectedListener.onRemoveSelect();
        }
    }
    /**
     * Forwards the login outcome and its two messages. resultReturnedCreate sends the
     * create-account outcome through the same listener.
     */
    public void resultReturned(Boolean result, String message, String messageDetail) {
        if (mAuthResultListener != null) {
            this.mAuthResultListener.onAuthResultCallback(result, message, messageDetail);
        }
    }
    public void resultReturnedCreate(Boolean result) {
        if (mAuthResultListener != null) {
            this.mAuthResultListener.onCreateLoginResultCallback(result);
        }
    }
    /**
     * Passes the font string through unchanged; the hub does not check its value.
     */
    public void fontSelected(String font) {
        if (mFontSelectListener != null) {
            this.mFontSelectListener.onFontSelect(font);
        }
    }
    /**
     * This is the hub's dispatcher, which shares its name with the interface method; it calls the
     * registered OnDismissBottomSheetListener if one is set.
     */
    public void onDismissBottomSheet() {
        if(mDismissBottomSheetListener != null) {
            this.mDismissBottomSheetListener.onDismissBottomSheet();
        }
    }
}
