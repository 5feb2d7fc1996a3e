package com.zalvorio.ilahidinletisi;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: Robolectric, standing in for the device, launches OnlineDinleti
 * from its launcher entry, and this prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		OnlineDinleti activity = OnlineDinletiTest.start().get();
		ListView list = activity.findViewById(R.id.parcalist);
		System.out.println("Çalan: " + activity.selectedFile.getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println((i + 1) + ". " + list.getAdapter().getItem(i));
		}
	}
}
