/*
 * Shows the z_direct layout in a plain activity, with no data loading or click handling of its
 * own.
 */
package tr.brirovex.unique_model.app.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tr.brirovex.unique_model.R;

public class Direct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_direct);
    }
}
