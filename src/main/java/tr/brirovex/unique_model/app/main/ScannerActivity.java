package tr.brirovex.unique_model.app.main;

import android.view.View;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import tr.brirovex.unique_model.R;

/**
 * The capture screen Main hands to the scanner, with a switch-camera control that closes it with
 * result code 1; Main then flips the camera and scans again.
 */
public class ScannerActivity extends CaptureActivity {

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.z_scanner);
        findViewById(R.id.lay_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1);
                finish();
            }
        });
        return findViewById(R.id.zxing_barcode_scanner);
    }
}
