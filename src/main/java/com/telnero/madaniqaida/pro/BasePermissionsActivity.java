/*
 * Base activity that gets the record-audio permission before subclass work runs. requestPermission
 * stores the callback, then calls onPermissionSuccess at once if the permission is already
 * granted, or asks the system. The system's reply in onRequestPermissionsResult then calls
 * onPermissionSuccess, or onPermissionDenied followed by finish. isTab separately tests whether
 * the screen is a tablet size.
 */
package com.telnero.madaniqaida.pro;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telnero.madaniqaida.pro.interaface.ItemClick;

public abstract class BasePermissionsActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * Kept between requestPermission and the result callback, because the system reply arrives
     * later.
     */
    ItemClick click;

    abstract void onPermissionSuccess(ItemClick click);

    abstract void onPermissionDenied();

    public void requestPermission(ItemClick click) {
        this.click=click;
        if (!checkPermission(this)) {
            //request for permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_CODE);
        } else {
            //go to next
            onPermissionSuccess(click);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //here we will handle the result of runtime permission
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // The system sends an empty grantResults array when the request is interrupted; that
            // case triggers neither callback.
            if (grantResults.length > 0) {
                // Only the first result is read, which matches the single permission requested.
                boolean accepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (accepted) {
                    //permission granted
                    Toast.makeText(getApplicationContext(), "Permission Granted", Toast.LENGTH_LONG).show();
                    onPermissionSuccess(click);

                } else {
                    //permission denied
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_LONG).show();
                    onPermissionDenied();
                    // Closes the activity after onPermissionDenied has returned.
                    finish();

                }
            }
        }
    }

    public boolean checkPermission(Context context) {
        return ContextCompat.checkSelfPermission(context,Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Divides pixel counts by dpi on each axis. For example, 1200x1920 at 240 dpi gives 5 by 8
     * inches and a diagonal of about 9.43, so true. Exactly 6.5 returns false.
     */
    public boolean isTab(Context context){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float yInches= metrics.heightPixels/metrics.ydpi;
        float xInches= metrics.widthPixels/metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
        if (diagonalInches>6.5){
            // device bigger than 6.5 inch
            return true;
        }else{
            // smaller device
            return false;
        }

    }

}
