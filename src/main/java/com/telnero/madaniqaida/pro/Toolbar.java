/*
 * Sets up the shared header on an activity. Call initializeView only after the activity's content
 * view includes the toolbar layout, since it looks up the toolbar and its help and language
 * buttons by id.
 */
package com.telnero.madaniqaida.pro;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The header bar every screen includes (layout "toolbar"): installs the layout's toolbar as the
 * support action bar, so the screen's options menu shows in it, with the given title; its help
 * and language buttons open the help and language screens.
 */
public class Toolbar {

	private final String title;
	private final AppCompatActivity activity;

	public Toolbar(String title, AppCompatActivity activity) {
		this.title = title;
		this.activity = activity;
	}

	public void initializeView() {
		androidx.appcompat.widget.Toolbar bar = activity.findViewById(R.id.toolbar);
		activity.setSupportActionBar(bar);
		// getSupportActionBar is non-null once setSupportActionBar has run, which is why the title
		// is set only afterwards.
		activity.getSupportActionBar().setTitle(title);
		activity.findViewById(R.id.hlp).setOnClickListener(v -> activity.startActivity(new ActMenu().help(activity)));
		activity.findViewById(R.id.lang).setOnClickListener(v -> activity.startActivity(new Intent(activity, LangActivity.class)));
	}
}
