/*
 * Edits a Search object through a filter screen covering country, region and city in a cascade,
 * arrival and departure dates, bedroom and price ranges, minimum persons, house type and features.
 * It runs either as a dialog with a target fragment or inside an activity, and the search button
 * hands back the built Search under the extra "fewo_key_new_search". Region lists come from
 * RegionLoader instances on the activity's LoaderManager. Loaded countries select a country, which
 * loads its regions, and a region selection loads its cities; at each level the loaded list is
 * matched against a cloned copy of the incoming search to preselect an entry. Every filter change
 * calls quickCheck, which restarts a CountLoader and shows the hit count on the search button.
 * Lists, selections and spinner positions are written to static Store fields in onDestroyView and
 * read back in onViewCreated.
 */
package com.galrario.android.fewoapp.activities.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import asco.asco.spinnerbuttonlib.flexpicker.FlexPicker;
import asco.asco.spinnerbuttonlib.spinnerbutton.Spinnerbutton;
import asco.asco.spinnerbuttonlib.spinnerbutton.StaticSpinnerbutton;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseDialogFragment;
import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.adapters.RegionSpinnerAdapter;
import com.galrario.android.fewoapp.classes.FewoTools;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.classes.Store;
import com.galrario.android.fewoapp.classes.Tools;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Search;
import com.galrario.android.fewoapp.network.CountLoader;
import com.galrario.android.fewoapp.network.RegionLoader;
import com.galrario.android.fewoapp.pickervalues.PersonsValues;
import com.galrario.android.fewoapp.pickervalues.PriceValues;
import com.galrario.android.fewoapp.pickervalues.RoomValues;
import com.galrario.android.fewoapp.uielements.RegionButton;
import com.nineoldandroids.view.ViewHelper;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@SuppressLint("DefaultLocale")
public class DetailSearchFragment extends BaseDialogFragment {

    Activity act;

    /**
     * The Search being edited in place: every filter handler writes into it, and buildSearch
     * returns this same instance, so the object handed back by the search button is this one.
     */
    Search search;
    /**
     * Assigned in quickCheck just before initLoader, because CountCallback.onCreateLoader reads it
     * to build the CountLoader.
     */
    Search searchForQuickCheck;

    RegionButton countryButton;
    RegionButton regionButton;
    RegionButton cityButton;
    StaticSpinnerbutton startDateButton;
    StaticSpinnerbutton endDateButton;
    Spinnerbutton bedroomButton;
    Spinnerbutton priceButton;
    StaticSpinnerbutton personsButton;
    StaticSpinnerbutton merkmaleButton;
    StaticSpinnerbutton housetypeButton;
    Button searchButton;
    LinearLayout fromMapLayout;
    LinearLayout regionsLayout;

    /**
     * Copied from the search; while true, the region block is hidden and countrySelected,
     * regionSelected and citySelected do nothing.
     */
    boolean fromMap = false;

    View root;
    List<Region> countries;
    Region selectedCountry;

    List<Region> regions;
    Region selectedRegion;

    List<Region> cities;
    Region selectedCity;

    /**
     * These three flags mirror whether each region button is clickable. The activate methods
     * change the view only while the flag is false, and the deactive methods set it back to false.
     */
    boolean countriesActive;
    boolean regionsActive;
    boolean citiesActive;

    /**
     * True when the search carries an ideeId above zero; set in setSearch.
     */
    boolean isIdee = false;

    /**
     * Ids of the region loaders started by loadCountries, loadRegions and loadCities. An id leaves
     * the set only in the matching onLoadFinished, and stopLoaders destroys every id still in it.
     */
    HashSet<Integer> runningLoaders = new HashSet<Integer>();

    CountCallback countCallback;
    CountryCallback countryCallback;
    RegionCallback regionCallback;
    CityCallback cityCallback;

    /**
     * The activity's LoaderManager, not the fragment's, so loaders outlive this view;
     * onDestroyView therefore destroys them explicitly.
     */
    LoaderManager lm;
    Calendar cal;

    /**
     * Stays -1 until the first quickCheck. Destroying an id with no loader behind it does nothing
     * in LoaderManager, so the first destroy call is harmless.
     */
    int quickCheckLoaderId = -1;

    /**
     * Clone of the incoming search, taken in setSearch before the cascade overwrites search's
     * region. The match methods compare loaded lists against this copy, so later levels still look
     * for the region the caller asked for.
     */
    Search searchForMatching;
    boolean isDialog = false;

    /**
     * Returns a bare fragment. The caller must set arguments holding "fewo_key_search" before the
     * view is created, because onViewCreated reads that key whenever nothing is restored.
     */
    public static DetailSearchFragment newInstance() {

        return new DetailSearchFragment();

    }

