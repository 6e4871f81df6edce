/*
 * Opens a screen that only shows the z_my_calender layout, with no data loading or event handling
 * of its own.
 */
package tr.brirovex.unique_model.app.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tr.brirovex.unique_model.R;

public class MyCalender extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.z_my_calender);
    }
}
