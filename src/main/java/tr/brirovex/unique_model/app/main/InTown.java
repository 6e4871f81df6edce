/*
 * Activity that on creation only sets the z_in_town layout as its content, adding nothing else.
 */
package tr.brirovex.unique_model.app.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tr.brirovex.unique_model.R;

public class InTown extends AppCompatActivity {


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.z_in_town);
  }
}
