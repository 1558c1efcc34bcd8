package com.dortalio.kqtong.rest;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** 添加同事 reads the phone's address book (ContactsDao): the app asks for it. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookPermissionTest {
	@Test
	public void appAsksToReadContacts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_CONTACTS));
	}
}
