/*
 * Collects a school name and a birth date so the user can register as a student, then closes
 * itself in a way that depends on how it was launched. startFragment packs a launch mode and a
 * screen name into a bundle, and restoreParam reads them back before the view is built. Clicks on
 * the toolbar, date field and OK button all pass through one click controller, which opens the
 * date picker, asks before cancelling, or submits the registration. A successful registration
 * closes the screen, and closing from an event popup without cancelling then starts a purchase
 * request. Back-key and keyboard handling are tied to the resume, pause, stop and destroy-view
 * callbacks.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.OnCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.DatePickerHelper;
import com.linecorp.linemusic.android.helper.InputMethodManagerHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.http.api.ApiResponseException;
import com.linecorp.linemusic.android.model.Null;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StudentVerificationFragment extends AbstractFragment {

    public static final String TAG = StudentVerificationFragment.class.getSimpleName();
    private EditText schoolEdit;
    private View okButton;
    private TextView dateText;

    private DatePickerHelper datePickerHelper;
    private long minDateMillis;
    /**
     * Stays NONE unless the argument bundle holds a "launchMode" entry; onGenerateView, onStart,
     * handleRegisterResult and closeFragment all branch on it.
     */
    private StudentVerificationFragment.LaunchMode launchMode = StudentVerificationFragment.LaunchMode.NONE;

    /**
     * Kept so onDestroyView can dismiss a picker that is still showing when the view goes away.
     */
    private Dialog datePickerDialog = null;

    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the fragment is
     * resumed; it returns true after showing the cancel dialog.
     */
    BackKeyListener backKeyListener = new BackKeyListener() {
        @Override
        public boolean OnBackKeyEvent() {
            showCancelDialog();
            return true;
        }
    };

    private final BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController<Null>() {
        @Override
        protected void onOtherwiseClick(View clickedView, int id,
                                        int position, Null item, boolean ignored) {

            // The base handling always runs first; when it reports the click as ignored, none of
            // the actions below run.
            super.onOtherwiseClick(clickedView, id, position, item, ignored);

            if (ignored) {
                return;
            }

            switch (id) {
                case R.id.toolbar_right_image_btn:
                    showCancelDialog();
                    break;
                case R.id.student_date:
                    openDatePicker();
                    break;
                case R.id.student_ok_button:
                    analysisHelper.sendEvent("v3_Done");
                    submitRegistration();
                    break;
            }
        }

        // Popping this fragment is turned into the same cancel confirmation, so the screen is only
        // left through that dialog's OK button or after a successful registration.
        @Override
        public boolean dispatchPopFragment() {
            showCancelDialog();
            return true;
        }

        private void openDatePicker() {
            final FragmentActivity activity = StudentVerificationFragment.this.getActivity();
            // Hides the cursor and the keyboard so the school field does not stay in edit mode
            // behind the picker; tapping the field again turns the cursor back on.
            schoolEdit.setCursorVisible(false);
            InputMethodManagerHelper.hideKeyboard(activity, schoolEdit);

            // The helper and the lower date limit are created once, on the first picker opening.
            // Calendar months are zero based, so (1905, 0, 1) is 1 January 1905, and the time of
            // day stays the current one. dateSetListener can only fire after this block has run,
            // so minDateMillis is always set before it is compared.
            if (datePickerHelper == null) {
                datePickerHelper = new DatePickerHelper(activity);
                Calendar minCal = Calendar.getInstance();
                minCal.set(1905, 0, 1);
                minDateMillis = minCal.getTimeInMillis();
            }

            datePickerDialog = datePickerHelper.showDatePickerDialog(
                    dateSetListener,
                    20, 0, 1);
        }

        private void submitRegistration() {

            CharSequence dateTextStr = dateText.getText();
            Editable schoolTextStr = schoolEdit.getText();

            // Stops silently when either view has no text object; an empty string still passes
            // this check.
            if (dateTextStr == null || schoolTextStr == null) {
                return;
            }

            final FragmentActivity activity = StudentVerificationFragment.this.getActivity();

            UserHelper.registerStudent(activity, new OnCallback<Boolean>() {
                @Override
                public void onTry() {
                }

                @Override
                public void onSuccess(Boolean result) {
                    handleRegisterResult(result);
                }

                @Override
                public void onCancel() {
                }

                // An ApiResponseException ends here with no toast, while any other failure is
                // shown to the user through ToastHelper.
                @Override
                public void onFail(@NonNull Throwable throwable) {
                    if (throwable instanceof ApiResponseException) {
                        return;
                    }
                    ToastHelper.show(throwable);
                }

                @Override
                public void onFinally() {
                }

                public void handleRegisterResult(Boolean result) {
                    // A null or false result does nothing, and the form stays open for another
                    // try.
                    if (result == null) {
                        return;
                    }

                    if (result) {
                        final FragmentActivity activity = StudentVerificationFragment.this.getActivity();
                        // SHOP and NONE first show a success confirmation and close only when it
                        // is acknowledged; EVENT_POPUP closes at once. Both paths pass false to
                        // closeFragment, which for EVENT_POPUP also starts a purchase request.
                        switch (launchMode) {
                            case SHOP:
                            case NONE:
                                AlertDialogHelper.showConfirmDialog(activity, null, ResourceHelper.getString(R.string.alert_message_student_confirm_success), false,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                InputMethodManagerHelper.hideKeyboard(activity, schoolEdit);
                                                closeFragment(false);
                                            }
                                        });
                                break;
                            case EVENT_POPUP:
                                InputMethodManagerHelper.hideKeyboard(activity, schoolEdit);
                                closeFragment(false);
                                break;
                        }
                    }
                }
            });
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            // Nothing to do.
        }

        @Override
        public void onTextChanged(CharSequence chars, int i, int i1, int i2) {

            // The school field shows 16 sp while it holds text and 14 sp when it is empty; the OK
            // button state is then checked again on every edit.
            final int textSize = !TextUtils.isEmpty(chars) ? 16 : 14;
            schoolEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            updateOkButtonState();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Nothing to do.
        }
    };

    private final DatePickerHelper.OnDateTimeSetCompletedListener dateSetListener = new DatePickerHelper.OnDateTimeSetCompletedListener() {
        @Override
        public void onSetCompleted(int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            // The listener's month is treated as 1 based and turned into Calendar's 0-based month:
            // year 2000, month 3, day 15 becomes cal.set(2000, 2, 15), which is 15 March 2000.
            cal.set(year, month - 1, day);
            long selectedDateMillis = cal.getTimeInMillis();

            // Dates in the future or before 1 January 1905 clear the field instead of being shown,
            // and the user has to pick again.
            if (selectedDateMillis > System.currentTimeMillis() ||
                    selectedDateMillis < minDateMillis) {
                dateText.setText(null);
                return;
            }

            Locale locale = Locale.getDefault();
            // The pattern comes from a string resource, so the layout of the date text can differ
            // by locale.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ResourceHelper.getString(R.string.student_certification_date_format), locale);
            String dateStr = simpleDateFormat.format(selectedDateMillis);

            // Arrange highlights to character [年月日]
            List<String> highlightKeywords = new ArrayList<>();
            highlightKeywords.add("年");
            highlightKeywords.add("月");
            highlightKeywords.add("日");
            // Each listed character in the formatted date gets the gray color 0xFF949494, and the
            // digits keep the normal text color.
            Spannable colorString = TextDecoratorHelper.getHighlight(dateStr, highlightKeywords, 0xFF949494);

            dateText.setText(colorString);

            // Uses the same 16 sp and 14 sp sizes as the school field, this time based on the
            // formatted date string.
            int textSize = TextUtils.isEmpty(dateStr) ? 14 : 16;
            dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Its category is set from the "screenName" bundle entry in restoreParam; the OK button sends
     * its "v3_Done" event through it.
     */
    private AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();

    public static void startFragment(FragmentActivity activity, LaunchMode launchMode) {

        // Any activity that is not StackableAccessible is ignored, and no fragment is pushed.
        if (activity instanceof Stackable.StackableAccessible == false) {
            return;
        }

        final Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;
        final Bundle param = new Bundle();

        // These two keys must match the ones read in restoreParam.
        param.putSerializable("launchMode", launchMode);
        param.putSerializable("screenName", new AnalysisManager.ScreenName("v3_Settings_StudentVerification"));

        AppHelper.pushStack(
                stackableAccessible,
                TAG,
                StudentVerificationFragment.class, param, null);
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater layoutInflater,
                               ViewGroup container, Bundle savedInstanceState) {

        final View view = layoutInflater.inflate(R.layout.v3_student_verification_fragment, container, false);

        final GeneralToolbarLayout toolbar = (GeneralToolbarLayout) view.findViewById(R.id.toolbar);
        toolbar.setLineColor(ResourceHelper.getColor(R.color.v3_com07));
        toolbar.setOverlapped(true);
        toolbar.setType(Toolbar.Type.NONE_TITLE_IMAGE);

        // Only the NONE mode gets a back button on the left; SHOP and EVENT_POPUP get a close
        // image on the right instead. Its clicks go through clickController, which shows the
        // cancel dialog.
        if (launchMode == LaunchMode.NONE) {
            ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbar, clickController);
        } else {
            ToolbarHelper.setImageResource(toolbar, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_close, clickController);
        }

        ToolbarHelper.setText(toolbar, Toolbar.Target.TITLE, ResourceHelper.getString(R.string.navi_stu_veri));

        dateText = (TextView) view.findViewById(R.id.student_date);
        dateText.setOnClickListener(clickController);

        schoolEdit = (EditText) view.findViewById(R.id.student_school);
        schoolEdit.addTextChangedListener(textWatcher);
        schoolEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schoolEdit.setCursorVisible(true);
            }
        });

        okButton = view.findViewById(R.id.student_ok_button);
        okButton.setOnClickListener(clickController);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The click controller is prepared here, after onGenerateView has attached it as the
        // listener to the toolbar, date and OK views.
        clickController.prepare(this, null);
    }

    @Override
    public void onStart() {
        super.onStart();

        switch (this.launchMode) {
            case SHOP:
            case NONE:
                break;
            case EVENT_POPUP:
                final FragmentActivity activity = getActivity();
                // Only the event popup mode hides the tab bar; the other modes leave it as it is.
                AppHelper.hideGnbTab(activity);
                break;
        }

        // The OK button state is checked here as well as on each edit, so it matches any school
        // text already in the field when the fragment starts.
        updateOkButtonState();
    }

    /*
    * onStart/onStop apply to dispatchTabUnSelected
    */
    @Override
    public void dispatchTabUnSelected() {
        super.dispatchTabUnSelected();
        // Hides the keyboard when the tab loses focus, the same way onStop does.
        InputMethodManagerHelper.hideKeyboard(getActivity(), schoolEdit);
    }

    @Override
    public void onStop() {
        super.onStop();

        InputMethodManagerHelper.hideKeyboard(getActivity(), schoolEdit);
    }

    @Override
    public void onResume() {
        super.onResume();

        final FragmentActivity activity = getActivity();
        AppHelper.registerBackableListener(activity, backKeyListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        final FragmentActivity activity = getActivity();
        AppHelper.unregisterBackableListener(activity, backKeyListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the watcher so later text changes on this EditText no longer run the size and
        // button updates.
        schoolEdit.removeTextChangedListener(textWatcher);

        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {

        // Without a "launchMode" key, the default NONE stays. The screen name is read either way,
        // and the result goes to setCategory even when the entry is missing.
        if (bundle.containsKey("launchMode")) {
            this.launchMode = (StudentVerificationFragment.LaunchMode) bundle.getSerializable("launchMode");
        }

        AnalysisManager.ScreenName designatedScreenName = (AnalysisManager.ScreenName)bundle.getSerializable("screenName");
        this.analysisHelper.setCategory(designatedScreenName);
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    private void showCancelDialog() {

        final FragmentActivity activity = getActivity();

        // Only the positive button closes the screen, with manually set to true, so no purchase is
        // started. The negative button has no listener.
        new AlertMessageDialogFragment.Builder(activity)
                .setType(0)
                .setTitle(R.string.alert_title_cancel_student_verification)
                .setMessage(R.string.alert_message_cancel_student_verification)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeFragment(true);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show(activity);
    }

    private void updateOkButtonState() {

        // Strips every Unicode separator character, such as normal or ideographic spaces, before
        // checking the text: "   " leaves the button disabled, while " a " enables it. Tabs and
        // newlines are not in \p{Z} and are kept.
        final String school = schoolEdit.getText().toString().replaceAll("\\p{Z}", "");
        okButton.setEnabled(!TextUtils.isEmpty(school));
    }

    private void closeFragment(boolean manually) {

        final FragmentActivity activity = getActivity();
        // The activity reference is taken before the pop, so the purchase request below still has
        // it after the fragment leaves the stack.
        final FragmentActivity storedActivity = activity;

        AppHelper.popStack((Stackable.StackableAccessible)activity, false);

        switch (launchMode) {
            case SHOP:
            case NONE:
                // Nothing to do.
                break;
            case EVENT_POPUP:
                // A purchase is only requested after a successful registration in EVENT_POPUP
                // mode, never after a cancel.
                if (manually == false) {
                    PurchaseHelper.requestPurchaseWithoutProduct(storedActivity);
                }
                break;
        }
    }

    /**
     * Passed in as a serializable bundle entry; NONE is also the mode used when none is given.
     */
    public enum LaunchMode {
        NONE,
        SHOP,
        EVENT_POPUP;
    }
}