    /**
     * The count callback and the LoaderManager are set up here, before the view exists, because
     * quickCheck, reached through setSearch in onViewCreated, needs both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        countCallback = new CountCallback();

        lm = getActivity().getSupportLoaderManager();

        Tracker.pageTrack(Tracker.pageChannel.suche, Tracker.pageSite.detailsuche);

    }

    /**
     * Shows the loaded countries as a list dialog and passes the tapped adapter item to
     * countrySelected. Unlike regionAlert and cityAlert, the adapter's last flag here depends on
     * whether the search has an ideeId.
     */
    private void countryAlert() {

        AlertDialog.Builder w = new AlertDialog.Builder(getActivity());
        w.setTitle("Land wählen");

        final RegionSpinnerAdapter adapter = new RegionSpinnerAdapter(getActivity(), countries, true, search.getIdeeId() > 0);

        w.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                countrySelected((Region) adapter.getItem(which));

            }
        });


        AlertDialog ad = w.create();
        ad.show();

    }

    /**
     * List dialog over the current regions; the tapped item goes to regionSelected, which may
     * start a city load.
     */
    private void regionAlert() {

        AlertDialog.Builder w = new AlertDialog.Builder(getActivity());
        w.setTitle("Region wählen");

        final RegionSpinnerAdapter adapter = new RegionSpinnerAdapter(getActivity(), regions, false, true);

        w.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                regionSelected((Region) adapter.getItem(which));

            }
        });


        AlertDialog ad = w.create();
        ad.show();

    }

    /**
     * List dialog over the current cities; the tapped item goes to citySelected.
     */
    private void cityAlert() {

        AlertDialog.Builder w = new AlertDialog.Builder(getActivity());
        w.setTitle("Ort wählen");

        final RegionSpinnerAdapter adapter = new RegionSpinnerAdapter(getActivity(), cities, false, true);

        w.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                citySelected((Region) adapter.getItem(which));

            }
        });


        AlertDialog ad = w.create();
        ad.show();

    }







    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getDialog is non-null only when the fragment was shown as a dialog. That decides the
        // title here and, later, how the search button delivers its result.
        isDialog = getDialog() != null;

        View v = inflater.inflate(R.layout.fragment_detailsearch, null);

        Log.d("DIA","Isdia: "+isDialog );

        if (isDialog) {
            getDialog().setTitle("Ergebnisse filtern");
            // Stops a tap outside the dialog from dismissing it, so the edited filters are kept.
            getDialog().setCanceledOnTouchOutside(false);
        }

        countryButton = (RegionButton) v.findViewById(R.id.countryButton);
        countryButton.setLeftText("Land");
        countryButton.setRightText("keine Einschränkung");
        countryButton.setOnKlickListener(new RegionButton.OnKlickListener() {
            @Override
            public void onKlick() {
                countryAlert();
            }
        });

        regionButton = (RegionButton) v.findViewById(R.id.regionButton);
        regionButton.setLeftText("Region");
        regionButton.setRightText("keine Einschränkung");
        regionButton.setOnKlickListener(new RegionButton.OnKlickListener() {
            @Override
            public void onKlick() {
                regionAlert();
            }
        });

        cityButton = (RegionButton) v.findViewById(R.id.cityButton);
        cityButton.setLeftText("Ort");
        cityButton.setRightText("keine Einschränkung");
        cityButton.setOnKlickListener(new RegionButton.OnKlickListener() {
            @Override
            public void onKlick() {
                cityAlert();
            }
        });

        regionsLayout = (LinearLayout) v.findViewById(R.id.regionsLayout);
        fromMapLayout = (LinearLayout) v.findViewById(R.id.fromMapLayout);

        searchButton = (Button) v.findViewById(R.id.search);

        personsButton = (StaticSpinnerbutton) v.findViewById(R.id.personsButton);
        personsButton.setOnKlickListener(new StaticSpinnerbutton.OnKlickListener() {
            @Override
            public void onKlick() {

                showPersonDialog();

            }
        });

        startDateButton = (StaticSpinnerbutton) v.findViewById(R.id.startDate);
        startDateButton.setLeftText("Anreise");

        endDateButton = (StaticSpinnerbutton) v.findViewById(R.id.endDate);
        endDateButton.setLeftText("Abreise");

        bedroomButton = (Spinnerbutton) v.findViewById(R.id.sleepingRooms);
        bedroomButton.setLeftText("Schlafzimmer");
        bedroomButton.setBothValues(RoomValues.getValues());

        priceButton = (Spinnerbutton) v.findViewById(R.id.price);
        priceButton.setLeftText("Preis pro Nacht");
        priceButton.setBothValues(PriceValues.getValues());

        housetypeButton = (StaticSpinnerbutton) v.findViewById(R.id.housetype);
        housetypeButton.setLeftText("Unterkunftsart");
        housetypeButton.setRightText(getString(R.string.housetype_all));
        housetypeButton.setOnKlickListener(new StaticSpinnerbutton.OnKlickListener() {
            @Override
            public void onKlick() {
                showHouseTypeAlert();
            }
        });


        merkmaleButton = (StaticSpinnerbutton) v.findViewById(R.id.merkmale);
        merkmaleButton.setLeftText("Merkmale");
        merkmaleButton.setRightText("keine");
        merkmaleButton.setOnKlickListener(new StaticSpinnerbutton.OnKlickListener() {
            @Override
            public void onKlick() {
                showMerkmale();
            }
        });


        // Opens the calendar on the month of the current arrival, or on the current month when
        // none is set. Date.getMonth is zero-based, hence the +1: an arrival in March gives 2, and
        // 3 is passed. The year comes from Calendar because Date.getYear is offset by 1900.
        startDateButton.setOnKlickListener(new StaticSpinnerbutton.OnKlickListener() {

            @Override
            public void onKlick() {

                int month = 0;
                int year = 0;

                if (search.getStartTime() != null) {
                    month = search.getStartTime().getMonth() + 1;
                    cal.setTime(search.getStartTime());
                    year = cal.get(Calendar.YEAR);
                }
                else {
                    month = Tools.getMonth();
                    year = Tools.getYear();
                }

                final CaldroidFragment startCaldroidFragment = CaldroidFragment.newInstance("Anreise", month, year);
                // No arrival before today can be picked.
                startCaldroidFragment.setMinDate(Tools.getNow());
                startCaldroidFragment.setWithButton(true);
                // The extra calendar button clears the arrival filter instead of choosing a date.
                startCaldroidFragment.setButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startCaldroidFragment.dismiss();
                        search.setStartTime(null);
                        startDateButton.setRightText("keine Einschränkung");
                        quickCheck();
                    }
                });
                startCaldroidFragment.setCaldroidListener(new CaldroidListener() {

                    @Override
                    public void onSelectDate(Date date, View view) {
                        search.setStartTime(date);
                        startCaldroidFragment.dismiss();
                        startDateButton.setRightText(Tools.shortFormater.format(date));
                        // Picking an arrival also overwrites the departure with the date
                        // Tools.addWeekToDate returns, even if a departure was already set.
                        search.setEndTime(Tools.addWeekToDate(date));
                        endDateButton.setRightText(Tools.shortFormater.format(Tools.addWeekToDate(date)));
                        quickCheck();
                    }
                });
                startCaldroidFragment.show(getActivity().getSupportFragmentManager(), "TAG");
                // The highlight is applied after show, on the fragment just displayed, to mark the
                // current arrival.
                if (search.getStartTime() != null) {
                    startCaldroidFragment.setBackgroundResourceForDate(R.drawable.orange9, search.getStartTime());
                }
            }
        });

        endDateButton.setOnKlickListener(new StaticSpinnerbutton.OnKlickListener() {

            @Override
            public void onKlick() {

                int month = 0;
                int year = 0;

                if (search.getEndTime() != null) {
                    month = search.getEndTime().getMonth() + 1;
                    cal.setTime(search.getEndTime());
                    year = cal.get(Calendar.YEAR);
                }
                else {
                    month = Tools.getMonth();
                    year = Tools.getYear();
                }

                final CaldroidFragment endCaldroidFragment = CaldroidFragment.newInstance("Abreise", month, year);

                // The departure calendar starts at the arrival when one is set, so a departure
                // before it cannot be chosen; otherwise it starts at today.
                if (search.getStartTime() != null) {
                    endCaldroidFragment.setMinDate(search.getStartTime());
                }
                else {
                    endCaldroidFragment.setMinDate(Tools.getNow());
                }

                endCaldroidFragment.setWithButton(true);
                endCaldroidFragment.setButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clears only the departure; the arrival stays as it is.
                        endCaldroidFragment.dismiss();
                        search.setEndTime(null);
                        endDateButton.setRightText("keine Einschränkung");
                        quickCheck();
                    }
                });
                endCaldroidFragment.setCaldroidListener(new CaldroidListener() {

                    @Override
                    public void onSelectDate(Date date, View view) {
                        search.setEndTime(date);
                        endCaldroidFragment.dismiss();
                        endDateButton.setRightText(Tools.shortFormater.format(date));
                        quickCheck();
                    }
                });
                endCaldroidFragment.show(getActivity().getSupportFragmentManager(), "TAG");
                if (search.getEndTime() != null) {
                    endCaldroidFragment.setBackgroundResourceForDate(R.drawable.orange9, search.getEndTime());
                }
            }
        });

        // Builds the final search from the spinner positions and returns it. In dialog mode it
        // goes to the target fragment's onActivityResult with request code 0; otherwise it becomes
        // the activity's result and the activity finishes.
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Search mySearch = buildSearch();

                if (mySearch != null) {


                    Intent data = new Intent();
                    data.putExtra("fewo_key_new_search", mySearch);


                    if (isDialog) {


                        // Requires that whoever showed this dialog called setTargetFragment;
                        // without it getTargetFragment returns null.
                        getTargetFragment().onActivityResult(0, Activity.RESULT_OK, data);

                        dismiss();

                    } else {

                        getActivity().setResult(Activity.RESULT_OK, data);

                        getActivity().finish();

                    }

                }

            }
        });


        // Placeholder texts only: onViewCreated calls updateUi, which replaces them with texts
        // derived from the spinner positions.
        bedroomButton.setText("Schlafzimmer", "");
        priceButton.setText("Preis pro Nacht", "");

        personsButton.setLeftText("Personen");

        root = v;
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // A non-null bundle means the fragment is being recreated. Its state comes back from the
        // static Store fields written in onDestroyView, not from the bundle or the arguments.
        // After the process was killed the Store is empty, and the search comes from the arguments.
        boolean restore = savedInstanceState != null && Store.detailSearch != null;
        if (restore) {

            search = Store.detailSearch;

            searchForMatching = Store.searchForMatching;

        }

        // Created here because both date click handlers need it, and they can only fire after the
        // view exists.
        cal = Calendar.getInstance();

        countryCallback = new CountryCallback();
        regionCallback = new RegionCallback();
        cityCallback = new CityCallback();

        // The lists and selections are read from Store in both paths. On a fresh open, setSearch
        // then disables the region and city buttons and reloads countries, and the later
        // countrySelected call clears these selections.
        countries = Store.countries;
        regions = Store.regions;
        cities = Store.cities;

        selectedCountry = Store.selectedCountry;
        selectedRegion = Store.selectedRegion;
        selectedCity = Store.selectedCity;

        // Stored spinner positions are applied first; on a fresh open, setSearch's initViews then
        // replaces them with values from the search.
        bedroomButton.setLeftSelectedPos(Store.bedroomLeftPos);
        bedroomButton.setRightSelectedPos(Store.bedroomRightPos);
        bedroomButton.setOnSomethingSelectedListener(sthslctlistener);

        priceButton.setLeftSelectedPos(Store.priceLeftPos);
        priceButton.setRightSelectedPos(Store.priceRightPos);
        priceButton.setOnSomethingSelectedListener(sthslctlistener);

        // In case the activity was restarted, load the regions again
        if (restore) {

            checkRegionData();

        } else {
            // A missing arguments bundle or key fails here, because setSearch dereferences the
            // search at once.
            setSearch((Search) getArguments().getSerializable("fewo_key_search"));
        }

        // Read again here because the restore path never calls setSearch, which is the other place
        // fromMap is set.
        fromMap = search.isFromMap();

        if (fromMap) {
            regionsLayout.setVisibility(View.GONE);
            fromMapLayout.setVisibility(View.VISIBLE);
        }

        // updateUi ends with quickCheck, so the hit count starts loading as soon as the screen
        // opens.
        updateUi();

        countryButton.setRegion(selectedCountry);
        regionButton.setRegion(selectedRegion);
        cityButton.setRegion(selectedCity);


        // Covers restored lists that exist but are empty, which checkRegionData would otherwise
        // have activated.
        if (cities == null || cities.isEmpty()) {
            deactiveCities();
        }

        if (regions == null || regions.isEmpty()) {
            deactiveRegions();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        act = activity;

    }
    /**
     * Saves the full screen state into the static Store for onViewCreated to read back, then
     * cancels all loaders. Those loaders belong to the activity's LoaderManager and would
     * otherwise deliver results into callbacks whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Store.detailSearch = search;
        Store.searchForMatching = searchForMatching;

        Store.countries = countries;
        Store.regions = regions;
        Store.cities = cities;

        Store.selectedCountry = selectedCountry;
        Store.selectedRegion = selectedRegion;
        Store.selectedCity = selectedCity;

        Store.priceLeftPos = priceButton.getLeftSelectedPos();
        Store.priceRightPos = priceButton.getRightSelectedPos();

        Store.bedroomLeftPos = bedroomButton.getLeftSelectedPos();
        Store.bedroomRightPos = bedroomButton.getRightSelectedPos();

        stopLoaders();
        lm.destroyLoader(quickCheckLoaderId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 2 matches the startActivityForResult call in showMerkmale. The returned
        // list replaces the search's feature ids, and the label and count are refreshed.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {

                search.setMerkmalIds(data.getIntegerArrayListExtra("fewo_key_merkmale"));
                updateUi();
                quickCheck();

            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sets the search to edit, snapshots it for matching, fills the views and restarts the region
     * cascade from the country list. Because initViews touches the buttons, the view must already
     * exist. Each call reloads countries.
     */
    public void setSearch(Search search) {

        Log.d("OOO", "Search: " + search.toString());

        this.search = search;

        // The clone must be taken before startFromScratch, since the cascade that follows writes
        // its own selections into search's region.
        searchForMatching = search.clone();

        fromMap = search.isFromMap();

        isIdee = search.getIdeeId() > 0;

        initViews();

        startFromScratch();

    }


    /**
     * Copies the search's values into the button texts and spinner positions. Bedroom counts are
     * used directly as spinner positions, while prices are translated through
     * PriceValues.getPosForValue.
     */
    private void initViews() {

        if (search.getMinPersons() == 0) {
            personsButton.setRightText("keine Einschränkung");
        } else {
            personsButton.setRightText("ab " + search.getMinPersons());
        }

        startDateButton.setRightText(search.getAnreiseText());
        endDateButton.setRightText(search.getAnreiseText());

        bedroomButton.setRightText(search.getBedroomText());
        bedroomButton.setLeftSelectedPos(search.getMinBedrooms());
        bedroomButton.setRightSelectedPos(search.getMaxBedrooms());

        priceButton.setLeftSelectedPos(PriceValues.getPosForValue(search.getMinPricePerNight()));
        priceButton.setRightSelectedPos(PriceValues.getPosForValue(search.getMaxPricePerNight()));


        priceButton.setRightText(search.getPriceText());

        housetypeButton.setRightText(search.getHousetypeText());

        // Expects a non-null feature list; an empty list shows as "keine Einschränkung".
        if (search.getMerkmalIds().size() == 0) {

            merkmaleButton.setRightText("keine Einschränkung");
        } else {
            merkmaleButton.setRightText(search.getMerkmalIds().size() + " Merkmale");
        }


    }

    /**
     * Handles a country choice, where null means no restriction. It narrows the search to the
     * country, cancels running region loaders so no stale region or city result arrives later,
     * clears the lower levels, and loads the country's regions unless the choice was null.
     */
    private void countrySelected(Region cn) {


        if (!fromMap) {

            countryButton.setRegion(cn);

            deactiveRegions();
            deactiveCities();

            search.setRegion(cn);

            stopLoaders();

            selectedCountry = cn;
            selectedRegion = null;
            selectedCity = null;

            regions = null;
            cities = null;

            // With no country, the region and city buttons stay disabled because nothing triggers
            // a load.
            if (cn == null) {

                countryButton.setRightText("keine Einschränkung");

            } else {

                loadRegions();

            }


            quickCheck();
        }
    }

    /**
     * A null region widens the search back to the selected country and disables cities. A real
     * region narrows the search, cancels pending loads, drops old cities and loads the region's
     * cities.
     */
    private void regionSelected(Region re) {


        if (!fromMap) {

            regionButton.setRegion(re);

            if (re == null) {

                search.setRegion(selectedCountry);

                deactiveCities();

                selectedRegion = null;

                regionButton.setRightText("keine Einschränkung");

            } else {

                search.setRegion(re);

                stopLoaders();

                selectedRegion = re;
                selectedCity = null;
                cities = null;

                loadCities();
            }

            Log.d("NEW", "Selected region in regionSelected: " + search.getRegion().toString());

            quickCheck();
        }
    }

    /**
     * A null city widens the search back to the selected region; otherwise the city becomes the
     * search's region. No further level is loaded.
     */
    private void citySelected(Region cy) {

        if (!fromMap) {

            cityButton.setRegion(cy);

            if (cy == null) {

                search.setRegion(selectedRegion);

                selectedCity = null;

                cityButton.setRightText("keine Einschränkung");

            } else {

                search.setRegion(cy);

                selectedCity = cy;

            }

            quickCheck();
        }
    }


    /**
     * On xl devices, features are edited in a retained MerkmaleDialog targeted at this fragment;
     * elsewhere MerkmaleActivity is started with request code 2, which onActivityResult handles.
     * Both receive the current ids under "fewo_key_merkmale".
     */
    private void showMerkmale() {


        if (GlobalApp.devType == GlobalApp.deviceType.xl) {

            MerkmaleDialog merkmaleDialog = MerkmaleDialog.newInstance();

            merkmaleDialog.setTargetFragment(this, 0);

            merkmaleDialog.setIdeeId(search.getIdeeId());


            Bundle args = new Bundle();
            args.putIntegerArrayList("fewo_key_merkmale", search.getMerkmalIds());

            merkmaleDialog.setArguments(args);

            merkmaleDialog.setRetainInstance(true);

            merkmaleDialog.show(getFragmentManager(), "merkmaledialog");

        } else {

            Intent intent = new Intent(getActivity(), MerkmaleActivity.class);

            intent.putExtra("ideeId", search.getIdeeId());
            intent.putIntegerArrayListExtra("fewo_key_merkmale", search.getMerkmalIds());
            startActivityForResult(intent, 2);

        }
    }



    /**
     * Rebuilds the labels. Bedroom and price texts come from the current spinner positions rather
     * than from the search, and the method ends by restarting the count.
     */
    private void updateUi() {

        setHousetypeText(search.getHousetype());

        // Positions are turned into keys first, and the static Search text builders format the
        // resulting ranges.
        String roomsTxt = Search.getBedroomText(RoomValues.getKeyForPos(bedroomButton.getLeftSelectedPos()), RoomValues.getKeyForPos(bedroomButton.getRightSelectedPos()));
        String priceTxt = Search.getPriceText(PriceValues.getKeyForPos(priceButton.getLeftSelectedPos()), PriceValues.getKeyForPos(priceButton.getRightSelectedPos()));

        bedroomButton.setRightText(roomsTxt);
        priceButton.setRightText(priceTxt);

        personsButton.setRightText(PersonsValues.getValue(search.getMinPersons()));

        if (search.getMerkmalIds().size() == 0) {

            merkmaleButton.setRightText("keine Einschränkung");
        } else {
            merkmaleButton.setRightText(search.getMerkmalIds().size() + " Merkmale");
        }


        if (search.getStartTime() == null) {
            startDateButton.setRightText("keine Einschränkung");
        } else {
            startDateButton.setRightText(Tools.shortFormater.format(search.getStartTime()));
        }

        if (search.getEndTime() == null) {
            endDateButton.setRightText("keine Einschränkung");
        } else {
            endDateButton.setRightText(Tools.shortFormater.format(search.getEndTime()));
        }

        if (fromMap) {
            regionsLayout.setVisibility(View.GONE);
            fromMapLayout.setVisibility(View.VISIBLE);
        }



        quickCheck();
    }

    /**
     * Writes the spinner selections into the search, turning the selected display values into keys
     * through RoomValues and PriceValues. All other filters are already written by their own
     * handlers, so the returned object is the complete search.
     */
    private Search buildSearch() {

        int minbeds = RoomValues.getKeyForValue(bedroomButton.getLeftSelectedValue());
        int maxbeds = RoomValues.getKeyForValue(bedroomButton.getRightSelectedValue());

        search.setMinBedrooms(minbeds);
        search.setMaxBedrooms(maxbeds);

        int minprice = PriceValues.getKeyForValue(priceButton.getLeftSelectedValue());
        int maxprice = PriceValues.getKeyForValue(priceButton.getRightSelectedValue());

        search.setMinPricePerNight(minprice);
        search.setMaxPricePerNight(maxprice);

        return search;
    }

    /**
     * Reached from loader callbacks and dialogs that can finish after the fragment has left its
     * activity, hence the getActivity guard. The label falls back to plain "Suchen" until the new
     * count arrives.
     */
    private void quickCheck() {

        if (getActivity() != null) {

            searchButton.setText("Suchen");

            searchForQuickCheck = buildSearch();

            if (searchForQuickCheck == null) {
                Log.d("SBUG", "X3");

            } else {
                lm.destroyLoader(quickCheckLoaderId);

                // The count loader is tracked only through quickCheckLoaderId. It is never added
                // to runningLoaders, so stopLoaders does not touch it; onDestroyView destroys it.
                quickCheckLoaderId = Tools.giveId();

                // The id is new, so initLoader always calls onCreateLoader instead of reusing an
                // earlier loader and its cached count.
                lm.initLoader(quickCheckLoaderId, null, countCallback);

            }
        }

    }

    /**
     * Receives the hit count for searchForQuickCheck. A result of 42 shows "Suchen (42)", while -1
     * or lower leaves the plain label set by quickCheck.
     */
    private class CountCallback implements LoaderManager.LoaderCallbacks<Integer> {

        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {

            Log.d("QUI", "Start QS");

            return new CountLoader(getActivity(), searchForQuickCheck);
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer result) {

            Log.d("QUI", "Got result");

            if (result > -1) {
                searchButton.setText("Suchen (" + result + ")");
            }

        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {

        }
    }

    /**
     * Person picker dialog with PersonsValues as its entries. It preselects the current minimum
     * only when it is above zero, and on OK stores the key for the chosen value and restarts the
     * count. Cancelling changes nothing.
     */
    private void showPersonDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_personpicker_flex, null);

        final FlexPicker picker = (FlexPicker) view.findViewById(R.id.picker);
        picker.setDescendantFocusability(FlexPicker.FOCUS_BLOCK_DESCENDANTS);

        TextView t = (TextView) view.findViewById(R.id.textView1);
        t.setText("Personen ab: ");

        picker.setCustomValues(PersonsValues.getValues());

        if (search.getMinPersons() > 0) {
            picker.setValue(search.getMinPersons());
        }

        builder.setTitle("Personen");

        picker.setWrapSelectorWheel(true);

        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                int persons = PersonsValues.getKeyForValue(picker.getCustomValue());

                search.setMinPersons(persons);

                personsButton.setRightText(PersonsValues.getValue(persons));

                quickCheck();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Loads the country list, using a null parent. An empty or null result counts as a network
     * failure.
     */
    private class CountryCallback implements LoaderManager.LoaderCallbacks<ArrayList<Region>> {

        @Override
        public Loader<ArrayList<Region>> onCreateLoader(int id, Bundle args) {

            return new RegionLoader(getActivity(), null, false, null, search.getIdeeId());
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Region>> loader, ArrayList<Region> returned) {

            runningLoaders.remove(loader.getId());

            if (returned == null || returned.isEmpty()) {

                Log.d("NET", "Countries returned null");

                // netFailCount is shared by all three levels. Failures 1 to 3 retry at once; the
                // fourth shows the retry alert and stops retrying automatically. Any success
                // resets the count to 0.
                netFailCount++;


                checkNetfails(0);

                if (netFailCount < 4) {
                    loadCountries();
                }

            } else {
                netFailCount = 0;

                // A shallow copy is passed to FewoTools.addTopCountries, so the list the loader
                // returned is left as it was.
                countries = FewoTools.addTopCountries((ArrayList<Region>) returned.clone());

                activateCountries();

                Region match = matchSearchToCountry();

                // Without an ideeId and without a match, the first country is selected. Otherwise
                // the match is used, and a null match means no country restriction.
                if (search.getIdeeId() < 1 && match == null) {

                    countrySelected(countries.get(0));
                } else {

                    countrySelected(matchSearchToCountry());

                }
            }

        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Region>> loader) {

        }

    }

    /**
     * Loads the children of selectedCountry. Only a null result counts as a failure: an empty list
     * is valid and simply disables the region button.
     */
    private class RegionCallback implements LoaderManager.LoaderCallbacks<ArrayList<Region>> {

        @Override
        public Loader<ArrayList<Region>> onCreateLoader(int id, Bundle args) {
            return new RegionLoader(getActivity(), selectedCountry, false, null, search.getIdeeId());
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Region>> loader, ArrayList<Region> returned) {




            runningLoaders.remove(loader.getId());

            if (returned == null) {

                Log.d("NET", "Regions returned null");

                netFailCount++;

                checkNetfails(1);


                if (netFailCount < 4) {
                    loadRegions();
                }

            } else {


                netFailCount = 0;


                regions = returned;

                activateRegions("Load inisshed");

                // Preselects the region from the original search if it is in the list; otherwise
                // the user starts with no region restriction.
                Region match = matchSearchToRegion();
                if (match != null) {
                    regionSelected(match);
                } else {

                    if (regions.size() > 0) {
                        regionButton.setRightText("keine Einschränkung");
                    } else {
                        deactiveRegions();
                    }
                }

            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Region>> loader) {

        }
    }

    /**
     * Loads the cities of selectedRegion, which must be non-null when onCreateLoader runs.
     * loadCities is only reached after a region has been set.
     */
    private class CityCallback implements LoaderManager.LoaderCallbacks<ArrayList<Region>> {

        @Override
        public Loader<ArrayList<Region>> onCreateLoader(int id, Bundle args) {

            Log.d("CIT", "Getting cities for " + selectedRegion.getRegionId());

            return new RegionLoader(getActivity(), selectedRegion, true, null, search.getIdeeId());
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Region>> loader, ArrayList<Region> loaded) {

            runningLoaders.remove(loader.getId());

            // Same retry scheme as regions: null is a failure, and an empty list disables the city
            // button.
            if (loaded == null) {

                Log.d("NET", "Cities returned null");

                netFailCount++;

                checkNetfails(2);

                if (netFailCount < 4) {
                    loadCities();
                }

            } else {
                netFailCount = 0;
                cities = loaded;

                activateCities();


                Region match = null;
                /// Dealing with "city" type regions like "Sylt", "Kiel", ...
                if (searchForMatching.getRegion() != null && searchForMatching.getRegion().isCity()) {
                    match = matchSearchToCity();
                }

                if (match != null) {

                    citySelected(match);
                } else {

                    if (cities.size() > 0) {
                        cityButton.setRightText("keine Einschränkung");
                    } else {
                        deactiveCities();
                    }
                }

            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Region>> loader) {

        }

    }

    /**
     * Looks for the country of the original search, comparing its countryId with each country's
     * regionId in lower case, then falling back to comparing the country name with the entry's
     * name. It returns the first entry that matches either way. The search is skipped for map
     * searches or when the original search has no region.
     */
    private Region matchSearchToCountry() {

        if (countries != null && !countries.isEmpty() && !search.isFromMap() && searchForMatching.getRegion() != null) {

            String searchCountryId = searchForMatching.getRegion().getCountryId().toLowerCase();

            Log.d("ZZZ", "Searching for: " + searchCountryId);

            for (int i = 0; i < countries.size(); i++) {

                if (countries.get(i).getRegionId() != null) {

                    Log.d("ZZZ", "       matching agains: " + countries.get(i).getRegionId());

                    if (countries.get(i).getRegionId().toLowerCase().equals(searchCountryId)) {
                        return countries.get(i);
                    } else {
                        Log.d("UUU", "Comp: " + search.getRegion().getCountry().toLowerCase() + " to " + countries.get(i).getName().toLowerCase());
                        if (countries.get(i).getName().toLowerCase().equals(searchForMatching.getRegion().getCountry().toLowerCase())) {
                            return countries.get(i);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Matches the original search's regionId against each loaded region id, ignoring case, and
     * returns the first hit or null.
     */
    private Region matchSearchToRegion() {

        Log.d("ZZZ", "MatchSearch");

        if (regions != null && !regions.isEmpty() && !search.isFromMap() && searchForMatching.getRegion() != null) {

            String searchRegionId = searchForMatching.getRegion().getRegionId().toLowerCase();

            Log.d("ZZZ", "Searching for: " + searchRegionId);

            for (int i = 0; i < regions.size(); i++) {

                if (regions.get(i).getRegionId() != null) {

                    Log.d("ZZZ", "       matching agains: " + regions.get(i).getRegionId());
                    if (regions.get(i).getRegionId().toLowerCase().equals(searchRegionId)) {
                        Log.d("ZZZ", "Found region: " + regions.get(i).getName());
                        return regions.get(i);
                    }
                }
            }
        } else {
            Log.d("ZZZ", "Returning");
        }

        return null;

    }

    /**
     * Cities are matched by name rather than id, ignoring case; for example, a search region named
     * "Kiel" matches a loaded city named "KIEL".
     */
    private Region matchSearchToCity() {

        Log.d("ZZZ", "MatchSearch");

        if (cities != null && !cities.isEmpty() && !search.isFromMap() && searchForMatching.getRegion() != null) {

            String searchCityName = searchForMatching.getRegion().getName().toLowerCase();

            Log.d("ZZZ", "Searching for: " + searchCityName);

            for (int i = 0; i < cities.size(); i++) {

                if (cities.get(i).getName() != null) {

                    Log.d("ZZZ", "       matching agains: " + cities.get(i).getName());
                    if (cities.get(i).getName().toLowerCase().equals(searchCityName)) {
                        Log.d("ZZZ", "Found city: " + cities.get(i).getName());
                        return cities.get(i);
                    }
                }
            }
        } else {
            Log.d("ZZZ", "Returning");
        }

        return null;

    }


    /**
     * Destroys every id still in runningLoaders. Ids are not removed here, only in onLoadFinished.
     */
    private void stopLoaders() {
        for (int i : runningLoaders) {
            lm.destroyLoader(i);
        }
    }

    /**
     * Used on restore. For each level, an existing list is reactivated. A missing list is reloaded
     * if its parent level has a selection and disabled if it does not; countries have no parent
     * and are always reloaded when missing.
     */
    private void checkRegionData() {

        if (countries != null) {

            activateCountries();
        } else {
            loadCountries();
        }

        if (regions != null) {

            activateRegions("Restore");

        } else {

            if (selectedCountry != null) {
                loadRegions();
            } else {
                deactiveRegions();
            }
        }

        if (cities != null) {

            activateCities();

        } else {

            if (selectedRegion != null) {
                loadCities();

            } else {
                deactiveCities();
            }
        }
    }

    /**
     * Shared by the bedroom and price spinners, so any change to either range refreshes the labels
     * and the count.
     */
    Spinnerbutton.OnSomethingSelectedListener sthslctlistener = new Spinnerbutton.OnSomethingSelectedListener() {

        @Override
        public void onSomethingSelected() {

            updateUi();

            quickCheck();
        }

    };

    /**
     * Codes 0 to 3 map to the same strings, in the same order, as the options in
     * showHouseTypeAlert, so a dialog index doubles as the stored housetype code. Any other value
     * leaves the label unchanged.
     */
    private void setHousetypeText(int type) {

        switch (type) {
            case 0:
                housetypeButton.setRightText(getString(R.string.housetype_all));
                break;

            case 1:
                housetypeButton.setRightText(getString(R.string.housetype_ferienhaeuser));
                break;

            case 2:
                housetypeButton.setRightText(getString(R.string.housetype_ferienwohnungen));
                break;

            case 3:
                housetypeButton.setRightText(getString(R.string.housetype_pensionen));
                break;

            default:

        }

    }


    private void showHouseTypeAlert() {


        final CharSequence[] options = new CharSequence[]{
                getString(R.string.housetype_all),
                getString(R.string.housetype_ferienhaeuser),
                getString(R.string.housetype_ferienwohnungen),
                getString(R.string.housetype_pensionen)
        };


        AlertDialog.Builder w = new AlertDialog.Builder(getActivity());
        w.setTitle("Unterkunftsart");

        // The stored housetype is used directly as the checked index, which relies on the 0 to 3
        // order shared with setHousetypeText.
        int preselected = search.getHousetype();

        w.setSingleChoiceItems(options, preselected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                search.setHousetype(item);

                setHousetypeText(item);


                dialog.dismiss();
                quickCheck();
            }
        });

        AlertDialog alert = w.create();

        alert.show();

    }


    /**
     * Each load gets a fresh id from Tools.giveId so initLoader starts a new loader, and the id is
     * registered so stopLoaders can cancel it. The loading text is set after deactiveCountries,
     * which clears it.
     */
    private void loadCountries() {
        countryButton.setFlag(null);
        deactiveCountries();
        int id = Tools.giveId();
        runningLoaders.add(id);
        lm.initLoader(id, null, countryCallback);
        countryButton.setRightText("Lädt Länder ...");
    }

    /**
     * Clears the old regions and disables both lower levels, so nothing stale can be picked while
     * the load runs.
     */
    private void loadRegions() {
        regions = null;
        deactiveRegions();
        deactiveCities();
        int id = Tools.giveId();
        runningLoaders.add(id);
        lm.initLoader(id, null, regionCallback);
        regionButton.setRightText("Lädt Regionen ...");
    }

    private void loadCities() {
        cities = null;
        deactiveCities();
        int id = Tools.giveId();
        runningLoaders.add(id);
        lm.initLoader(id, null, cityCallback);
        cityButton.setRightText("Lädt Orte ...");
    }

    /**
     * Disabled state: not clickable, drawn at 20 percent alpha, right text cleared.
     */
    private void deactiveCountries() {

        countriesActive = false;

        countryButton.setClickable(false);
        ViewHelper.setAlpha(countryButton, 0.2f);
        countryButton.setRightText("");
    }

    private void deactiveRegions() {

        regionsActive = false;

        regionButton.setClickable(false);
        ViewHelper.setAlpha(regionButton, 0.2f);
        regionButton.setRightText("");
    }

    private void deactiveCities() {

        Log.d("VVV", "Deact cities");
        citiesActive = false;

        cityButton.setClickable(false);
        ViewHelper.setAlpha(cityButton, 0.2f);
        cityButton.setRightText("");
    }


    /**
     * The flag check makes repeated calls, such as those from restore and load completion,
     * harmless.
     */
    private void activateCountries() {

        if (!countriesActive) {

            Log.d("SPI", "Activating countries");

            countriesActive = true;

            countryButton.setClickable(true);
            ViewHelper.setAlpha(countryButton, 1f);
        }
    }

    private void activateRegions(String from) {

        if (!regionsActive) {

            Log.d("SPI", "activating regions from: " + from);

            regionsActive = true;

            regionButton.setClickable(true);
            ViewHelper.setAlpha(regionButton, 1f);
        }
    }


    private void activateCities() {

        if (!citiesActive) {

            Log.d("VVV", "Activating cities");

            citiesActive = true;

            cityButton.setClickable(true);
            ViewHelper.setAlpha(cityButton, 1f);
        }
    }


    /**
     * Disables the lower levels and reloads countries; the country result then drives the whole
     * cascade again.
     */
    private void startFromScratch() {

        deactiveCities();
        deactiveRegions();
        loadCountries();
    }

    /**
     * Consecutive empty or null results across the country, region and city loaders.
     */
    private int netFailCount = 0;

    /**
     * The mode names the level to retry: 0 restarts the whole cascade, 1 reloads regions and 2
     * reloads cities. Cancel leaves that level disabled. netFailCount is not reset here, so after
     * a retry one more failure (count 5) shows this alert again at once.
     */
    private void showNetFailAlert(final int mode) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Fehler");
        alertDialogBuilder.setMessage("Keine Netzwerkverbindung. Nochmal versuchen?").setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        if (mode == 0) {
                            startFromScratch();
                        } else if (mode == 1) {
                            loadRegions();
                        } else if (mode == 2) {
                            loadCities();
                        }


                    }
                }).setNegativeButton(getResources().getString(R.string.abbrechen), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Shows the alert only once the shared counter passes 3, which the loader callbacks reach on
     * the fourth consecutive failure.
     */
    private void checkNetfails(int mode) {
        if (netFailCount > 3) {
            showNetFailAlert(mode);
        }
    }

}
