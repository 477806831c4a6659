/*
 * Collects a holiday-rental enquiry (name, e-mail, message, arrival and departure dates, adults
 * and children) and sends it through a ContactLoader, either as a dialog or embedded in an
 * activity. Date buttons open Caldroid calendars and person buttons open number-picker dialogs;
 * each writes into the shared fields startDate, endDate, adults and kids. Tapping send runs
 * startContact, which validates with checkFields, then makeContact builds the Contact and starts
 * the loader, whose callback shows the result and offers to keep the data in GlobalApp. Counts and
 * dates are copied into static Store fields in onDestroyView and read back in onCreateView when
 * the view is recreated from saved state.
 */
package com.galrario.android.fewoapp.activities.expose;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import asco.asco.spinnerbuttonlib.spinnerbutton.StaticSpinnerbutton;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseFragment;
import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.classes.Store;
import com.galrario.android.fewoapp.classes.Tools;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.model.Contact;
import com.galrario.android.fewoapp.network.ContactLoader;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.Calendar;
import java.util.Date;

import net.simonvt.numberpicker.NumberPicker;

public class ContactFragment extends DialogFragment{

    Button sendButton;

	Contact contact;

	EditText nameEdit;
    EditText emailEdit;
    EditText messageEdit;

	TextView startError;
	TextView endError;
	TextView adultError;

	StaticSpinnerbutton startDateButton;
    StaticSpinnerbutton endDateButton;
    StaticSpinnerbutton adultsButton;
	StaticSpinnerbutton kidsButton;

	/**
	 * Zero adults means no count has been picked yet; checkFields rejects a send until at least
	 * one adult is chosen.
	 */
	int adults = 0;
    int kids = 0;
	/**
	 * Both dates stay null until picked in a calendar or read from a saved contact; checkFields
	 * blocks sending while either is null.
	 */
	Date startDate;
	Date endDate;

	/**
	 * Listing id read from the fragment arguments and passed to the ContactLoader with the
	 * enquiry.
	 */
	String guid;

	/**
	 * Reused only to extract the year of a chosen date when opening a calendar.
	 */
	Calendar cal;

	LoaderManager loaderManager;

	Context ctx;

    ScrollView scrollView;

    /**
     * Spinner shown while the enquiry is sent; makeContact also checks it to ignore repeat taps,
     * and onLoadFinished dismisses it.
     */
    ProgressDialog pd;

	SendContactCallback sendContactCallback;


