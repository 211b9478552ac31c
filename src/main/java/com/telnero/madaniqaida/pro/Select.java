/*
 * Acts as the home menu with three image buttons. One opens the main screen, one opens a web view
 * only when a connection is available, and one opens the donation screen. A donation campaign is
 * started through DataBridgeKt whenever the activity is created. Button images are set in onResume
 * rather than onCreate, so a language changed elsewhere shows up on return.
 */
package com.telnero.madaniqaida.pro;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telnero.donation.activities.DonationActivity;
import com.telnero.donation.utilities.DataBridgeKt;

public class Select extends AppCompatActivity {
    ImageView qaida, qari, donation;
    ActMenu act =new ActMenu();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        qaida = findViewById(R.id.qaida);
        qari = findViewById(R.id.qari);
        donation = findViewById(R.id.donation);
        // Runs each time this activity is created, not only once per app launch.
        DataBridgeKt.launchDonationCampaign(this);

        qaida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity without finishing this menu, so Back from there returns
                // here.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fi, R.anim.fo);
            }
        });
        qari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection check is given the base context. When it reports no connection, a
                // short toast is shown and nothing is started.
                if(act.checkInternetConnection(getBaseContext())) {
                    startActivity(new Intent(getApplicationContext(), ActivityWeb.class));
                }else {
                    Toast.makeText(getApplicationContext(),"Internet not connect",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The donation screen comes from the separate donation library package.
        donation.setOnClickListener(v -> {
            startActivity(new Intent(this, DonationActivity.class));
            overridePendingTransition(R.anim.fi, R.anim.fo);
        });

    }
@Override
protected void onResume() {
    super.onResume();
        // Only the exact value en selects the English images; any other language value falls back
        // to the Urdu images.
        if (act.getLang(getApplicationContext()).equals("en")) {
            qaida.setImageResource(R.drawable.qaida);
            qari.setImageResource(R.drawable.qari);
            donation.setImageResource(R.drawable.don_eng);
        } else {
            qaida.setImageResource(R.drawable.qaida_urdu);
            qari.setImageResource(R.drawable.qari_urdu);
            donation.setImageResource(R.drawable.don_ur);
        }
    }
    private void openWhatsApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
        intent.putExtra("jid", "92300 0000000" + "@s.whatsapp.net"); //phone number without "+" prefix
        intent.setPackage("com.whatsapp");

        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "Error/n", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(intent);
    }
    private void openWhatsAppConversation() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
            intent.putExtra("jid", "923000000000" + "@s.whatsapp.net");//phone number without "+" prefix
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Whatsapp not available", Toast.LENGTH_SHORT).show();
        }
    }
}
