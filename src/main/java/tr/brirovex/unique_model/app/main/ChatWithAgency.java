/*
 * Activity that only inflates the agency chat layout when created; it holds no state and wires no
 * listeners or data.
 */
package tr.brirovex.unique_model.app.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tr.brirovex.unique_model.R;

public class ChatWithAgency extends AppCompatActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
    
        setContentView(R.layout.z_chat_with_agency);
        
    }
}
