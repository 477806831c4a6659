/*
 * Shared behaviour for fragments that show one listing's details, built on BaseFragment. It fills
 * detail tables row by row and records a page view each time the fragment becomes visible. It also
 * opens follow-up screens: a contact form (activity or dialog, by device size), an in-app browser,
 * a share list built from installed apps, and a dialog offering to drop a favourite that is no
 * longer available. Each listing is identified by its guid string, which is passed on under the
 * key "guid".
 */
package com.galrario.android.fewoapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.expose.ContactActivity;
import com.galrario.android.fewoapp.activities.expose.ContactFragment;
import com.galrario.android.fewoapp.activities.expose.ExternActivity;
import com.galrario.android.fewoapp.adapters.ShareIntentListAdapter;
import com.galrario.android.fewoapp.classes.FavItems;
import com.galrario.android.fewoapp.classes.Tracker;

import java.util.List;

public class BaseExposeFragment extends BaseFragment {
	/**
	 * Adds a label/value row only when value has non-whitespace text and the table exists; for
	 * example, a value of "  " adds nothing.
	 */
	protected void addToTable(String label, String value, TableLayout table)
	{
		if(value!=null && !value.trim().equals("") && table!=null)
		{
			TableRow tr = (TableRow) getActivity().getLayoutInflater().inflate(R.layout.expose_tablerow, null);
			TextView labelt = (TextView) tr.findViewById(R.id.label);
			TextView valuet = (TextView) tr.findViewById(R.id.value);
			labelt.setText(label);
			valuet.setText(value);
			table.addView(tr);
		}
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            // Runs on every change of the hint, so each time the user pages back to this fragment,
            // a page view is counted again.
            Tracker.pageTrack(Tracker.pageChannel.suche, Tracker.pageSite.objektdetails);
        }
    }

    protected void showContact(String guid)
	{
        // Extra-large devices get the form as a dialog over this screen, and every other size
        // opens a full activity; both receive the guid under the same key.
        if(GlobalApp.devType != GlobalApp.deviceType.xl)
        {
            Intent intent = new Intent(getActivity(), ContactActivity.class);
            intent.putExtra("guid", guid);
            startActivity(intent);
        }
        else
        {
            DialogFragment newFragment = ContactFragment.newInstance();
            Bundle args = new Bundle();
            args.putString("guid", guid);
            newFragment.setArguments(args);
            newFragment.show(getFragmentManager(), "dialog");
        }
	}
	protected void showExposeGoneMenu(final String guid)
	{

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle("Nicht mehr verfügbar");
		// Not cancelable, so the dialog closes only through one of its two buttons.
		alertDialogBuilder.setMessage(getString(R.string.expose_gone)).setCancelable(false).setNegativeButton(getString(R.string.abbrechen), 
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// Only the positive button removes the favourite; the negative one just
					// dismisses.
					FavItems.removeFav(guid);
					dialog.dismiss();
				}
			});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();


	}

    public void share(String guid)
    {
        Tracker.sharePop();

        final String url = "http://www.rentals.example/fewo/detail.aspx?gui=" + guid;
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));

        // Lists every activity that accepts a plain-text SEND intent; the same intent object is
        // later made explicit for the chosen entry.
        final List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Weiterempfehlen");

        final ShareIntentListAdapter adapter = new ShareIntentListAdapter(getActivity(), R.layout.item_shareoption, list.toArray());

        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //aktuelle Variante: es wird zu Beginn der Text gleich gesendet
                ResolveInfo info = (ResolveInfo) adapter.getItem(which);
                // Setting the class name targets the chosen app directly, so no system chooser
                // appears.
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                // Packages whose name contains this substring get only the link; all others get
                // the share text, a newline, then the link, each time with a trailing slash added.
                if(info.activityInfo.packageName.contains("facebook")) //Facebook bekommt nur den Link
                    intent.putExtra(Intent.EXTRA_TEXT, url + "/");
                else
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "\n" + url + "/");
                startActivity(intent);

                // Tracks the chosen app by its user-visible label, not by its package name.
                String shareApp = info.activityInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
                Tracker.shareClick(shareApp);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    protected void startBrowser(String url, boolean buchung)
    {
        // ExternActivity reads the address and the booking flag under these two keys.
        Intent i = new Intent(getActivity(),ExternActivity.class);
        i.putExtra("fewo_key_extern_url", url);
        i.putExtra("fewo_key_buchung", buchung);
        startActivity(i);
    }
}
