/*
 * Gives every screen a DrawerLayout as its whole content view, built in onCreate; subclasses must
 * call super.onCreate before using drawer, which is null until then.
 */
package com.garrivo.garrivo;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;

/**
 * The screens' base activity. Its layout is a DrawerLayout, kept in drawer, that each page adds
 * its own content to.
 */
public class GarrivoNavigation extends AppCompatActivity
{
	protected DrawerLayout drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawer = new DrawerLayout(this);
		setContentView(drawer);
	}
}
