/*
 * Builds and shows the app's dialogs as static helpers. Each helper configures an
 * AlertDialog.Builder or inflates a layout, wires listeners, then shows the dialog; a few return
 * it for the caller to show or keep. The settings dialog writes each choice to AppPreferences the
 * moment it changes, while the date-stamp dialog holds choices in captured one-element arrays and
 * commits them only on OK. Purchases run showPremiumPrompt, then createPurchaseDialog, then
 * purchaseProduct, which uses the application's shared billing client. Feedback runs from a mood
 * dialog into a details dialog whose confirm callback opens the store or an e-mail chooser.
 */
package com.ixviren.hujicam.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ShareCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingFlowParams;
import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.ActionCallback;
import com.ixviren.hujicam.camera.BooleanCallback;
import com.ixviren.hujicam.camera.CountdownController;
import com.ixviren.hujicam.camera.ImageFiles;
import com.ixviren.hujicam.camera.PictureRepository;
import com.ixviren.hujicam.camera.ValueCallback;
import com.ixviren.hujicam.camera.ValueSupplier;
import com.ixviren.hujicam.main.adapters.BannerAdapter;
import com.asksira.loopingviewpager.LoopingViewPager;
import com.crashlytics.android.answers.InviteEvent;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds no state between calls; each dialog owns its listeners, and any timer or countdown it
 * starts lives only as long as that dialog.
 */
public class DialogHelper {

    /**
     * The OK button has a null listener, so pressing it only dismisses; the caller gets no signal
     * back.
     */
    public static void showMessageDialog(Activity activity, int title, int message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.ok, null);

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Back and outside taps are disabled, so the single button is the only way to close the
     * dialog; with a null callback it simply dismisses.
     */
    public static void showActionDialog(Activity activity, int title, String message, int actionButton,
                                        final ActionCallback actionCallback)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setPositiveButton(actionButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (actionCallback != null)
                    actionCallback.onComplete();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Passes a null label so the positive button falls back to the stock yes string in
     * showYesNoDialogWithLabel.
     */
    public static void showYesNoDialog(Context context, final ActionCallback yesCallback,
                                       final ActionCallback noCallback, int title, int message)
    {
        showYesNoDialogWithLabel(context, yesCallback, noCallback, title, message, null);
    }


    /**
     * One listener serves both buttons and dispatches on the button constant. yesCallback must be
     * non-null because it is invoked without a check, while noCallback may be null. Dismissing by
     * back press or an outside tap runs neither callback.
     */
    public static void showYesNoDialogWithLabel(Context context, final ActionCallback yesCallback,
                                       final ActionCallback noCallback, int title, int message, Integer yesLabel)
    {
        DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog passes BUTTON_NEGATIVE or BUTTON_POSITIVE as which; any other value
                // falls through and does nothing.
                switch (which) {
                    case Dialog.BUTTON_NEGATIVE:
                        if (noCallback != null) noCallback.onComplete();
                        break;
                    case Dialog.BUTTON_POSITIVE:
                        yesCallback.onComplete();
                        break;
                }
            }
        };

        // yesLabel is an Integer so that callers can pass null for the default. For example,
        // showYesNoDialog passes null, so the positive button reads R.string.yes.
        if (yesLabel == null) {
            yesLabel = R.string.yes;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesLabel, callback)
                .setNegativeButton(R.string.no, callback);

