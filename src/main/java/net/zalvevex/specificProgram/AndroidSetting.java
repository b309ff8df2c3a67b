/*
 * Builds Android setting rows whose controls read and write entries of the shared
 * GL_Enviroment.settings.settingsByName map, found through a key stored on each control as its
 * tag. A FLOAT setting gets a label and a seek bar whose 0 to 100 progress maps linearly onto the
 * setting's min to max. A STRING setting gets a spinner over its options, and a COMMAND selection
 * gets a button that flips a boolean. FLOAT rows join the static allSettings list so
 * refreshSliders can copy model values back into labels and bars. Spinner changes notify the
 * optional Callback.
 */
package net.zalvevex.specificProgram;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import net.zalvevex.commonProgram.Settings;

public class AndroidSetting {

    LinearLayout rowLayout;
    TextView titleView;
    SeekBar seekBar;

    public Spinner spinner;
    Button button;
    String title;
    String settingKey;
    /**
     * Runs only after a user spinner selection; float and button changes never call it.
     */
    Callback callback;

    public interface Callback {
        public void onSettingChanged(AndroidSetting setting);
    }

    /**
     * Every FLOAT row built by addSetting, in creation order; nothing removes entries.
     */
    public static ArrayList<AndroidSetting> allSettings = new ArrayList<>();

    /**
     * Copies current FLOAT values into every registered row: the label becomes the title plus the
     * value to two decimals, and the seek bar gets the matching progress. It touches views, so it
     * must run on the Android UI thread.
     */
    public static void refreshSliders () {

        for (AndroidSetting setting: allSettings) {
            if (GL_Enviroment.settings.settingsByName.get(setting.settingKey).type == Settings.TYPE.FLOAT) {
                float value = GL_Enviroment.settings.settingsByName.get(setting.settingKey).getFloat();

                float rangeMin = GL_Enviroment.settings.settingsByName.get(setting.settingKey).min;
                float rangeMax = GL_Enviroment.settings.settingsByName.get(setting.settingKey).max;
                // Maps the value onto 0 to 100, truncating: with min 0, max 2 and value 0.5, 0.5 *
                // 100 / 2 gives 25. If min equals max, the division yields NaN or infinity, which
                // the int cast turns into 0 or an int extreme.
                int intValue = (int) ((value - rangeMin) * 100.f / (rangeMax - rangeMin));

                // The title is spliced into the format string, so a percent sign in it is read as
                // a format specifier.
                setting.titleView.setText(String.format(setting.title + ": %.2f", value) );
                // A bar that holds focus keeps its progress, so a refresh does not overwrite it
                // while the user is on it; its label still updates.
                if (!setting.seekBar.isFocused()) {
                    setting.seekBar.setProgress(intValue);
                }
            }
        }


    }
    /**
     * Appends one row to inputLayout for settingKey and picks the control from the setting's type
     * or selection. The key must exist in the map because the setting is dereferenced at once. A
     * setting that matches none of the branches adds no row and leaves the view fields null.
     */
    public void addSetting (LinearLayout inputLayout, String title, String settingKey, int height, Callback callback) {
        this.title = title;
        this.settingKey = settingKey;
        Settings.Setting setting = GL_Enviroment.settings.settingsByName.get(settingKey);
        System.out.println("GenerateSetting " + setting.name );

        this.callback = callback;

        // FLOAT and STRING are tested on type first, so only a setting of neither type reaches the
        // COMMAND test on selection.
        if (setting.type == Settings.TYPE.FLOAT) {
            System.out.println("GenerateSetting.FLOAT" );
            rowLayout = new LinearLayout(inputLayout.getContext());
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // With FOCUS_AFTER_DESCENDANTS, the row takes focus itself only when no child wants
            // it.
            rowLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            inputLayout.addView(rowLayout);

            titleView = new TextView(inputLayout.getContext());
            // The caller sets the row height; weight 1 here and 4 on the control split the row's
            // spare width between label and control.
            titleView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    height, 1.f));
            titleView.setText(title);
            rowLayout.addView(titleView);
            titleView.setTextIsSelectable(true);

