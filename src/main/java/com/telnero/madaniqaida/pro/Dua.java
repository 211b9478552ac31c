/*
 * Shows a dua image under a toolbar: drawable endua when the stored language is "en", and urdua
 * for any other value, including "ur".
 */
package com.telnero.madaniqaida.pro;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class Dua extends AppCompatActivity{

    String duaImg;
    ImageView duaimg;
    ActMenu act=new ActMenu();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dua);

        new Toolbar("Dua",Dua.this).initializeView();

        duaimg=findViewById(R.id.duaimg);
        if(act.getLang(getApplicationContext()).equals("en")){

            duaimg.setImageResource(R.drawable.endua);
        }else{
            duaimg.setImageResource(R.drawable.urdua);
        }

    }
}
