/*
 * Checks that, for each int constant in R's nested classes, the packaged resource table resolves
 * its name and type in the app's package to the id R gives it. Names the table lacks, for which
 * getIdentifier gives 0, are skipped.
 */
package com.rallaren.wealthmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.res.Resources;

/** Every resource the packaged table holds under an R.java name keeps R.java's id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

	@Test
	public void packagedIdsEqualRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field f : type.getDeclaredFields()) {
				// Skips non-int fields, such as the int[] arrays of R.styleable.
				if (f.getType() != int.class) {
					continue;
				}
				int packaged = res.getIdentifier(f.getName(), type.getSimpleName(), "com.rallaren.wealthmall");
				if (packaged != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), packaged);
					checked++;
				}
			}
		}
		// Fails if nothing matched, so a table that resolved no names at all cannot pass.
		assertTrue(checked > 0);
	}
}
