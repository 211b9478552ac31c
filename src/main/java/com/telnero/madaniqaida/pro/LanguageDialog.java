/*
 * Transparent, untitled dialog with two language buttons. Each writes "en" or "ur" under
 * "language" in "My Pref", the store ActMenu.getLang reads, then passes the button's label to the
 * ItemClick callback and dismisses. The close icon is hidden and outside taps do not cancel, so
 * the dialog ends by a choice or the back key.
 */
package com.telnero.madaniqaida.pro;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telnero.madaniqaida.pro.interaface.ItemClick;

public class LanguageDialog extends Dialog {
    Context context;
    ImageView cross;
    TextView eng_btn,urdu_btn;
    ItemClick click;

    public SharedPreferences pref;
    public SharedPreferences.Editor editor;

    public LanguageDialog(@NonNull Context context,ItemClick click) {
        super(context);
        this.context = context;
        this.click=click;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so both calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Opened once here and shared by both button handlers through editor.
        pref=getContext().getApplicationContext().getSharedPreferences("My Pref",Context.MODE_PRIVATE);
        editor = pref.edit();


        setContentView(R.layout.language_popup);
        eng_btn=findViewById(R.id.eng_btn);
        urdu_btn=findViewById(R.id.urdu_btn);
        cross=findViewById(R.id.cross);
        cross.setVisibility(View.GONE);

        setCanceledOnTouchOutside(false);
        // createFromAsset throws if the asset "NASKH.TTF" is missing.
        urdu_btn.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"NASKH.TTF"));

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        eng_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("language", "en");
                // commit writes synchronously, so the new value is stored before the callback runs
                // and can read it.
                editor.commit();
                // The callback gets the button's visible label, not the stored code.
                click.OnClick(eng_btn.getText().toString());
                dismiss();
            }
        });

        urdu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("language", "ur");
                editor.commit();
                click.OnClick(urdu_btn.getText().toString());
                dismiss();
            }
        });

    }

}