            seekBar = new SeekBar(inputLayout.getContext());
            seekBar.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 4.f ));
            seekBar.setTag(settingKey);
            rowLayout.addView(seekBar);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                    // The fromUser flag b is true only for user changes, so setProgress calls from
                    // refreshSliders do not write the setting back.
                    if ( GL_Enviroment.settings != null && b) {
                        // This inverts the refreshSliders mapping: with min 0, max 2 and progress
                        // 25, 0 + 25 * 2 / 100 gives 0.5.
                        float val = GL_Enviroment.settings.settingsByName.get(seekBar.getTag()).min + seekBar.getProgress() * (GL_Enviroment.settings.settingsByName.get(seekBar.getTag()).max - GL_Enviroment.settings.settingsByName.get(seekBar.getTag()).min)/ 100.f;
                        GL_Enviroment.settings.settingsByName.get(seekBar.getTag()).setFloat(val);
                    }

                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Only FLOAT rows are registered; the bar's starting progress and the value in its
            // label come from the next refreshSliders call.
            allSettings.add(this);
        } else if (setting.type == Settings.TYPE.STRING) {
            rowLayout = new LinearLayout(inputLayout.getContext());
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            inputLayout.addView(rowLayout);

            titleView = new TextView(inputLayout.getContext());
            titleView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    height, 1.f));
            titleView.setText(title);
            titleView.setTextIsSelectable(true);
            rowLayout.addView(titleView);

            spinner = new Spinner(inputLayout.getContext());
            spinner.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 4.f));
            spinner.setTag(settingKey);

            // options must hold a String[] here, or the cast throws ClassCastException.
            String[] presetsArray = (String[])setting.options;

            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    inputLayout.getContext(), android.R.layout.simple_spinner_item, presetsArray );
            spinner.setAdapter(adapter);
            String activeItem = (String)setting.value;
            // Selects the entry equal to the current value before the listener is attached; if
            // none matches, the spinner stays at position 0.
            for (int i = 0; i < spinner.getCount(); i++) {
                if ( spinner.getItemAtPosition(i).equals(activeItem) ) {
                    spinner.setSelection(i);
                    System.out.println("Set spinner = " + activeItem );
                    break;
                }
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Android reports the initial selection through onItemSelected once the spinner is
                // laid out. Skipping that first report keeps the stored value from being rewritten
                // and the Callback from firing at startup.
                boolean ignoreFirst = true;
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if ( ignoreFirst ) {
                        ignoreFirst = false;
                    } else {
                        System.out.println("setOnItemSelectedListener");
                        // Writes the chosen entry back as text, then passes this row to the
                        // Callback if one was given.
                        GL_Enviroment.settings.settingsByName.get(spinner.getTag()).setFromString(spinner.getSelectedItem().toString());
                        if (AndroidSetting.this.callback != null) {
                            System.out.println("Callback");
                            AndroidSetting.this.callback.onSettingChanged(AndroidSetting.this);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            rowLayout.addView(spinner);

        } else if ( setting.selection == Settings.SELECTION.COMMAND ) {
            // A COMMAND row shows the title both as its label and as the button text.
            rowLayout = new LinearLayout(inputLayout.getContext());
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            inputLayout.addView(rowLayout);

            titleView = new TextView(inputLayout.getContext());
            titleView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    height, 1.f));
            titleView.setText(title);
            titleView.setTextIsSelectable(true);
            rowLayout.addView(titleView);

            button = new Button(inputLayout.getContext());
            button.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 4.f));
            button.setTag(settingKey);
            button.setText(title);

            button.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Each click stores the negation of the current boolean; no Callback runs.
                    boolean current = GL_Enviroment.settings.settingsByName.get(button.getTag()).getBoolean();
                    if ( !current ) {
                        current = true;
                    } else {
                        current = false;
                    }
                    GL_Enviroment.settings.settingsByName.get(button.getTag()).setBoolean(current);
                }
            });

            rowLayout.addView(button);
        }
    }

    /**
     * Wires an existing spinner to settingKey with the same options, initial selection and
     * first-event skipping as the STRING branch of addSetting. It creates no row, leaves title and
     * settingKey unset, and does not join allSettings.
     */
    public void bindSpinner (String settingKey, int height, Spinner spinner, Callback callback ) {
        Settings.Setting setting = GL_Enviroment.settings.settingsByName.get(settingKey);
        this.spinner = spinner;
        this.callback = callback;

        spinner.setTag(settingKey);
        String[] presetsArray = (String[])setting.options;

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                spinner.getContext(), android.R.layout.simple_spinner_item, presetsArray );
        spinner.setAdapter(adapter);
        String activeItem = (String)setting.value;
        for (int i = 0; i < spinner.getCount(); i++) {
            if ( spinner.getItemAtPosition(i).equals(activeItem) ) {
                spinner.setSelection(i);
                System.out.println("Set spinner = " + activeItem );
                break;
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean ignoreFirst = true;
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if ( ignoreFirst ) {
                    ignoreFirst = false;
                } else {
                    System.out.println("setOnItemSelectedListener");
                    GL_Enviroment.settings.settingsByName.get(spinner.getTag()).setFromString(spinner.getSelectedItem().toString());
                    if (AndroidSetting.this.callback != null) {
                        System.out.println("Callback");
                        AndroidSetting.this.callback.onSettingChanged(AndroidSetting.this);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
}
