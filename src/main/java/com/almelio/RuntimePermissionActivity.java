/*
 * Checks a set of runtime permissions for a fragment and reports back one granted-or-not flag.
 * launchForResult packs the permissions into the starting intent. onCreate keeps those not yet
 * granted, then shows a rationale dialog, asks the system directly, or finishes at once when
 * nothing is missing. Every path ends in finishWithResult. The permissionRequested flag links the
 * dialog's OK button to its dismiss listener, so closing the dialog to show the system prompt does
 * not end the activity early.
 */
package com.almelio;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class RuntimePermissionActivity extends AppCompatActivity {
	/**
	 * Extra key for the requested permissions and for the result flag.
	 */
	public final static String REQUESTED_PERMISSION = "requested_permission";

	/**
	 * Constant value for the permission request code.
	 */
	private final static int PERMISSION_REQUEST_CODE = 1;

	/**
	 * Set once the rationale dialog hands over to the permission request.
	 */
	private boolean permissionRequested;

	/**
	 * The outcome arrives in the fragment's onActivityResult under requestCode. The first
	 * permission is required and the varargs are optional: a null varargs array gives a one-item
	 * list, and (A, B) gives [A, B].
	 */
	public static void launchForResult(Fragment fragment,
			int requestCode, String permission, String... permissions) {
		Intent intent = new Intent(fragment.getActivity(),
				RuntimePermissionActivity.class);
		ArrayList<String> permissionList = new ArrayList<>(
				(permissions != null ? permissions.length : 0) + 1);
		permissionList.add(permission);
		if (permissions != null) {
			permissionList.addAll(Arrays.asList(permissions));
		}
		intent.putStringArrayListExtra(REQUESTED_PERMISSION, permissionList);
		fragment.startActivityForResult(intent,
				requestCode);
	}

	@Override
	protected void onStart() {
		super.onStart();
		setVisible(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permissions that have not been granted yet
		ArrayList<String> deniedPermissions = getDeniedPermissions(getIntent()
                .getStringArrayListExtra(REQUESTED_PERMISSION));

		// The system flags a permission for a rationale only after an earlier refusal, so on a
		// first request this list is empty and the system prompt appears directly.
		final ArrayList<String> needRationale = getPermissionsNeedingRationale(
				deniedPermissions);
		// If we need to show a rationale, show it
		if (!needRationale.isEmpty()) {
			// Build rationale
			String rationale = getString(
					R.string.squarecamera__request_write_storage_permission_text);
			// Starts from the fixed resource text and appends every entry after the first,
			// comma-separated: with [A, B, C] the message is the resource text followed by ", B,
			// C".
			for (int i = 1; i < needRationale.size(); i++) {
				rationale += ", " + needRationale.get(i);
			}

			// OK requests every denied permission, not only those that needed a rationale.
			// Returning here stops onCreate from also issuing a request.
			showRationaleDialog(rationale, deniedPermissions.toArray(new String[deniedPermissions.size()]));
			return;
		}

		// If the permission has not been granted in the first place
		if (!deniedPermissions.isEmpty()) {
			requestRuntimePermissions(
					deniedPermissions.toArray(new String[deniedPermissions.size()]));
			return;
		}

		// Permission has already been granted, return
		finishWithResult(true);
	}

	/**
	 * Keeps request order and any duplicates. The list must be non-null; launchForResult always
	 * supplies it.
	 */
	private ArrayList<String> getDeniedPermissions(ArrayList<String> requestedPermission) {
		ArrayList<String> deniedPermissions = new ArrayList<>(
				requestedPermission.size());
		for (String permission : requestedPermission) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				deniedPermissions.add(permission);
			}
		}
		return deniedPermissions;
	}

	private ArrayList<String> getPermissionsNeedingRationale(
			ArrayList<String> deniedPermissions) {
		ArrayList<String> needRationale = new ArrayList<>(
				deniedPermissions.size());

		for (String permission : deniedPermissions) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					permission)) {
				needRationale.add(permission);
			}
		}

		return needRationale;
	}

	private void requestRuntimePermissions(String[] permissions) {
		// Request the runtime permissions
		ActivityCompat.requestPermissions(this,
				permissions, PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// An empty grantResults array, as when the request is interrupted, counts as not
		// granted.
		if (requestCode == PERMISSION_REQUEST_CODE) {
			// Check if all the required permission have been granted
			boolean permissionGranted = grantResults.length > 0;
			// One non-granted entry fails the whole request: [GRANTED, DENIED] gives false.
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					permissionGranted = false;
					break;
				}
			}
			finishWithResult(permissionGranted);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void showRationaleDialog(String rationale,
			final String[] permissions) {
		new AlertDialog.Builder(this)
				.setMessage(rationale)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Set before the request because the dismiss listener also runs
								// when this button closes the dialog; without it the activity
								// would finish with false while the system prompt is pending.
								permissionRequested = true;
								requestRuntimePermissions(
										permissions);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finishWithResult(false);
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finishWithResult(false);
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!permissionRequested) {
							finishWithResult(false);
						}
					}
				}).create().show();
	}

	private void finishWithResult(boolean result) {
		final Intent data = new Intent();
		data.putExtra(REQUESTED_PERMISSION, result);
		// RESULT_OK is set on every path, so callers must read the boolean under
		// REQUESTED_PERMISSION to learn whether everything was granted.
		setResult(RESULT_OK, data);
		finish();
	}

}
