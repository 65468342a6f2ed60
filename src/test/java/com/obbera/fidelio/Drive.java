/*
 * Helpers the tests share to drive MainActivity like a user and to answer the way the phone's
 * system parts would: permission dialogs, the contact picker and the SMS service. Most steps end
 * with Device.run, so work the app posted has landed before the caller asserts. waitFor polls the
 * fragment in a container for about five seconds. pickContact registers the Contacts provider
 * under the contacts authority, so the app's query after a pick gets one row holding the chosen
 * number.
 */
package com.obbera.fidelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.widget.TextView;

/** What a user does on the app's screens, and what the phone answers, for the tests. */
public final class Drive {

	private Drive() {
	}

	/** The activity started last; the earlier ones are dropped. */
	public static Intent lastStarted(Application app) {
		// Robolectric hands back the most recent start; clearing the queue afterwards means later
		// checks see only new starts.
		Intent last = shadowOf(app).getNextStartedActivity();
		shadowOf(app).clearNextStartedActivities();
		return last;
	}

	/** Answers the last permission request as the system does, and returns the permission asked. */
	public static String answer(MainActivity a, boolean granted) {
		ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
		// Granting also updates the application's permission table, so later permission checks
		// agree with the answer given.
		if (granted)
			shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		// The framework delivers permission results through the activity-result path with this who
		// string; the extras carry the names and one result per name, so the activity's permission
		// callback receives matching arrays.
		Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
				Activity.RESULT_OK, data);
		// Only the first name is returned, even when several permissions were asked together.
		return request.requestedPermissions[0];
	}

	public static MainActivity start() {
		// setup takes the activity through create, start and resume; the 300 ms that follow let
		// its first background loads post back.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.run(300);
		return a;
	}

	public static void openMenuItem(MainActivity a, int item) {
		a.findViewById(R.id.menuBtn).performClick();
		// The item is looked up after the menu button click, so its view must be in the hierarchy
		// by then.
		a.findViewById(item).performClick();
		Device.run(500);
	}

	public static Fragment shown(MainActivity a, int container) {
		return a.getSupportFragmentManager().findFragmentById(container);
	}

	public static void waitFor(MainActivity a, Class<?> type, int container) {
		// Up to 50 polls of 100 ms each, about five seconds of real time, stopping as soon as the
		// container shows the expected type; the assert then reports what was shown instead.
		for (int i = 0; i < 50 && !type.isInstance(shown(a, container)); i++)
			Device.run(100);
		assertTrue(type.getSimpleName() + " expected, got " + shown(a, container), type.isInstance(shown(a, container)));
	}

	public static String text(MainActivity a, int id) {
		// Throws ClassCastException when the view is not a TextView, and NullPointerException when
		// the id is not on screen.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The phone's contacts: each has the one number given; picking one answers the last pick request. */
	public static void pickContact(MainActivity a, String number) {
		// Static because Robolectric creates the provider instance itself; the number must be set
		// before the app queries.
		Contacts.number = number;
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		// Creating the provider with this authority routes the app's contacts queries to it.
		Robolectric.buildContentProvider(Contacts.class).create(info);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		Device.run(100);
	}

	public static class Contacts extends ContentProvider {
		/**
		 * Shared across tests through the class, so each pick overwrites the number set by the
		 * previous one.
		 */
		static String number;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One Phone.NUMBER column and one row, whatever the URI, projection, selection or
			// order asked.
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER });
			cursor.addRow(new Object[] { number });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A phone's SMS service, which SmsManager asks for the subscription to use; its default answers do. */
	@SuppressWarnings("unchecked")
	public static void smsService() throws Exception {
		// The interface is hidden from the SDK, so it is loaded by name.
		Class<? extends IInterface> isms = (Class<? extends IInterface>) Class.forName("com.android.internal.telephony.ISms");
		Object service = Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[] { isms }, (proxy, method, args) -> {
			Class<?> type = method.getReturnType();
			// Every method of the proxy answers with a default: a fresh Binder where an IBinder is
			// returned, 0 for int, false for boolean and null for everything else, including void
			// methods.
			return type == IBinder.class ? new Binder() : type == int.class ? (Object) 0 : type == boolean.class ? false : null;
		});
		// Registered under the name "isms", which is where SmsManager looks up the service.
		ShadowServiceManager.addBinderService("isms", isms, (IInterface) service);
	}
}
