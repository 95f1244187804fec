/*
 * Builds, without showing, the app's about dialog: a layout is inflated under the AboutDialog
 * theme, each optional view in it is filled with formatted text or hidden, and the result is
 * wrapped in an AlertDialog with the launcher icon, a formatted title and a single OK button.
 * getVersionName supplies the version string. The caller must call show() on the returned dialog.
 */
package com.draralio.king.james.bible.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
	static AlertDialog createAboutDialog(Context context) {
		String s = context.getString(R.string.about_dialog_title, new Object[] { context.getString(R.string.app_name) });
		// The themed wrapper both inflates the layout and builds the dialog, so both take the
		// AboutDialog style, while strings are still looked up on the plain context.
		Context context1 = new ContextThemeWrapper(context, R.style.AboutDialog);
		View view = View.inflate(context1, R.layout.about_dialog, null);
		TextView versionView = (TextView) view.findViewById(R.id.app_version);
		// Each lookup is null-checked, so a layout that lacks one of these ids skips that step
		// instead of failing.
		if (versionView != null) {
			String s2 = context.getString(
					R.string.about_dialog_app_version,
					new Object[] { getVersionName(context) });
			versionView.setText(Html.fromHtml(s2));
		}
		TextView textview = (TextView) view.findViewById(R.id.app_developer);
		if (textview != null) {
			String s2 = context.getString(R.string.about_dialog_developed_by,
					new Object[] { "<b>Sample Developer</b>" });
			textview.setText(Html.fromHtml(s2));
			textview.setVisibility(View.VISIBLE);
		}
		TextView textview1 = (TextView) view.findViewById(R.id.build_version);
		if (textview1 != null) {
			String s5 = context.getString(R.string.about_dialog_build_version,
					new Object[] { "4.6.2/336" });
			textview1.setText(s5);
		}
		TextView textview2 = (TextView) view.findViewById(R.id.copyright);
		if (textview2 != null) {
			String s8 = context.getString(R.string.about_dialog_copyright,
					new Object[] { "2016" });
			textview2.setText(s8);
		}
		View separator = view.findViewById(R.id.about_separator);
		if (separator != null) {
			separator.setVisibility(View.VISIBLE);
		}
		View view1 = view.findViewById(R.id.about_andromo);
		if (view1 != null) {
			view1.setVisibility(View.GONE);
		}
		View logo = view.findViewById(R.id.andromo_logo);
		if (logo != null) {
			logo.setVisibility(View.GONE);
		}
		View banner = view.findViewById(R.id.andromo_banner);
		if (banner != null) {
			banner.setVisibility(View.GONE);
		}
		TextView customText = (TextView) view.findViewById(R.id.custom_text);
		if (customText != null) {
			customText.setVisibility(View.GONE);
		}
		Analytics.checkEnabled();
		View analyticsNotice = view.findViewById(R.id.analytics_notice);
		if (analyticsNotice != null) {
			analyticsNotice.setVisibility(View.GONE);
		}
		AlertDialog alertdialog = (new AlertDialog.Builder(context1))
				.setTitle(s)
				.setView(view)
				.setPositiveButton(android.R.string.ok, null)
				.setIcon(R.drawable.ic_launcher_icon).create();
		return alertdialog;
	}

	/**
	 * Returns the installed package's versionName, or an empty string when the package manager
	 * cannot find this package.
	 */
	private static String getVersionName(Context context) {
		String s = "";
		try {
			s = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;
	}
}
