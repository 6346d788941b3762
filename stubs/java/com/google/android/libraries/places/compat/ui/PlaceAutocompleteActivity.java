// Stand-in for the Places compat autocomplete screen, which can't be had. A plain form, built in
// code (no resources), where a place's name, address, latitude and longitude are typed. "OK" returns
// them with RESULT_OK; coordinates that are not numbers return PlaceAutocomplete.RESULT_ERROR;
// Back returns RESULT_CANCELED. Needs a manifest <activity> entry.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Unlike the Places screen, which looks places up as the user types, this form takes whatever is
 * typed: the name and address may be empty, and the coordinates are not checked against valid
 * ranges.
 */
public class PlaceAutocompleteActivity extends Activity {

    /** Tags of the form's views, for finding them with findViewWithTag. */
    public static final String TAG_NAME = "place_name";
    public static final String TAG_ADDRESS = "place_address";
    public static final String TAG_LATITUDE = "place_latitude";
    public static final String TAG_LONGITUDE = "place_longitude";
    public static final String TAG_OK = "place_ok";

    private EditText nameField;
    private EditText addressField;
    private EditText latitudeField;
    private EditText longitudeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Search a place");

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);

        nameField = addField(form, TAG_NAME, "Place name", InputType.TYPE_CLASS_TEXT);
        addressField = addField(form, TAG_ADDRESS, "Address (street, city, country)", InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latitudeField = addField(form, TAG_LATITUDE, "Latitude", number);
        longitudeField = addField(form, TAG_LONGITUDE, "Longitude", number);

        Button ok = new Button(this);
        ok.setTag(TAG_OK);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPlace();
            }
        });
        form.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }

    private EditText addField(LinearLayout form, String tag, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setTag(tag);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        form.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return field;
    }

    private void returnPlace() {
        Intent result = new Intent();
        try {
            // Both coordinates must parse before any extra is set, so an empty or non-numeric
            // field yields only the error status, with no partial place.
            double latitude = Double.parseDouble(latitudeField.getText().toString().trim());
            double longitude = Double.parseDouble(longitudeField.getText().toString().trim());
            result.putExtra(PlaceAutocomplete.EXTRA_NAME, nameField.getText().toString());
            result.putExtra(PlaceAutocomplete.EXTRA_ADDRESS, addressField.getText().toString());
            result.putExtra(PlaceAutocomplete.EXTRA_LATITUDE, latitude);
            result.putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, longitude);
            setResult(RESULT_OK, result);
        } catch (NumberFormatException e) {
            result.putExtra(PlaceAutocomplete.EXTRA_STATUS,
                    new Status(CommonStatusCodes.ERROR, "Latitude and longitude must be numbers"));
            setResult(PlaceAutocomplete.RESULT_ERROR, result);
        }
        finish();
    }
}