        // builder.show() creates and shows the dialog in one step, and no reference to it is kept.
        builder.show();
    }


    /**
     * Fixed-text confirmation; the callback rules are those of showYesNoDialogWithLabel.
     */
    public static void showDeleteDialog(Context context, final ActionCallback yesCallback, final ActionCallback noCallback)
    {
        showYesNoDialog(context, yesCallback, noCallback, R.string.delete, R.string.remove_picture);
    }

    /**
     * Same yes/no wiring with save texts; yesCallback must still be non-null.
     */
    public static void showSaveDialog(Context context, ActionCallback yesCallback, ActionCallback noCallback) {
        showYesNoDialog(context, yesCallback, noCallback, R.string.save, R.string.save_picture);
    }


    /**
     * Four face buttons share one listener. The first two faces lead to the review prompt, and the
     * last two lead to the detailed feedback prompt, which can attach the repository's data. The
     * dialog is dismissed before branching, so only the follow-up dialog stays on screen.
     */
    public static void showFeedbackDialog (final Activity activity,  final PictureRepository repository) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_feedback, null);
        builder.setView(view);

        // The dialog is created before the listeners are wired so that the listener can capture
        // the final instance and dismiss it.
        final AlertDialog dialog = builder.create();

        View.OnClickListener callback = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                dialog.dismiss();
                switch (button.getId()) {
                    case R.id.happy_1:
                        showRateDialog(activity);
                        break;
                    case R.id.happy_2:
                        showRateDialog(activity);
                        break;
                    case R.id.happy_3:
                        showUnhappyFeedbackDialog(activity, repository);
                        break;
                    case R.id.happy_4:
                        showUnhappyFeedbackDialog(activity, repository);
                        break;

                }
            }
        };

        view.findViewById(R.id.happy_1).setOnClickListener(callback);
        view.findViewById(R.id.happy_2).setOnClickListener(callback);
        view.findViewById(R.id.happy_3).setOnClickListener(callback);
        view.findViewById(R.id.happy_4).setOnClickListener(callback);

        dialog.show();
    }


    /**
     * Edits the stamp format, the leading-zero flag and the stamp date without saving anything
     * until OK. A null format or formatPadded falls back to the saved preference for display, and
     * a null date falls back to now. On OK, each changed value goes to its own callback, the
     * format and padding are also persisted, and onSave runs once if anything changed. A non-null
     * importTime or photoTime shows a button that jumps the picker to that time.
     */
    public static void showDateStampDialog(final BaseActivity activity,
                                           final String format, final ValueCallback<String> formatCallback,
                                           final Boolean formatPadded, final ValueCallback<Boolean> formatPaddingCallback,
                                           final Calendar date, final ValueCallback<Calendar> dateCallback,
                                           final ActionCallback onSave,
                                           final Date importTime, final Date photoTime)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_date_stamp, null);
        builder.setView(view);

        // The one-element arrays let the anonymous listeners store values that the OK handler
        // reads later. A null entry means that control never reported a value.
        final String[] selectedFormat = new String[1];
        final Boolean[] selectedPadded = new Boolean[1];
        final Calendar[] selectedDate = new Calendar[1];

        // values and labels are parallel: the spinner shows labels[i] and the listener maps
        // position i back to values[i]. This mapping holds only while AppPreferences.dateFormats
        // uses the same three-entry order as the labels.
        String[] values = AppPreferences.dateFormats;
        String[] labels = new String[] {activity.getString(R.string.yy_mm_dd), activity.getString(R.string.mm_dd_yy),
                activity.getString(R.string.dd_mm_yy)};

        Spinner formatSpinner = (Spinner) view.findViewById(R.id.date_stamp_format);
        formatSpinner.setAdapter(createWhiteSpinnerAdapter(activity, labels));
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final String newFormat = values[position];
                selectedFormat[0] = newFormat;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Preselects the passed format, or the saved one when format is null, by its index in
        // values. indexOf gives -1 for a format that is not in the list.
        formatSpinner.setSelection(Arrays.asList(values).indexOf(format != null ? format : AppPreferences.getDateStampFormat()));

        CheckBox padded = (CheckBox)view.findViewById(R.id.date_leading_zeros);
        // setChecked runs before the listener is attached, so this initial state never reaches
        // selectedPadded. It stays null until the user toggles the box.
        padded.setChecked(formatPadded != null ? formatPadded : AppPreferences.getDateShowLeadingZero());

        padded.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectedPadded[0] = isChecked;
            }
        });

        final DatePicker picker = (DatePicker)view.findViewById(R.id.datePicker);

        // today is a separate Calendar, so the picker's edits never touch the caller's date. Its
        // time of day is kept, because set(year, month, day) below changes only the date fields.
        Calendar today = Calendar.getInstance();
        if (date != null) {
            today.setTimeInMillis(date.getTimeInMillis());
        } else {
            today.setTimeInMillis(System.currentTimeMillis());
        }

        selectedDate[0] = today;


        picker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Months are zero-based in both DatePicker and Calendar, so monthOfYear passes
                // through unchanged.
                selectedDate[0].set(year, monthOfYear, dayOfMonth);
            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                boolean modified = false;
                // The comparison is against the incoming format, not the saved one. With format
                // null, any value the spinner reported counts as a change and is both sent and
                // persisted.
                if (selectedFormat[0] != null && !selectedFormat[0].equals(format)) {
                    formatCallback.onValue(selectedFormat[0]);
                    AppPreferences.setDateStampFormat(selectedFormat[0]);
                    modified = true;
                }
                // With formatPadded null, any recorded toggle counts as a change. For example,
                // checking and then unchecking leaves false, which differs from null, so false is
                // sent and saved.
                if (selectedPadded[0] != null && selectedPadded[0] != formatPadded) {
                    formatPaddingCallback.onValue(selectedPadded[0]);
                    AppPreferences.setDateShowLeadingZero(selectedPadded[0]);
                    modified = true;
                }
                // selectedDate[0] is seeded with now at creation, so a null date always counts as
                // changed. Opening with date null and pressing OK at once therefore calls
                // dateCallback and onSave.
                if (selectedDate[0] != null && (date == null || selectedDate[0].getTimeInMillis() != date.getTimeInMillis()))
                {
                    dateCallback.onValue(selectedDate[0]);
                    modified = true;
                }


                if (modified) {
                    onSave.onComplete();
                }
            }
        });

        // Hides each shortcut whose source time is absent; a hidden (GONE) view cannot be clicked,
        // so its handler below cannot run with a null time.
        if (importTime == null) {
            view.findViewById(R.id.import_date).setVisibility(View.GONE);
        }

        if (photoTime == null) {
            view.findViewById(R.id.photo_date).setVisibility(View.GONE);
        }

        view.findViewById(R.id.import_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setTime replaces the whole instant, including the time of day, with the import
                // time, then the picker is moved to the same day.
                selectedDate[0].setTime(importTime);
                picker.updateDate(selectedDate[0].get(Calendar.YEAR), selectedDate[0].get(Calendar.MONTH), selectedDate[0].get(Calendar.DAY_OF_MONTH));
            }
        });

        view.findViewById(R.id.photo_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the import shortcut, but taking the photo time.
                selectedDate[0].setTime(photoTime);
                picker.updateDate(selectedDate[0].get(Calendar.YEAR), selectedDate[0].get(Calendar.MONTH), selectedDate[0].get(Calendar.DAY_OF_MONTH));
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Every control writes its preference as soon as it changes, so closing by any route keeps the
     * changes. fullscreenTheme swaps in a fullscreen-themed builder, and minimal hides the
     * options, effects, premium, about and two date-stamp rows. onSettingsClose runs only from the
     * close button, not on back press or an outside tap.
     */
    public static void showSettingsDialog(final BaseActivity activity,
                                          final ActionCallback onFilterChange,
                                          final ActionCallback onSettingsClose,
                                          boolean fullscreenTheme,
                                          boolean minimal)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The builder is replaced rather than restyled because a theme can only be given to the
        // constructor.
        if (fullscreenTheme) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        }


        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_settings, null);

        if (minimal) {
            view.findViewById(R.id.options).setVisibility(View.GONE);
            view.findViewById(R.id.effects).setVisibility(View.GONE);
            view.findViewById(R.id.premium).setVisibility(View.GONE);
            view.findViewById(R.id.about).setVisibility(View.GONE);
            view.findViewById(R.id.date_stamp_enabled_frame).setVisibility(View.GONE);
            view.findViewById(R.id.date_stamp_at_bottom_frame).setVisibility(View.GONE);
        }


        String[] values = AppPreferences.dateFormats;
        String[] labels = new String[] {activity.getString(R.string.yy_mm_dd), activity.getString(R.string.mm_dd_yy),
                activity.getString(R.string.dd_mm_yy)};


        Spinner formatSpinner = (Spinner) view.findViewById(R.id.date_stamp_format);
        // Same parallel label/value mapping as the date-stamp dialog, but the listener persists
        // the format immediately instead of buffering it.
        formatSpinner.setAdapter(createSpinnerAdapter(activity, labels));
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final String newFormat = values[position];
                AppPreferences.setDateStampFormat(newFormat);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // If the spinner reports this initial selection, the listener writes back the value that
        // was just read, which leaves the preference unchanged.
        formatSpinner.setSelection(Arrays.asList(values).indexOf(AppPreferences.getDateStampFormat()));

        builder.setView(view);


        Spinner dateStampYear = (Spinner)view.findViewById(R.id.date_stamp_year);
        // Position 0 is the "current" label, followed by the years counting down from last year to
        // 1980. If thisYear is Y, the list holds 1 + (Y - 1980) entries.
        ArrayList<String> years = new ArrayList<String>();
        years.add(activity.getString(R.string.current));
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int year = thisYear-1; year >= 1980; year--) {
            years.add(Integer.toString(year));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.simple_spinner_item, years);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        dateStampYear.setAdapter(adapter);

        dateStampYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is stored as 0, which stands for the current year; any other position
                // parses its label back to a number, for example the label "1999" gives 1999.
                Integer newYear = position != 0 ? Integer.valueOf(years.get(position)) : position;
                AppPreferences.setDateStampYear(newYear);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Integer currentYear = AppPreferences.getDateStampYear();
        // The reverse of that mapping: a stored 0 selects the first entry, and any other year
        // selects the index of its string. A year outside the list gives -1.
        dateStampYear.setSelection(currentYear != 0 ? years.indexOf("" + currentYear) : 0);



        final AlertDialog dialog = builder.create();

        // The filter theme ID is the spinner position itself, so the order of
        // AppPreferences.filterNames defines the IDs.
        String[] items = AppPreferences.filterNames;

        Spinner filterThemeSpinner = (Spinner) view.findViewById(R.id.filter_theme);
        filterThemeSpinner.setAdapter(createSpinnerAdapter(activity, items));
        filterThemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppPreferences.setFilterThemeId(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        filterThemeSpinner.setSelection(AppPreferences.getFilterThemeId());

        builder.setView(view);

        // The same int array backs both rotation spinners, so labels and stored values share one
        // index.
        final int[] rotationValues = AppPreferences.rotations;

        // Arrays.toString yields a bracketed list; stripping the brackets and splitting on ", "
        // leaves one label per rotation. For an array {0, 90}, this gives "[0, 90]", then "0, 90",
        // then ["0", "90"], so label i matches rotationValues[i].
        String rotationsString = Arrays.toString(rotationValues);
        String[] rotationSpinnerValues = rotationsString.substring(1, rotationsString.length() - 1).split(", ");

        Spinner frontCameraCorrectionSpinner = (Spinner) view.findViewById(R.id.front_camera_correction);
        frontCameraCorrectionSpinner.setAdapter(createSpinnerAdapter(activity, rotationSpinnerValues));
        frontCameraCorrectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppPreferences.setFrontCameraCorrection(rotationValues[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The stored correction is matched through its toString, which produces the same decimal
        // text as Arrays.toString.
        frontCameraCorrectionSpinner.setSelection(Arrays.asList(rotationSpinnerValues).indexOf(AppPreferences.getFrontCameraCorrection().toString()));


        builder.setView(view);

        Spinner backCameraCorrectionSpinner = (Spinner) view.findViewById(R.id.back_camera_correction);
        backCameraCorrectionSpinner.setAdapter(createSpinnerAdapter(activity, rotationSpinnerValues));
        backCameraCorrectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppPreferences.setBackCameraCorrection(rotationValues[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        backCameraCorrectionSpinner.setSelection(Arrays.asList(rotationSpinnerValues).indexOf(AppPreferences.getBackCameraCorrection().toString()));

        builder.setView(view);

        // Here the listener is attached before setChecked, so any callback from the initial state
        // writes back the value just read.
        CheckBox torchFlash = (CheckBox)view.findViewById(R.id.torch_flash);
        torchFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setTorchFlash(isChecked);
            }
        });
        torchFlash.setChecked(AppPreferences.getTorchFlash());

        CheckBox autoSave = (CheckBox)view.findViewById(R.id.auto_save);
        autoSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setAutoSavePhotos(isChecked);
            }
        });
        autoSave.setChecked(AppPreferences.isAutoSavePhotos());

        CheckBox dateStampEnabled = (CheckBox)view.findViewById(R.id.date_stamp_enabled);
        dateStampEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setTimeStampActive(isChecked);
            }
        });

        dateStampEnabled.setChecked(AppPreferences.isTimeStampActive());

        CheckBox dateStampMovableValue = (CheckBox)view.findViewById(R.id.date_stamp_movable);
        // Here setChecked runs before the listener is attached, so the initial state triggers no
        // write.
        dateStampMovableValue.setChecked(AppPreferences.getDateStampAtBottom());
        dateStampMovableValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setDateStampAtBottom(isChecked);
            }
        });


        // This leading-zero box persists on each toggle, unlike its counterpart in the date-stamp
        // dialog, which waits for OK.
        CheckBox padded = (CheckBox)view.findViewById(R.id.date_leading_zeros);
        padded.setChecked(AppPreferences.getDateShowLeadingZero());

        padded.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setDateShowLeadingZero(isChecked);
            }
        });



        final CheckBox mirrorFilterEnabled = (CheckBox)view.findViewById(R.id.invert);
        mirrorFilterEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setMirrorFeatureEnabled(isChecked);
            }
        });
        mirrorFilterEnabled.setChecked(AppPreferences.getMirrorFeatureEnabled());

        CheckBox lightLeakEnabled = (CheckBox)view.findViewById(R.id.effect_lightleak);
        lightLeakEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setLightLeakEnabled(isChecked);
            }
        });
        lightLeakEnabled.setChecked(AppPreferences.getLightLeakEnabled());

        CheckBox effect3dEnabled = (CheckBox)view.findViewById(R.id.effect_3d);
        effect3dEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.set3dEffectEnabled(isChecked);
            }
        });
        effect3dEnabled.setChecked(AppPreferences.get3dEffectEnabled());


        CheckBox highRes = (CheckBox)view.findViewById(R.id.high_res);
        highRes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setUseHighResolution(isChecked);
            }
        });
        highRes.setChecked(AppPreferences.getUseHighResolution());

        // purchase is always hidden. purchase2 is hidden only for premium owners, so it is the
        // upgrade entry a non-premium user sees.
        view.findViewById(R.id.purchase).setVisibility(View.GONE);

        if (AppPreferences.hasPremium()) {
            view.findViewById(R.id.purchase).setVisibility(View.GONE);
            view.findViewById(R.id.purchase2).setVisibility(View.GONE);
        }

        // The only path that runs onSettingsClose; it dismisses first, then calls it if it is
        // non-null.
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (onSettingsClose != null) {
                    onSettingsClose.onComplete();
                }
            }
        });


        // Opens the premium prompt, then closes settings; the prompt is a separate dialog and
        // stays open.
        view.findViewById(R.id.purchase2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showPremiumPrompt(activity);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showPremiumPrompt(activity);
                dialog.dismiss();
            }
        });

        // A trailing dot marks a build not installed from the store, matching the marker added to
        // the version in feedback e-mails.
        if (!MainActivity.isInstalledFromStore(activity)) {
            ((TextView)view.findViewById(R.id.version)).setText("2.7.2" + ".");
        } else {
            ((TextView)view.findViewById(R.id.version)).setText("2.7.2");
        }

        // The rate, feedback, invite and follow rows each start their action first and then
        // dismiss settings.
        view.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStoreListing(activity);
                dialog.dismiss();
            }
        });


        view.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedbackEmail(activity);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp(activity);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInstagram(activity);
                dialog.dismiss();
            }
        });


        dialog.show();

    }

    /**
     * The spinner face uses the app's item layout and the open list uses the platform dropdown
     * layout; the spinner face looks the same for every caller.
     */
    public static SpinnerAdapter createSpinnerAdapter(Context context, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }


    /**
     * Same as createSpinnerAdapter but with the white item layout for the spinner face.
     */
    public static SpinnerAdapter createWhiteSpinnerAdapter(Context context, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_white_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }


    /**
     * Opens a chooser for a plain-text share containing the promo text and the store web link for
     * this package, then logs an Answers invite event. Any exception is swallowed. Because the log
     * comes after startActivity, a failed launch skips the event.
     */
    private static void shareApp(Activity activity) {
        try {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            String shareBody = activity.getString(R.string.tell_friend_text) +
                " http://play.google.com/store/apps/details?id=" + activity.getPackageName() + "\n\n";

            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.tell_friend_title)));

            com.crashlytics.android.answers.Answers.getInstance().logInvite(new InviteEvent());
        } catch(Exception ignored) {
        }

    }


    public static void showPremiumPrompt(final BaseActivity activity) {
        // Shows the regular offer unless a campaign is active with a known price that differs from
        // the regular price. For example, an active campaign whose price equals the premium price
        // still gets the regular dialog.
        if (!AppPreferences.isCampaignActive()) {
            createPurchaseDialog(activity, true);
        } else {
            String premiumPrice = AppPreferences.getPremiumPrice();
            String campaignPrice = AppPreferences.getPremiumCampaignPrice();

            if (campaignPrice == null || campaignPrice.equals(premiumPrice)) {
                createPurchaseDialog(activity, true);
            } else {
                showPremiumDialog(activity);
            }
        }
    }


    /**
     * The campaign variant: passing false selects the campaign SKU, price, discount text and
     * countdown.
     */
    public static AlertDialog showPremiumDialog(final BaseActivity activity) {
        return createPurchaseDialog(activity, false);
    }


    /**
     * isPremium chooses the offer: true uses the "premium" SKU and regular price, and false uses
     * "premium_campaign", the campaign price, a discount line and a live countdown. The dialog is
     * shown before it is returned, so callers get a visible dialog they can dismiss later.
     */
    public static AlertDialog createPurchaseDialog(final BaseActivity activity, final boolean isPremium) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_purchase, null);

        builder.setView(view);

        final AlertDialog dialog = builder.create();

        View.OnClickListener callback = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Any click dismisses the dialog; only the buy button starts billing, with the SKU
                // picked by isPremium.
                dialog.dismiss();
                switch (button.getId()) {

                    case R.id.buy:
                        dialog.dismiss();
                        purchaseProduct(activity, isPremium ? "premium" : "premium_campaign");
                        break;
                }
            }
        };


        // The looping pager cycles five screenshots, and the indicator count is read from the
        // pager rather than from the list size.
        LoopingViewPager viewPager = (LoopingViewPager) view.findViewById(R.id.viewpager);

        ArrayList<Integer> images = new ArrayList<>();
        images.add(R.drawable.filter_editor_screenshot1);
        images.add(R.drawable.filter_editor_screenshot2);
        images.add(R.drawable.filter_editor_screenshot3);
        images.add(R.drawable.filter_editor_screenshot4);
        images.add(R.drawable.filter_editor_screenshot5);

        BannerAdapter bannerAdapter = new BannerAdapter(activity, images, true);
        viewPager.setAdapter(bannerAdapter);

        final PageIndicatorView indicator = (PageIndicatorView) view.findViewById(R.id.pageIndicatorView);
        indicator.setCount(viewPager.getIndicatorCount());
        viewPager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {
            @Override
            public void onIndicatorProgress(int progress, float positionOffset) {
            }

            @Override
            public void onIndicatorPageChange(int newIndicatorPosition) {
                // Keeps the dot indicator in step with the page the looping pager reports.
                indicator.setSelection(newIndicatorPosition);
            }
        });


        String price = isPremium ? AppPreferences.getPremiumPrice() : AppPreferences.getPremiumCampaignPrice();
        // A null price leaves the layout's own label on the buy button; otherwise the price
        // follows the buy text.
        if (price != null) {
            ((Button)view.findViewById(R.id.buy)).setText(activity.getText(R.string.buy) + " " + price);
        }

        if (isPremium) {
            view.findViewById(R.id.campaign_text).setVisibility(View.GONE);
            view.findViewById(R.id.time_left).setVisibility(View.GONE);
        } else {
            String discount = AppPreferences.formatCampaignDiscount();
            Date campaignDate = AppPreferences.getCampaignDate();
            // campaignDate must be non-null on this branch because getTime is called on it
            // directly. The end time is whatever ImageFiles.calendarAfterOneHour derives from it.
            final Calendar endCalendar = ImageFiles.calendarAfterOneHour(campaignDate.getTime());
            ((TextView)view.findViewById(R.id.campaign_text)).setText(activity.getText(R.string.special_offer) + " " + discount);

            final TextView timeText = (TextView)view.findViewById(R.id.time_left);


            Calendar today = Calendar.getInstance();

            // diff is the number of milliseconds left; the label is filled immediately so it is
            // right before the first tick.
            long diff = endCalendar.getTimeInMillis() - today.getTimeInMillis();
            String timeToEnd = ImageFiles.formatDuration(diff);

            timeText.setText(activity.getText(R.string.time_left) + " " + timeToEnd);

            // The timer runs for diff plus one second. The supplier recomputes the remaining time
            // from the clock on each tick instead of decrementing a stored value, so late ticks
            // still show the true remainder.
            final CountDownTimer timer = ImageFiles.startCountdown(activity, timeText, diff + 1000, new ValueSupplier() {

                @Override
                public Object get() {
                    return timeLeftText();
                }

                public String timeLeftText() {
                    Calendar today = Calendar.getInstance();
                    long diff = endCalendar.getTimeInMillis() - today.getTimeInMillis();
                    String timeToEnd = ImageFiles.formatDuration(diff);
                    return activity.getText(R.string.time_left) + " " + timeToEnd;
                }
            });

            // Cancelling on dismiss stops the timer from updating a detached view. The regular
            // offer starts no timer, so it needs no listener.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            });
        }

        view.findViewById(R.id.buy).setOnClickListener(callback);


        dialog.show();

        return dialog;
    }

    /**
     * Asks for a review through the details dialog without the attach checkbox. On confirm it
     * opens the store app's listing, and falls back to the web listing when no activity handles
     * the market URI. The Boolean result is ignored.
     */
    private static void showRateDialog(final Activity activity) {
        showFeedbackDetailsDialog(activity, R.string.happy_feedback_text, new BooleanCallback() {
            @Override
            public void onResult(Boolean result) {
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store out of this task's back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as its own task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    activity.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }

            }
        }, R.string.write_review, false);
    }


    /**
     * Same store launch and web fallback as the rate prompt, but with no confirmation step.
     */
    private static void openStoreListing(final Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }


    /**
     * Shows the details dialog with the attach checkbox visible. On confirm it composes an e-mail
     * to the support address with version, device and memory details, plus a stream from
     * ImageFiles.exportRealm for the repository's Realm, offered through a chooser.
     */
    private static void showUnhappyFeedbackDialog(final Activity activity, final PictureRepository repository) {
        showFeedbackDetailsDialog(activity, R.string.unhappy_feedback_text, new BooleanCallback() {
            @Override
            public void onResult(Boolean result) {
                // If the package lookup fails, versionName stays null and the subject omits the
                // version suffix.
                String versionName = null;
                try {
                    versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                    if (!MainActivity.isInstalledFromStore(activity)) {
                        versionName += ".";
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                ActivityManager actManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                long totalMemory = memInfo.totalMem;
                // percentAvailable is availMem divided by totalMem times 100, so 1.5 GB free of 4
                // GB gives 37.50 after %.2f. totalMemory is shown in MB after two divisions by
                // 1024.
                double percentAvailable = memInfo.availMem / (double)memInfo.totalMem * 100.0;

                String info = "Debug-information:\n OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")\n" +
                    " OS API Level: " + Build.VERSION.SDK_INT + "\n" +
                    " Device: " + Build.DEVICE + "\n" +
                    " Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ") \n" +
                    " Total memory size: " + (totalMemory / 1024 / 1024) + " MB\n" +
                    " Availible memory, %: " + String.format("%.2f",percentAvailable) + "\n\n\n";

                ShareCompat.IntentBuilder.from(activity)
                    .setType("message/rfc822")
                    .setStream(ImageFiles.exportRealm(repository.getRealm(), activity))
                    .addEmailTo(activity.getString(R.string.email))
                    .setSubject(activity.getString(R.string.contact_us_email_title) + (versionName != null ? (" v. " + versionName) : ""))
                    .setText(info)
                    .setChooserTitle(R.string.send_email)
                    .startChooser();
            }
        }, R.string.send_feadback, true);
    }


    /**
     * Builds the same debug e-mail as the unhappy-feedback path, but with no attachment and no
     * confirmation dialog first.
     */
    private static void sendFeedbackEmail(final Activity activity) {
        String versionName = null;
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            if (!MainActivity.isInstalledFromStore(activity)) {
                versionName += ".";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ActivityManager actManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long totalMemory = memInfo.totalMem;
        double percentAvailable = memInfo.availMem / (double)memInfo.totalMem * 100.0;

        String info = "Debug-information:\n OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")\n" +
            " OS API Level: " + Build.VERSION.SDK_INT + "\n" +
            " Device: " + Build.DEVICE + "\n" +
            " Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ") \n" +
            " Total memory size: " + (totalMemory / 1024 / 1024) + " MB\n" +
            " Availible memory, %: " + String.format("%.2f",percentAvailable) + "\n\n\n";

        ShareCompat.IntentBuilder.from(activity)
            .setType("message/rfc822")
            .addEmailTo(activity.getString(R.string.email))
            .setSubject(activity.getString(R.string.contact_us_email_title) + (versionName != null ? (" v. " + versionName) : ""))
            .setText(info)
            .setChooserTitle(R.string.send_email)
            .startChooser();
    }

    /**
     * A generic two-button prompt: titleId sets the heading, okText the confirm label, and
     * showAttachDataOption reveals the checkbox. showAttachDataOption must be non-null because it
     * is unboxed. Confirm dismisses and passes the checkbox state to resultHandler when one is
     * given; the other button only dismisses.
     */
    private static void showFeedbackDetailsDialog(final Activity activity, Integer titleId, final BooleanCallback resultHandler, final Integer okText, final Boolean showAttachDataOption) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final View content = activity.getLayoutInflater().inflate(R.layout.dialog_feedback_details, null);

        if (showAttachDataOption)
            content.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);

        builder.setView(content);

        final AlertDialog dialog = builder.create();

        ((TextView)content.findViewById(R.id.title)).setText(titleId);

        View.OnClickListener callback = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                dialog.dismiss();
                switch (button.getId()) {
                    case R.id.yes:
                        if (resultHandler != null)
                            resultHandler.onResult(((CheckBox)content.findViewById(R.id.checkbox)).isChecked());
                        break;
                    case R.id.no:
                        break;

                }
            }
        };


        Button yes = (Button)content.findViewById(R.id.yes);
        yes.setText(okText);
        yes.setOnClickListener(callback);

        content.findViewById(R.id.no).setOnClickListener(callback);

        dialog.show();
    }


    /**
     * An info popup with premium, feedback and share buttons; the premium button is hidden for
     * owners. Feedback leads straight to the detailed prompt that offers the data attachment.
     */
    public static void showInfoDialog(final MainActivity activity, final PictureRepository repository) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);


        final View view = activity.getLayoutInflater().inflate(R.layout.info_popup, null);
        ((TextView)view.findViewById(R.id.version)).setText("2.7.2");
        builder.setCancelable(true);

        builder.setView(view);

        final AlertDialog dialog = builder.create();


        View.OnClickListener callback = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Each branch dismisses the popup before starting its follow-up, so only the new
                // dialog or activity is left in front.
                switch (button.getId()) {
                    case R.id.express:
                        dialog.dismiss();
                        showPremiumPrompt(activity);
                        break;

                    case R.id.feedback:
                        dialog.dismiss();
                        showUnhappyFeedbackDialog(activity, repository);
                        break;

                    case R.id.about:
                        dialog.dismiss();
                        noOp();
                        break;

                    // The same share intent and invite logging as shareApp, with errors swallowed.
                    case R.id.tell_fiend:
                        dialog.dismiss();
                        try {
                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");

                            String shareBody = activity.getString(R.string.tell_friend_text) +
                                " http://play.google.com/store/apps/details?id=" + activity.getPackageName() + "\n\n";

                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                            activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.tell_friend_title)));

                            com.crashlytics.android.answers.Answers.getInstance().logInvite(new InviteEvent());
                        } catch(Exception ignored) {
                        }
                        break;
                }
            }
        };

        view.findViewById(R.id.feedback).setOnClickListener(callback);
        view.findViewById(R.id.tell_fiend).setOnClickListener(callback);
        view.findViewById(R.id.express).setOnClickListener(callback);

        if (AppPreferences.hasPremium()) {
            view.findViewById(R.id.express).setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Launches the in-app purchase flow for productId through the application's shared billing
     * client and turns the immediate response code into a toast. OK and other codes fall through
     * to default; the purchase itself is reported later through the billing client's update
     * listener.
     */
    private static void purchaseProduct(BaseActivity activity, String productId) {
        BillingFlowParams purchaseParams = BillingFlowParams
            .newBuilder()
            .setSku(productId)
            .setType("inapp")
            .build();

        KujiApplication app = (KujiApplication)activity.getApplication();
        int responseCode = app.billingClient.launchBillingFlow(activity, purchaseParams);

        switch (responseCode) {
            // The feature-unsupported code gets a short "not ready" message; the disconnected and
            // unavailable codes below share a longer purchase-error toast.
            case BillingResponse.FEATURE_NOT_SUPPORTED:
                Toast.makeText(activity, R.string.service_is_not_ready_yet, Toast.LENGTH_SHORT).show();
                break;
            case BillingResponse.SERVICE_DISCONNECTED:
            case BillingResponse.SERVICE_UNAVAILABLE:
            case BillingResponse.BILLING_UNAVAILABLE:
            case BillingResponse.ITEM_UNAVAILABLE:
                Toast.makeText(activity, R.string.purchase_error, Toast.LENGTH_LONG).show();
                break;
            case BillingResponse.DEVELOPER_ERROR:
            case BillingResponse.ERROR:
                Toast.makeText(activity, R.string.technical_error, Toast.LENGTH_SHORT).show();
                break;
            // When the product is already owned, the licence flag that matches the SKU is set
            // locally and the application's listeners are notified, so they can react without a
            // new purchase.
            case BillingResponse.ITEM_ALREADY_OWNED:
                Toast.makeText(activity, R.string.already_owned, Toast.LENGTH_LONG).show();
                if (productId.equals("premium_campaign"))
                    AppPreferences.setHasCampaignLicense(true);
                else
                    AppPreferences.setHasExpressLicense(true);
                app.notifyListeners();
                break;
            default:
                break;

        }
    }

    private static void noOp() {
    }


    /**
     * Builds, but does not show, a transparent dialog with a large countdown; the caller shows it.
     * The countdown starts as soon as the dialog is built. When it finishes, the dialog dismisses
     * itself and then runs onFinish if that is non-null. Tapping the number or cancelling calls
     * reset instead of onFinish.
     */
    public static Dialog showCountdownDialog(MainActivity activity, final ActionCallback onFinish, Integer seconds) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        TextView countdownText = new TextView(activity);
        builder.setView(countdownText);

        // The initial label is in mm:ss form with zero-padded seconds, so 5 gives "00:05" and 12
        // gives "00:12".
        countdownText.setText("00:" + (seconds < 10 ? ("0" + seconds) : seconds));
        countdownText.setGravity(4);
        countdownText.setGravity(Gravity.CENTER_HORIZONTAL);
        countdownText.setTextColor(android.support.v4.app.ActivityCompat.getColor(activity, R.color.white));
        countdownText.setTextSize(140);

        final AlertDialog dialog = builder.create();

        // The transparent window background removes the default dialog panel so that only the
        // large white digits show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final CountdownController countdown = new CountdownController(countdownText, seconds);
        countdown.setListener(new CountdownController.OnFinishListener() {
            @Override
            public void onFinish(CountdownController controller) {
                dialog.dismiss();
                if (onFinish != null) {
                    onFinish.onComplete();
                }
            }
        });
        countdown.setStartValue(seconds);
        countdown.start();


        // The tap handler both dismisses and resets, because dismiss() does not fire the cancel
        // listener below.
        countdownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                countdown.reset();
            }
        });


        // The cancel listener covers back press and outside touch, resetting the countdown so it
        // does not run on after the dialog is gone.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                countdown.reset();
            }
        });

        return dialog;
    }


    /**
     * Six swatches store a color theme index, from yellow as 0 to orange as 5, and then run
     * onChange. Every swatch except yellow requires premium.
     */
    public static void showColorThemePicker(MainActivity activity, final ActionCallback onChange ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_pick_color_theme, null);
        builder.setView(view);

        final AlertDialog dialog = builder.create();

        // Must run before the dialog is shown, because window features cannot be requested once
        // content is installed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Anchors the picker to the left edge, and the transparent background drops the default
        // dialog frame.
        dialog.getWindow().getAttributes().gravity = Gravity.LEFT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        View.OnClickListener callback = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // The premium gate runs before any dismiss, so a blocked tap leaves the picker
                // open under the premium prompt and stores nothing.
                if (button.getId() != R.id.close && button.getId() != R.id.yellow && !AppPreferences.hasPremium()) {
                    showPremiumPrompt(activity);
                    return;
                }
                dialog.dismiss();
                switch (button.getId()) {
                    case R.id.close:
                        dialog.dismiss();
                        break;

                    case R.id.yellow:
                        AppPreferences.setColorThemeIndex(0);
                        if (onChange != null) {
                            onChange.onComplete();
                        }
                        dialog.dismiss();
                        break;

                    case R.id.green:
                        AppPreferences.setColorThemeIndex(1);
                        if (onChange != null) {
                            onChange.onComplete();
                        }
                        dialog.dismiss();
                        break;

                    case R.id.blue:
                        AppPreferences.setColorThemeIndex(2);
                        if (onChange != null) {
                            onChange.onComplete();
                        }
                        dialog.dismiss();
                        break;

                    case R.id.purple:
                        AppPreferences.setColorThemeIndex(3);
                        if (onChange != null) {
                            onChange.onComplete();
                        }
                        dialog.dismiss();
                        break;

                    case R.id.pink:
                        AppPreferences.setColorThemeIndex(4);
                        if (onChange != null) {
                            onChange.onComplete();
                        }
                        dialog.dismiss();
                        break;


                    case R.id.orange:
                        AppPreferences.setColorThemeIndex(5);
                        if (onChange != null) {
                            onChange.onComplete();
                        }
                        dialog.dismiss();
                        break;

                }
            }
        };

        view.findViewById(R.id.close).setOnClickListener(callback);
        view.findViewById(R.id.yellow).setOnClickListener(callback);
        view.findViewById(R.id.green).setOnClickListener(callback);
        view.findViewById(R.id.blue).setOnClickListener(callback);
        view.findViewById(R.id.purple).setOnClickListener(callback);
        view.findViewById(R.id.pink).setOnClickListener(callback);
        view.findViewById(R.id.orange).setOnClickListener(callback);
        dialog.show();
    }

    /**
     * texts holds four entries: title, message, an optional link, and a premium flag that counts
     * only when it equals "true". OK opens the link if one is present; otherwise, with the flag
     * set, it opens the premium prompt. Cancel is added only when OK does something.
     */
    public static void showLinkDialog(final MainActivity activity, final String[] texts) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(texts[0]);
        builder.setMessage(texts[1]);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The link takes precedence over the flag. For {t, m, "", "true"}, OK opens the
                // premium prompt; for {t, m, link, "true"}, it opens the link instead.
                if (texts[2] != null && !"".equals(texts[2])) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(texts[2])));
                    } catch (ActivityNotFoundException e) {
                        // A link that no activity can open is logged and otherwise ignored, so OK
                        // then just closes the dialog.
                        e.printStackTrace();
                    }
                } else if (!"".equals(texts[3]) && "true".equals(texts[3])) {
                    showPremiumPrompt(activity);
                }
            }
        });

        if ((texts[2] != null && !"".equals(texts[2]))||(!"".equals(texts[3]) && "true".equals(texts[3])))
            builder.setNegativeButton(R.string.cancel, null);
        // This check runs after the builder is configured: a premium-flagged message is never
        // shown to a premium owner, even if it has a link.
        if (!"".equals(texts[3]) && "true".equals(texts[3]) && AppPreferences.hasPremium())
            return;
        builder.create().show();
    }

    /**
     * Returns a fullscreen, transparent dialog without showing it. The image is rotated by
     * rotation minus 90, so null gives 0 and then -90, and 90 gives 0.
     */
    public static AlertDialog createProgressDialog(Activity activity, Integer rotation) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_progress, null);

        if (rotation == null) {
            rotation = 0;
        }
        view.findViewById(R.id.image).setRotation(rotation - 90);
        builder.setView(view);

        final AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Dismisses on tap and starts the share chooser through shareApp; the dialog has no other
     * action.
     */
    public static void showInviteDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_invite, null);

        builder.setView(view);

        final AlertDialog dialog = builder.create();

        View.OnClickListener callback = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                dialog.dismiss();
                switch (button.getId()) {
                    case R.id.tell_fiend:
                        shareApp(activity);
                        break;
                }
            }
        };

        view.findViewById(R.id.tell_fiend).setOnClickListener(callback);
        dialog.show();

    }

    /**
     * Shows a follow prompt whose message is the follow string with "?" appended. Any tap
     * dismisses it, and only the follow button opens the social link.
     */
    public static void showFollowDialog(Activity activity, Integer extra) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String message = activity.getString(R.string.follow_us_on_instagram) + "?";

        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_follow_social_media, null);

        builder.setView(view);

        final AlertDialog dialog = builder.create();

        View.OnClickListener callback = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                dialog.dismiss();
                switch (button.getId()) {
                    case R.id.follow:
                        openInstagram(activity);
                        break;
                }
            }
        };

        view.findViewById(R.id.follow).setOnClickListener(callback);
        ((TextView)view.findViewById(R.id.message)).setText(message);
        dialog.show();
    }

    /**
     * Tries a view intent restricted to one app package and checks it with isIntentResolvable, so
     * startActivity is not called for an app that is absent. Otherwise it falls back to an
     * unrestricted view intent if some activity resolves it, and shows the no-browser toast when
     * none does.
     */
    private static void openInstagram(Activity activity) {
        Uri uri = Uri.parse("");

        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
        instagramIntent.setPackage("com.instagram.android");

        if (isIntentResolvable(activity, instagramIntent)) {
            activity.startActivity(instagramIntent);
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
            if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(browserIntent);
            } else {
                Toast.makeText(activity, R.string.no_browser, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities with the DEFAULT category, which are the ones
     * startActivity can launch from an implicit intent.
     */
    private static boolean isIntentResolvable(Context context, Intent intent) {
        List<ResolveInfo> resolveInfo =
            context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }


    /**
     * Lists aspect-ratio labels from FilterHelper.aspectRatios, using each entry's third component
     * as a string resource, with checkedIndex preselected. The list's click listener is replaced,
     * so one tap dismisses the dialog and reports the position at once. clickListener receives a
     * null DialogInterface, so it must not use its first argument.
     */
    public static void showSingleChoiceDialog(Context context, int checkedIndex, final DialogInterface.OnClickListener clickListener) {
        final String[] items = new String[FilterHelper.aspectRatios.length];
        for (int i = 0; i < FilterHelper.aspectRatios.length; i++) {
            items[i] = context.getString(FilterHelper.aspectRatios[i].getThird());
        }

        final AlertDialog dialog = new AlertDialog.Builder(context)
            .setSingleChoiceItems(items, checkedIndex, null)
            .create();

        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                clickListener.onClick(null, position);
            }
        });

        dialog.show();
    }

    /**
     * Explains why permissions are needed and requests them on OK. The arguments live in the
     * fragment Bundle so they survive recreation; newInstance sets all four keys that
     * onCreateDialog reads.
     */
    public static class PermissionRationaleDialog extends DialogFragment {

        public static PermissionRationaleDialog newInstance(int message, String[] permissions, int requestCode, int notGrantedMessage) {
            PermissionRationaleDialog dialog = new PermissionRationaleDialog();

            Bundle arguments = new Bundle();
            arguments.putInt("message", message);
            arguments.putStringArray("permissions", permissions);
            arguments.putInt("request_code", requestCode);
            arguments.putInt("not_granted_message", notGrantedMessage);
            dialog.setArguments(arguments);

            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // OK requests the stored permissions for the host activity with the stored request
            // code, so the result goes to that activity; a missing array throws. Cancel only shows
            // the not-granted toast and requests nothing.
            final Bundle arguments = getArguments();
            return new AlertDialog.Builder(getActivity())
                .setMessage(arguments.getInt("message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] permissions = arguments.getStringArray("permissions");
                        if (permissions == null) {
                            throw new IllegalArgumentException();
                        }
                        android.support.v4.app.ActivityCompat.requestPermissions(PermissionRationaleDialog.this.getActivity(), permissions, arguments.getInt("request_code"));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(PermissionRationaleDialog.this.getActivity(), arguments.getInt("not_granted_message"),
                            Toast.LENGTH_SHORT).show();
                    }
                })
                .create();
        }
    }
}