    /**
     * Copies the picked counts and dates into static Store fields so that onCreateView can restore
     * them when the fragment is rebuilt with saved state.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Store.adults = adults;
        Store.kids = kids;
        Store.contactStartDate = startDate;
        Store.contactEndDate = endDate;
    }

  public static ContactFragment newInstance(){
      ContactFragment cf = new ContactFragment();
      return cf;
  }

    /**
     * Send entry point: nothing happens unless every required field passes checkFields, and the
     * keyboard is hidden before the progress dialog opens.
     */
    public void startContact(){
        if(checkFields()) {
            hideKeyboard();
            makeContact();
        }
    }

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_contact, null);

        // Requires arguments holding "guid"; the value travels to the loader in onCreateLoader.
        guid = getArguments().getString("guid");

		cal = Calendar.getInstance();

        // getDialog() is null when the fragment is embedded rather than shown as a dialog, so the
        // title and outside-touch setting only apply in dialog mode.
        if(getDialog() != null){
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setTitle("Anbieter kontaktieren");
        }

        scrollView = (ScrollView)v.findViewById(R.id.scrollView);

		startError = (TextView)v.findViewById(R.id.starterror);
		endError = (TextView)v.findViewById(R.id.enderror);
		adultError = (TextView)v.findViewById(R.id.adulterror);

        nameEdit = (EditText)v.findViewById(R.id.name);
        emailEdit = (EditText)v.findViewById(R.id.email);
        messageEdit = (EditText)v.findViewById(R.id.message);

		sendButton = (Button)v.findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startContact();
            }
        });


		startDateButton = (StaticSpinnerbutton)v.findViewById(R.id.startDate);
        startDateButton.setLeftText("Anreise *");
		endDateButton = (StaticSpinnerbutton)v.findViewById(R.id.endDate);
        endDateButton.setLeftText("Abreise * ");

		startDateButton.setOnKlickListener(new StaticSpinnerbutton.OnKlickListener() {

			@Override
			public void onKlick() {
				final CaldroidFragment startCaldroidFragment;
                int month, year;
                // Opens the calendar on the month of the current arrival date if one exists;
                // Date.getMonth is zero-based, so +1 gives the one-based month Caldroid takes,
                // e.g. March yields 2, then 3.
                if(startDate != null){
                    month = startDate.getMonth()+1;
                    cal.setTime(startDate);
                    year = cal.get(Calendar.YEAR);
                }
                else {
                    month = Tools.getMonth();
                    year = Tools.getYear();
                }
                startCaldroidFragment = CaldroidFragment.newInstance("Anreise", month, year);
                // Arrival cannot be earlier than the current date from Tools.getNow.
                startCaldroidFragment.setMinDate(Tools.getNow());
				startCaldroidFragment.setCaldroidListener(new CaldroidListener(){

					@Override
					public void onSelectDate(Date date, View view) {
						startDate = date;
						startCaldroidFragment.dismiss();
						startDateButton.setRightText(Tools.shortFormater.format(date));
						startError.setError(null);

                        // Choosing an arrival always replaces any earlier departure with
                        // Tools.addWeekToDate(date) and shows it, so the pair stays filled after
                        // one pick.
                        endDate = Tools.addWeekToDate(date);
                        endDateButton.setRightText(Tools.shortFormater.format(endDate));
					};

				});

				startCaldroidFragment.show(getActivity().getSupportFragmentManager(), "TAG");

                // Marks the already chosen arrival with the orange9 background in the opened
                // calendar.
                if(startDate != null) {
                    startCaldroidFragment.setBackgroundResourceForDate(R.drawable.orange9, startDate);
                }
			}
		});

		endDateButton.setOnKlickListener(new StaticSpinnerbutton.OnKlickListener() {
			@Override
			public void onKlick() {
				final CaldroidFragment endCaldroidFragment;
                int month, year;
                if(endDate != null){
                    month = endDate.getMonth()+1;
                    cal.setTime(endDate);
                    year = cal.get(Calendar.YEAR);
                }
                else{
                    month = Tools.getMonth();
                    year = Tools.getYear();
                }
				endCaldroidFragment = CaldroidFragment.newInstance("Abreise", month, year);
				
				// The departure calendar's minimum is the arrival date once chosen, otherwise the
				// current date, so departure cannot precede arrival through this picker.
				if(startDate != null){
                    endCaldroidFragment.setMinDate(startDate);
                }
                else{
                    endCaldroidFragment.setMinDate(Tools.getNow());
                }
				
				
				endCaldroidFragment.setCaldroidListener(new CaldroidListener(){
					
					@Override
					public void onSelectDate(Date date, View view) {
						endDate = date;
						endCaldroidFragment.dismiss();
						endDateButton.setRightText(Tools.shortFormater.format(date));
						endError.setError(null);
					};
				
				});
				endCaldroidFragment.show(getActivity().getSupportFragmentManager(), "TAG");

                // Marks the already chosen departure in the opened calendar, as for arrival.
                if(endDate != null) {
                    endCaldroidFragment.setBackgroundResourceForDate(R.drawable.orange9, endDate);
                }
			}
		});

        adultsButton = (StaticSpinnerbutton)v.findViewById(R.id.adults);
        adultsButton.setLeftText("Erwachsene *");
		adultsButton.setOnKlickListener(new StaticSpinnerbutton.OnKlickListener() {
			
			@Override
			public void onKlick() {
                showPersonDialog(false);
			}
		});

        kidsButton = (StaticSpinnerbutton)v.findViewById(R.id.kids);
        kidsButton.setLeftText("Kinder");
        kidsButton.setOnKlickListener(new StaticSpinnerbutton.OnKlickListener() {
            @Override
            public void onKlick() {
                showPersonDialog(true);
            }
        });

        loaderManager = getActivity().getSupportLoaderManager();
        sendContactCallback = new SendContactCallback();


        // On first creation, a contact kept from an earlier successful enquiry pre-fills the form.
        if(savedInstanceState == null && GlobalApp.savedContact != null){
            contact = GlobalApp.savedContact;
            buildUiFromContact();
        }

        // On recreation the counts and dates come from Store, written in onDestroyView; a zero
        // count leaves its button text unchanged.
        if(savedInstanceState != null) {

            adults = Store.adults;
            if(adults > 0) adultsButton.setRightText(""+adults);
            kids = Store.kids;
            if(kids > 0) kidsButton.setRightText(""+kids);

            startDate = Store.contactStartDate;
            if (startDate != null) {
                startDateButton.setRightText(Tools.shortFormater.format(startDate));
            }
            endDate = Store.contactEndDate;
            if (endDate != null) {
                endDateButton.setRightText(Tools.shortFormater.format(endDate));
            }
        }

        // Page tracking fires only on first creation, not when the view is rebuilt from saved
        // state.
        if(savedInstanceState == null) {
            Tracker.pageTrack(Tracker.pageChannel.suche, Tracker.pageSite.kontakt);
        }
		return v;

   }

    /**
     * Shows a 0–20 picker for children or a 1–20 picker for adults; only the OK button writes the
     * value back into kids or adults and onto the matching button.
     */
    private void showPersonDialog(final boolean kidsDialog){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_personpicker, null);
        final NumberPicker picker = (NumberPicker)view.findViewById(R.id.picker);
        // Blocks focus to the picker's child views, so the value is changed by the wheel rather
        // than typed.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        picker.setMaxValue(20);
        if(kidsDialog) {
            ((TextView)view.findViewById(R.id.textView1)).setText("Kinder: ");
            picker.setMinValue(0);
            picker.setValue(kids);
            builder.setTitle("Kinder");
        } else{
            ((TextView)view.findViewById(R.id.textView1)).setText("Erwachsene: ");
            picker.setMinValue(1);
            // With no adult count chosen yet the picker keeps its own starting value within the
            // 1–20 range.
            if(adults > 0) picker.setValue(adults);
            builder.setTitle("Erwachsene");
        }
        // Stops the wheel wrapping from 20 back to the minimum.
        picker.setWrapSelectorWheel(false);

        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(kidsDialog) {
                    kids = picker.getValue();
                    kidsButton.setRightText(""+picker.getValue());
                } else {
                    adults = picker.getValue();
                    adultsButton.setRightText(""+picker.getValue());
                    // Only adults have an error view to clear; the children count is optional.
                    adultError.setError(null);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Fills every input and the shared fields from the contact field; the dates are parsed back
     * into Date objects while the buttons show the stored strings unchanged.
     */
    private void buildUiFromContact(){

     nameEdit.setText(contact.getLastName());
        emailEdit.setText(contact.getEmail());
        messageEdit.setText(contact.getMessage());

     adults = contact.getAdults();
        kids = contact.getNumberOfChildren();
     adultsButton.setRightText(""+contact.getAdults());
     kidsButton.setRightText(""+contact.getNumberOfChildren());

     startDate = Tools.dateFromString(contact.getArrivalDate());
     endDate = Tools.dateFromString(contact.getDepartureDate());

     startDateButton.setRightText(contact.getArrivalDate());
     endDateButton.setRightText(contact.getDepartureDate());

    }

    /**
     * Assembles a new Contact from the current inputs; the total is the sum of both counts, e.g. 2
     * adults and 1 child give 3.
     */
    private Contact buildContact(){
        Contact c = new Contact();
        c.setAdults(adults);
        c.setNumberOfChildren(kids);
        int total = kids+adults;
        c.setTotalNumberOfPeople(total);
        c.setLastName(nameEdit.getText().toString());
        c.setEmail(emailEdit.getText().toString());
        // startDate and endDate are non-null here because makeContact is reached only after
        // checkFields has passed.
        c.setArrivalDate(Tools.shortFormater.format(startDate));
        c.setDepartureDate(Tools.shortFormater.format(endDate));
        c.setMessage(messageEdit.getText().toString());

        return c;
    }

	
	
	private void makeContact(){
        // A second tap while the first enquiry is being sent sends nothing.
        if(pd != null && pd.isShowing()) return;

        // contact must be set before initLoader, since onCreateLoader reads this field to build
        // the ContactLoader.
        contact = buildContact();

        // Each send uses an id from Tools.giveId with the one shared callback.
        loaderManager.initLoader(Tools.giveId(), null, sendContactCallback);
        pd = new ProgressDialog(getActivity());
        pd.setTitle("");
        pd.setMessage("Anfrage wird gesendet ...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
    }

    /**
     * Scrolls by the view's y distance on screen from the scroll view's top, so the view comes to
     * the top.
     */
    private void scrollToView(final View v){
        if(scrollView != null){
            int[] correction = {0,0};
            int[] origin = {0,0};
            v.getLocationOnScreen(correction);
            scrollView.getLocationOnScreen(origin);
            scrollView.scrollBy(0, correction[1] - origin[1]);
        }
    }

    /**
     * Checks in a fixed order (name, e-mail present, e-mail valid, arrival, departure, at least
     * one adult) and stops at the first failure, marking that field and scrolling it into view;
     * true only when all pass.
     */
    private boolean checkFields(){
        boolean ok = false;

        // Clears listeners left by an earlier check so an earlier failure's listener cannot linger
        // on a field that now passes.
        nameEdit.setOnFocusChangeListener(null);
        emailEdit.setOnFocusChangeListener(null);

        if(nameEdit.getText().toString().trim().equals("")){
            nameEdit.setError("Bitte Name eingeben");
            nameEdit.requestFocus();
            scrollToView(nameEdit);
            // Once focus changes with the name filled in, the error is cleared and the listener
            // removes itself.
            nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(!nameEdit.getText().toString().trim().equals("")){
                        nameEdit.setError(null);
                        nameEdit.setOnFocusChangeListener(null);
                    }
                }
            });
        } else {
            nameEdit.clearFocus();
            nameEdit.setError(null);
            if(emailEdit.getText().toString().trim().equals("")){
                emailEdit.setError("Bitte E-Mail-Adresse eingeben");
                emailEdit.requestFocus();
                scrollToView(emailEdit);
                // The e-mail error is cleared only when the field is non-blank and passes
                // Tools.validateMail, then the listener removes itself.
                emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if(!emailEdit.getText().toString().trim().equals("") && Tools.validateMail(emailEdit.getText().toString())){
                            emailEdit.setError(null);
                            emailEdit.setOnFocusChangeListener(null);
                        }
                    }
                });
            } else if(!Tools.validateMail(emailEdit.getText().toString())) {
                emailEdit.setError("Keine g\u00fcltige Email-Adresse");
                emailEdit.requestFocus();
                scrollToView(emailEdit);
                emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if(!emailEdit.getText().toString().trim().equals("") && Tools.validateMail(emailEdit.getText().toString())){
                            emailEdit.setError(null);
                            emailEdit.setOnFocusChangeListener(null);
                        }
                    }
                });
            } else {
                emailEdit.clearFocus();
                emailEdit.setError(null);
                // Date and adult errors go on separate TextViews beside the buttons, and the
                // buttons' own listeners clear them after a pick.
                if(startDate == null){
                    startError.setError("Bitte Anreisedatum angeben");
                    scrollToView(startDateButton);
                }
                else if(endDate == null){
                    endError.setError("Bitte Abreisedatum angeben");
                    scrollToView(endDateButton);
                }
                else if(adults < 1){
                    adultError.setError("Bitte Anzahl der Personen angeben");
                    scrollToView(adultsButton);
                } else {
                    ok = true;
                }
            }
        }



        return ok;
    }

	/**
	 * Loader callbacks for sending: creates the ContactLoader, then on finish dismisses the
	 * progress dialog and shows either a network error or a thank-you dialog.
	 */
	private class SendContactCallback implements LoaderManager.LoaderCallbacks<Boolean>{

		@Override
		public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            return(new ContactLoader(getActivity(), contact, guid));
		}

		@Override
		public void onLoadFinished(Loader<Boolean> loader, Boolean succ) {
            if(pd != null){
                pd.dismiss();
            }
			// A false result shows the shared error alert with the no-network text; the form stays
			// open for another try.
			if(succ == false){
				BaseFragment.staticShowAlert(getResources().getString(R.string.fehler), getResources().getString(R.string.kein_netzwerk), getActivity());
			} else {
                Tracker.exposeAnfrage();
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(getResources().getString(R.string.danke));
                // When no contact has been kept yet, or the sent contact's hashCode differs from
                // the kept one, the user is asked whether to keep the new data; when they match,
                // only a sent confirmation is shown.
                if(GlobalApp.savedContact == null) {
                    alertDialogBuilder
                            .setMessage(getResources().getString(R.string.daten_uebernehmen))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.okay),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Keeping the contact lets the next enquiry form
                                            // pre-fill from GlobalApp.savedContact.
                                            GlobalApp.saveContact(contact);
                                            dialog.dismiss();
                                            // Embedded use closes the whole host activity; dialog
                                            // use dismisses just this fragment.
                                            if (getDialog() == null) {
                                                getActivity().finish();
                                            } else {
                                                dismiss();
                                            }
                                        }

                                    }).setNegativeButton(getResources().getString(R.string.abbrechen), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (getDialog() == null) {
                                        getActivity().finish();
                                    } else {
                                        dismiss();
                                    }
                                }
                            });
                } else if(contact.hashCode() != GlobalApp.savedContact.hashCode()){
                    alertDialogBuilder
                            .setMessage(getResources().getString(R.string.daten_uebernehmen))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.okay),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            GlobalApp.saveContact(contact);
                                            dialog.dismiss();
                                            if (getDialog() == null) {
                                                getActivity().finish();
                                            } else {
                                                dismiss();
                                            }
                                        }

                                    }).setNegativeButton(getResources().getString(R.string.abbrechen), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (getDialog() == null) {
                                        getActivity().finish();
                                    } else {
                                        dismiss();
                                    }
                                }
                            });
                } else {
                    alertDialogBuilder
                            .setMessage(getResources().getString(R.string.anfrage_gesendet))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.okay),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            if (getDialog() == null) {
                                                getActivity().finish();
                                            } else {
                                                dismiss();
                                            }
                                        }

                                    });
                }
                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

			}
		}

		@Override
		public void onLoaderReset(Loader<Boolean> loader) {

		}
	}

}
